package net.garvavex.solitaire.game.actions;

import net.garvavex.monoHelper.Rectangle;

/**
 * A step of the game played forward (redo) or backward (undo) over as many frames as it needs:
 * started, then processed until it reports done, then finished. getState() tells where it is: 0
 * before it starts (and again once undone), 1 when a redo has started, 2 while it runs, 3 once it
 * is done, 4 and 5 likewise for an undo.
 */
public abstract class BaseAction {

    public static final int STATE_NONE = 0;
    public static final int STATE_REDO_STARTED = 1;
    public static final int STATE_REDO_RUNNING = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_UNDO_STARTED = 4;
    public static final int STATE_UNDO_RUNNING = 5;

    private final boolean m_reversible;

    private int m_state;
    /**
     * System.nanoTime at the start or at the last process call; the next dTime is measured from
     * it.
     */
    private long m_lastTime;

    public BaseAction() {
        this(true);
    }

    public BaseAction(boolean reversible) {
        m_reversible = reversible;
        m_state = STATE_NONE;
    }

    public boolean isReversible() {
        return m_reversible;
    }

    public int getState() {
        return m_state;
    }

    public void redo() {
        m_state = STATE_REDO_STARTED;
        // Stamped before doStartRedo, so the first process call measures from the start.
        m_lastTime = System.nanoTime();
        doStartRedo();
    }

    public void undo() {
        m_state = STATE_UNDO_STARTED;
        m_lastTime = System.nanoTime();
        doStartUndo();
    }

    /**
     * Advances a started action by the nanoseconds since the last call; true once it is done.
     */
    public boolean process() {
        long now = System.nanoTime();
        // A difference of nanoTime values stays correct even if the counter wraps.
        long dTime = now - m_lastTime;
        m_lastTime = now;

        switch (m_state) {
        case STATE_REDO_STARTED:
        case STATE_REDO_RUNNING:
            // The first process call moves STARTED to RUNNING.
            m_state = STATE_REDO_RUNNING;
            return doProcessRedo(dTime);
        case STATE_UNDO_STARTED:
        case STATE_UNDO_RUNNING:
            m_state = STATE_UNDO_RUNNING;
            return doProcessUndo(dTime);
        default:
            // An action that has not started, or is already done, reports done without calling a
            // subclass hook.
            return true;
        }
    }

    /**
     * Completes a started redo or undo at once, whether or not processing has reached its end.
     */
    public void finish() {
        switch (m_state) {
        case STATE_REDO_STARTED:
        case STATE_REDO_RUNNING:
            // The state is set before the hook runs, so doFinishRedo already sees STATE_DONE.
            m_state = STATE_DONE;
            doFinishRedo();
            break;
        case STATE_UNDO_STARTED:
        case STATE_UNDO_RUNNING:
            // An undone action is back to STATE_NONE, so queuing it again redoes it.
            m_state = STATE_NONE;
            doFinishUndo();
            break;
        default:
            break;
        }
    }

    public Rectangle draw(Object canvas) {
        // Unless drawable is overridden to return true, nothing is drawn, even when doDraw is
        // overridden.
        return drawable() ? doDraw(canvas) : Rectangle.Empty;
    }

    public boolean drawable() {
        return false;
    }

    public Rectangle doDraw(Object canvas) {
        return Rectangle.Empty;
    }

    protected abstract void doStartRedo();

    protected abstract void doStartUndo();

    protected abstract boolean doProcessRedo(long dTime);

    protected abstract boolean doProcessUndo(long dTime);

    protected abstract void doFinishRedo();

    protected abstract void doFinishUndo();
}
