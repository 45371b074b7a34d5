/*
 * Builds plain, non-animated actions for the game. Overloads without a drag point build moves that
 * take the cards off the source when they run. Those with a drag point build moves that expect the
 * drag has already lifted the cards, and they ignore the point itself. Single-card overloads wrap
 * the card in a one-element array, and AnimatedCardsMoveFactory overrides these to animate.
 */
package net.garvavex.solitaire.game.actions.moves;

import net.garvavex.monoHelper.Point;
import net.garvavex.solitaire.game.BaseGame;
import net.garvavex.solitaire.game.BaseStack;

public class CardsMoveFactory {

    private final BaseGame m_game;

    public BaseGame getGame() {
        return m_game;
    }

    public CardsMoveFactory(BaseGame game) {
        super();

        m_game = game;
    }

    public BaseCardsMove makeMove(int[] cards, BaseStack fromStack, BaseStack toStack) {
        return new CardsMove(m_game, cards, fromStack, toStack, true);
    }

    public BaseCardsMove makeMove(int card, BaseStack fromStack, BaseStack toStack) {
        return makeMove(new int[] { card }, fromStack, toStack);
    }

    public BaseCardsMove makeMove(int[] cards, BaseStack fromStack, BaseStack toStack,
            Point dragPoint) {
        // The drag point is unused here, and false tells the move the source no longer holds the
        // cards.
        return new CardsMove(m_game, cards, fromStack, toStack, false);
    }

    public BaseCardsMove makeMove(int card, BaseStack fromStack, BaseStack toStack, Point dragPoint) {
        return makeMove(new int[] { card }, fromStack, toStack, dragPoint);
    }

    public CancelCardsDrag makeCancelDrag(int[] cards, BaseStack dragStack, Point dragPoint) {
        // The drag point is unused, so the cards return at once when the action finishes.
        return new CancelCardsDrag(cards, dragStack);
    }
}
