/*
 * Tracks one drag of cards from a stack. startDrag copies the cards and points, doDrag follows the
 * pointer, endDrag decides between a click and a drop, and getAction turns the outcome into an
 * action built by the factory. Cards are drawn at the pointer minus the grab offset. Each
 * startDrag resets all state, and getAction caches its result until the next start.
 */
package net.garvavex.solitaire.game.actions.moves;

import java.util.List;

import net.garvavex.monoHelper.Point;
import net.garvavex.monoHelper.Rectangle;
import net.garvavex.solitaire.game.BaseStack;
import net.garvavex.solitaire.game.CardHelper;
import net.garvavex.solitaire.game.actions.BaseAction;

public class CardsDragHandler {

    private final CardsMoveFactory m_cardsMoveFactory;
    private final int m_cardSpacing;
    /**
     * Threshold squared, from card width squared over 100 with integer division. A width of 80
     * gives 6400 / 100 = 64, so a move of 8 px.
     */
    private final int m_minDragDistanceSqrd;

    private BaseStack m_fromStack;
    private BaseStack m_toStack;

    private int[] m_cards;

    private Point m_dragPoint;
    private Point m_dragStartPoint;
    private Point m_dragOffset;

    private boolean m_cancelled;

    private BaseAction m_result;

    public int[] getCards() {
        return m_cards;
    }

    public BaseStack getDragStack() {
        return m_fromStack;
    }

    public BaseStack getFromStack() {
        return m_fromStack;
    }

    public BaseStack getToStack() {
        return m_toStack;
    }

    public boolean cancelled() {
        return m_cancelled;
    }

    public Point getDragPoint() {
        // Top-left of the first dragged card, not the pointer itself.
        return new Point(m_dragPoint.X - m_dragOffset.X, m_dragPoint.Y - m_dragOffset.Y);
    }

    public Rectangle getBounds() {
        int cardY = m_dragPoint.Y - m_dragOffset.Y;
        int cardX = m_dragPoint.X - m_dragOffset.X;

        // The height adds the spacing times the card count to one card height. Three cards of
        // height 100 with spacing 20 give 160.
        int y = CardHelper.Instance.getCardHeight();
        y += m_cardSpacing * m_cards.length;
        return new Rectangle(cardX, cardY, CardHelper.Instance.getCardWidth(), y);
    }

    public int getCardSpacing() {
        return m_cardSpacing;
    }

    protected CardsMoveFactory getCardsMoveFactory() {
        return m_cardsMoveFactory;
    }

    public CardsDragHandler(CardsMoveFactory cardsMoveFactory, int cardSpacing) {
        super();

        m_cardsMoveFactory = cardsMoveFactory;
        m_cardSpacing = cardSpacing;
        m_cancelled = false;

        int dragDistance = CardHelper.Instance.getCardWidth();
        m_minDragDistanceSqrd = dragDistance * dragDistance / 100;
    }

    /**
     * The points are copied because doDrag mutates m_dragPoint in place, and that must not reach
     * the caller's objects. The target, cancel flag and cached action are cleared so nothing
     * carries over from the last drag.
     */
    public void startDrag(List<Integer> cards, BaseStack stack, Point dragPoint, Point dragOffset) {
        m_fromStack = stack;

        m_cards = new int[cards.size()];
        for (int i = 0; i < m_cards.length; i++) {
            m_cards[i] = cards.get(i);
        }

        m_dragPoint = new Point(dragPoint.X, dragPoint.Y);
        m_dragStartPoint = new Point(dragPoint.X, dragPoint.Y);
        m_dragOffset = new Point(dragOffset.X, dragOffset.Y);

        m_cancelled = false;
        m_toStack = null;

        m_result = null;
    }

    /**
     * Returns true if drag really moves cards on screen.
     */
    public boolean doDrag(int x, int y) {
        // True if either coordinate changed, even by one pixel.
        boolean moved = (Math.abs(x - m_dragPoint.X) > 0 || Math.abs(y - m_dragPoint.Y) > 0);

        m_dragPoint.X = x;
        m_dragPoint.Y = y;

        return moved;
    }

    public boolean endDrag(BaseStack[] allStacks) {
        boolean dropped = false;

        // Squared distance from the start, so no square root is needed to compare with the squared
        // threshold.
        int dragDistanceSqrd = (m_dragPoint.X - m_dragStartPoint.X)
                * (m_dragPoint.X - m_dragStartPoint.X)
                + (m_dragPoint.Y - m_dragStartPoint.Y)
                * (m_dragPoint.Y - m_dragStartPoint.Y);
        // With a threshold of 64, a move of (6, 5) gives 61 and counts as a click, while (8, 0)
        // gives 64 and counts as a drag.
        if (dragDistanceSqrd >= m_minDragDistanceSqrd) {	// drag

            // The hit box is one card at the dragged position, whatever the number of cards.
            Rectangle dragRect = new Rectangle(m_dragPoint.X - m_dragOffset.X, m_dragPoint.Y
                    - m_dragOffset.Y, CardHelper.Instance.getCardWidth(),
                    CardHelper.Instance.getCardHeight());

            // The first stack in array order that both overlaps and accepts wins. The source is
            // skipped, so dropping back on it finds no target.
            for (BaseStack stack : allStacks) {
                if (stack == m_fromStack) {
                    continue;
                }

                if (stack.hitTest(dragRect) && stack.acceptCards(m_cards)) {
                    m_toStack = stack;
                    break;
                }
            }

            // With no target, dropped stays false while m_cancelled stays false, so getAction
            // later builds a cancel-drag action that animates the return.
            if (m_toStack != null) {
                dropped = true;
            }
        } else {	// just click
            // A click returns the cards at once, and getAction yields null afterwards.
            this.getFromStack().dragCancelled(this.getCards());
            m_cancelled = true;
        }

        return dropped;
    }

    public Rectangle draw(Object canvas) {
        int cardY = m_dragPoint.Y - m_dragOffset.Y;

        // Each card sits m_cardSpacing below the previous one, matching the layout in getBounds.
        for (int i = 0; i < m_cards.length; i++) {

            CardHelper.Instance.drawCard(m_cards[i], canvas, m_dragPoint.X - m_dragOffset.X,
                    cardY);

            cardY += m_cardSpacing;
        }

        return Rectangle.Empty;
    }

    /**
     * The action is built only once per drag, so repeated calls return the same object. The drag
     * point handed over is the cards' top-left.
     */
    public BaseAction getAction() {
        if (!this.cancelled()) {
            if (m_result == null) {
                Point dragPoint = new Point(m_dragPoint.X - m_dragOffset.X, m_dragPoint.Y
                        - m_dragOffset.Y);

                if (m_toStack != null) {
                    m_result = m_cardsMoveFactory.makeMove(m_cards, m_fromStack, m_toStack,
                            dragPoint);
                } else {
                    m_result = m_cardsMoveFactory.makeCancelDrag(m_cards, m_fromStack, dragPoint);
                }
            }

            return m_result;
        }

        return null;
    }
}
