/*
 * Supplies moves and drag cancels that animate with the speed and card spacing fixed at
 * construction. The overload with a drag point yields a move whose cards are already off the
 * source and whose animation starts at the drop point. The one without a drag point starts the
 * animation from the source stack's top.
 */
package net.garvavex.solitaire.game.actions.moves;

import net.garvavex.monoHelper.Point;
import net.garvavex.solitaire.game.BaseGame;
import net.garvavex.solitaire.game.BaseStack;

public final class AnimatedCardsMoveFactory extends CardsMoveFactory {

    private final int m_moveSpeed;
    private final int m_cardSpacing;

    /**
     * @param cardMoveSpeed Card move speed in pixels per second.
     */
    public AnimatedCardsMoveFactory(BaseGame game, int cardMoveSpeed, int cardSpacing) {
        super(game);

        m_moveSpeed = cardMoveSpeed;
        m_cardSpacing = cardSpacing;
    }

    @Override
    public BaseCardsMove makeMove(int[] cards, BaseStack fromStack, BaseStack toStack) {
        // Cards are still on the source stack, so the move removes them itself when redo starts.
        return new AnimatedCardsMove(this.getGame(), cards, fromStack, toStack, m_moveSpeed,
                m_cardSpacing);
    }

    @Override
    public BaseCardsMove makeMove(int[] cards, BaseStack fromStack, BaseStack toStack,
            Point dragPoint) {
        // Used after a drop, where the drag has already lifted the cards from the source.
        return new AnimatedCardsMove(this.getGame(), cards, fromStack, toStack, dragPoint,
                m_moveSpeed, m_cardSpacing);
    }

    @Override
    public CancelCardsDrag makeCancelDrag(int[] cards, BaseStack dragStack, Point dragPoint) {
        // Speed and spacing match the move animations, so a failed drop slides back at the same
        // rate.
        return new AnimatedCancelCardsDrag(cards, dragStack, dragPoint, m_moveSpeed, m_cardSpacing);
    }
}
