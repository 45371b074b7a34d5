/*
 * Action that hands dragged cards back to their stack by calling dragCancelled when redo finishes.
 * Redo completes on its first process step. It is built with super(false), and each undo hook
 * throws UnsupportedOperationException.
 */
package net.garvavex.solitaire.game.actions.moves;

import net.garvavex.solitaire.game.BaseStack;
import net.garvavex.solitaire.game.actions.BaseAction;

public class CancelCardsDrag extends BaseAction {

    private final int[] m_cards;
    private final BaseStack m_dragStack;

    protected int[] getCards() {
        return m_cards;
    }

    protected BaseStack getDragStack() {
        return m_dragStack;
    }

    public CancelCardsDrag(int[] cards, BaseStack dragStack) {
        // Passes false to BaseAction, and the undo hooks below throw if they are ever reached.
        super(false);

        m_cards = cards;
        m_dragStack = dragStack;
    }

    @Override
    protected void doStartRedo() {
    }

    @Override
    protected void doStartUndo() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean doProcessRedo(long dTime) {
        // No animation here, so redo completes at once.
        return true;
    }

    @Override
    protected boolean doProcessUndo(long dTime) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void doFinishRedo() {
        // The action's only effect: the stack takes back the cards it gave up for the drag.
        m_dragStack.dragCancelled(m_cards);
    }

    @Override
    protected void doFinishUndo() {
        throw new UnsupportedOperationException();
    }

}
