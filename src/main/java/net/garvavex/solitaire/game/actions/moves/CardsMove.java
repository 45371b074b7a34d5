/*
 * Non-animated move of a fixed card array between two stacks, finished in one process step each
 * way. The removal flag says whether the cards still sit on the source at redo start (true:
 * autoMoveStack takes them off) or were already lifted by a drag (false). Finishing a redo or undo
 * calls dragFinished on the stack losing the cards, adds them to the other stack and sets the flag
 * true. Every later redo or undo therefore goes through autoMoveStack.
 */
package net.garvavex.solitaire.game.actions.moves;

import net.garvavex.solitaire.game.BaseGame;
import net.garvavex.solitaire.game.BaseStack;

public class CardsMove extends BaseCardsMove {

    private final int[] m_cards;
    private final BaseStack m_fromStack;
    private final BaseStack m_toStack;

    @Override
    public final int[] getCards() {
        return m_cards;
    }

    @Override
    public final BaseStack getFromStack() {
        return m_fromStack;
    }

    @Override
    public final BaseStack getToStack() {
        return m_toStack;
    }

    private boolean m_removeCardsFromSourceStack;
    protected boolean getRemoveCardsFromSourceStack() {
        return m_removeCardsFromSourceStack;
    }

    private boolean m_openedCard;

    @Override
    public final boolean openedCard() {
        return m_openedCard;
    }

    public CardsMove(BaseGame game, int[] cards, BaseStack fromStack, BaseStack toStack,
            boolean removeCardsFromSourceStack) {
        super(game);

        m_cards = cards;
        m_fromStack = fromStack;
        m_toStack = toStack;
        m_removeCardsFromSourceStack = removeCardsFromSourceStack;
    }

    public CardsMove(BaseGame game, int card, BaseStack fromStack, BaseStack toStack,
            boolean removeCardsFromSourceStack) {
        // A single card is wrapped in a one-element array.
        this(game, new int[] { card }, fromStack, toStack, removeCardsFromSourceStack);
    }

    @Override
    protected void doStartRedo() {
        super.doStartRedo();

        if (m_removeCardsFromSourceStack) {
            // Called after super has saved the current-card index.
            this.getFromStack().autoMoveStack(this.getCards());
        }
    }

    @Override
    protected void doStartUndo() {
        super.doStartUndo();

        if (m_removeCardsFromSourceStack) {
            // For undo the cards are on the target stack, so they are lifted from there.
            this.getToStack().autoMoveStack(this.getCards());
        }
    }

    @Override
    protected boolean doProcessRedo(long dTime) {
        return true;
    }

    @Override
    protected boolean doProcessUndo(long dTime) {
        return true;
    }

    @Override
    protected void doFinishRedo() {
        // The dragFinished result is kept for openedCard().
        m_openedCard = this.getFromStack().dragFinished();
        this.getToStack().addCards(this.getCards());

        // The cards now rest on a stack, so any later undo or redo must lift them via
        // autoMoveStack.
        m_removeCardsFromSourceStack = true;

        super.doFinishRedo();
    }

    @Override
    protected void doFinishUndo() {
        // The return value is dropped here, so openedCard() keeps the value from the redo.
        this.getToStack().dragFinished();
        this.getFromStack().addCards(this.getCards());

        m_removeCardsFromSourceStack = true;

        super.doFinishUndo();
    }
}
