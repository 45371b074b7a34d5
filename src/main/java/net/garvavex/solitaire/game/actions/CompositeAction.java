package net.garvavex.solitaire.game.actions;

import java.util.List;

import net.garvavex.monoHelper.Rectangle;

/**
 * Actions that run side by side as one: a redo starts and finishes them in the order they were
 * added, an undo in reverse, so stacks get their cards back in their old order.
 */
public class CompositeAction extends BaseAction {

    private final List<BaseAction> m_actions;

    CompositeAction(List<BaseAction> actions, boolean reversible) {
        super(reversible);

        // The given list itself is kept, so actions later added to that list become part of this
        // action.
        m_actions = actions;
    }

    @Override
    public boolean drawable() {
        for (BaseAction action : m_actions) {
            if (action.drawable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Rectangle doDraw(Object canvas) {
        for (BaseAction action : m_actions) {
            // Each child checks its own drawable; the combined result is always Empty.
            action.draw(canvas);
        }
        return Rectangle.Empty;
    }

    @Override
    protected void doStartRedo() {
        for (BaseAction action : m_actions) {
            // Children are driven only through this action; their own reversible flags are never
            // read.
            action.redo();
        }
    }

    @Override
    protected void doStartUndo() {
        for (int i = m_actions.size() - 1; i >= 0; i--) {
            m_actions.get(i).undo();
        }
    }

    @Override
    protected boolean doProcessRedo(long dTime) {
        // dTime is ignored; each child measures its own time since it was started.
        return processAll();
    }

    @Override
    protected boolean doProcessUndo(long dTime) {
        return processAll();
    }

    @Override
    protected void doFinishRedo() {
        for (BaseAction action : m_actions) {
            action.finish();
        }
    }

    @Override
    protected void doFinishUndo() {
        for (int i = m_actions.size() - 1; i >= 0; i--) {
            m_actions.get(i).finish();
        }
    }

    /**
     * Every child is processed, each with its own clock; done once all of them are.
     */
    private boolean processAll() {
        boolean done = true;
        // No early exit: every child advances on every frame, even after one reports that it is
        // unfinished.
        for (BaseAction action : m_actions) {
            if (!action.process()) {
                done = false;
            }
        }
        return done;
    }
}
