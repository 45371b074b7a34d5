/*
 * Gathers actions in a list and wraps them in one CompositeAction; the result is reversible unless
 * setReversible(false) was called first.
 */
package net.garvavex.solitaire.game.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects actions into one CompositeAction, reversible unless told otherwise.
 */
public class CompositeActionBuilder {

    private final List<BaseAction> m_actions = new ArrayList<BaseAction>();
    private boolean m_reversible = true;

    public void add(BaseAction action) {
        m_actions.add(action);
    }

    public void setReversible(boolean reversible) {
        m_reversible = reversible;
    }

    public CompositeAction getResult() {
        // CompositeAction keeps this same list rather than a copy, so it holds exactly the actions
        // added here.
        return new CompositeAction(m_actions, m_reversible);
    }
}
