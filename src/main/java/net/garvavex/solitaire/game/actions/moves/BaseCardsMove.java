/*
 * Common base for moves between stacks. It saves the source stack's current-card index when redo
 * starts, restores it when undo finishes, and reports finished moves to the game. Subclasses
 * supply the stacks and cards, and call super in each hook so the save, restore and notifications
 * take place.
 */
package net.garvavex.solitaire.game.actions.moves;

import net.garvavex.solitaire.game.BaseGame;
import net.garvavex.solitaire.game.BaseStack;
import net.garvavex.solitaire.game.CardHelper;
import net.garvavex.solitaire.game.actions.BaseAction;

public abstract class BaseCardsMove extends BaseAction {

    private final BaseGame m_game;

    /**
     * -1 marks that no index is saved.
     */
    private int m_fromStackCurrentCardSavedIndex;

    public abstract BaseStack getFromStack();

    public abstract BaseStack getToStack();

    public abstract int[] getCards();

    public abstract boolean openedCard();

    public BaseCardsMove(BaseGame game) {
        super();

        m_game = game;
        m_fromStackCurrentCardSavedIndex = -1;
    }

    @Override
    protected void doStartRedo() {
        BaseStack fromStack = this.getFromStack();

        if (fromStack != null) {
            // Saved before subclasses change the source, since they call super first.
            m_fromStackCurrentCardSavedIndex = fromStack.getCurrentCard();
        }
    }

    @Override
    protected void doStartUndo() {
    }

    @Override
    protected void doFinishRedo() {
        m_game.onCardsMoveDone(this);
    }

    @Override
    protected void doFinishUndo() {
        // The index is restored only if a redo saved it. It is reset afterwards so a repeated undo
        // without a redo cannot apply a stale index.
        if (m_fromStackCurrentCardSavedIndex != -1) {
            BaseStack fromStack = this.getFromStack();
            if (fromStack != null) {
                fromStack.setCurrentCard(m_fromStackCurrentCardSavedIndex);
            }

            m_fromStackCurrentCardSavedIndex = -1;
        }

        // The game is notified even when nothing was restored.
        m_game.onCardsMoveUndone(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Move cards ");

        // Every card, including the last, is followed by ", ", giving text like "Move cards a, b,
        // from X to Y".
        for (int card : this.getCards()) {
            sb.append(CardHelper.toString(card));
            sb.append(", ");
        }

        sb.append("from ");
        sb.append(this.getFromStack());
        sb.append(" to ");
        sb.append(this.getToStack());

        return sb.toString();
    }
}
