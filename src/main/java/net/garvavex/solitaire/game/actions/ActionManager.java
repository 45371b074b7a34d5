package net.garvavex.solitaire.game.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs queued actions one after another and keeps the reversible ones as undo steps. Actions added
 * between beginTransaction and endTransaction form one step; any other reversible action is a step
 * of its own.
 */
public class ActionManager {

    private final List<BaseAction> m_queue = new ArrayList<BaseAction>();
    private final List<List<BaseAction>> m_steps = new ArrayList<List<BaseAction>>();
    /**
     * The open step, already added to m_steps; null while no transaction is open.
     */
    private List<BaseAction> m_transaction;

    public void add(BaseAction action) {
        m_queue.add(action);

        // Non-reversible actions still run, but they never become part of an undo step.
        if (action.isReversible()) {
            if (m_transaction != null) {
                m_transaction.add(action);
            } else {
                List<BaseAction> step = new ArrayList<BaseAction>();
                step.add(action);
                m_steps.add(step);
            }
        }
    }

    public void beginTransaction() {
        m_transaction = new ArrayList<BaseAction>();
        // The step is added while still empty, so a transaction that gets no reversible action
        // leaves an empty step; canUndo and undo skip such steps.
        m_steps.add(m_transaction);
    }

    public void endTransaction() {
        m_transaction = null;
    }

    /**
     * Asked from inside a finishing action: true when nothing else is queued behind it.
     */
    public boolean currentTransactionFinished() {
        return m_queue.isEmpty();
    }

    /**
     * Advances the first queued action, and the next ones as long as each is done at once; true
     * when anything was queued.
     */
    public boolean update() {
        boolean ran = !m_queue.isEmpty();
        while (!m_queue.isEmpty()) {
            BaseAction action = m_queue.get(0);
            // Called on every pass, but start only acts on STATE_NONE or STATE_DONE, so an action
            // already running is not restarted on later frames.
            start(action);
            if (!action.process()) {
                // An unfinished action holds back everything queued behind it until a later
                // update.
                break;
            }
            // Taken off the queue before finishing, so the action's callbacks see what is left.
            m_queue.remove(0);
            action.finish();
        }
        return ran;
    }

    /**
     * Completes every queued action at once, including those that finishing ones add.
     */
    public boolean finishAll() {
        boolean ran = !m_queue.isEmpty();
        while (!m_queue.isEmpty()) {
            // Removed before finishing, so actions queued by finish() are picked up by this same
            // loop.
            BaseAction action = m_queue.remove(0);
            start(action);
            action.finish();
        }
        return ran;
    }

    public void draw(Object canvas) {
        for (BaseAction action : m_queue) {
            action.draw(canvas);
        }
    }

    public void clear() {
        m_queue.clear();
        m_steps.clear();
        m_transaction = null;
    }

    public boolean canUndo() {
        for (List<BaseAction> step : m_steps) {
            if (!step.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Completes what still runs, then queues the last step's actions to be undone in reverse.
     */
    public void undo() {
        // Once finished, the step's actions are all in STATE_DONE, so start undoes them rather
        // than redoing them.
        finishAll();

        // Empty steps on top are discarded along the way; if every step is empty, nothing is
        // queued.
        while (!m_steps.isEmpty()) {
            List<BaseAction> step = m_steps.remove(m_steps.size() - 1);
            if (!step.isEmpty()) {
                for (int i = step.size() - 1; i >= 0; i--) {
                    m_queue.add(step.get(i));
                }
                return;
            }
        }
    }

    /**
     * A queued action that has not started is redone; one that is done was queued to be undone.
     */
    private static void start(BaseAction action) {
        // Any other state means the action is mid-run, and it is left as it is.
        if (action.getState() == BaseAction.STATE_NONE) {
            action.redo();
        } else if (action.getState() == BaseAction.STATE_DONE) {
            action.undo();
        }
    }
}
