/*
 * A CardsMove that animates the cards between stacks with a CardsMoveDrawer, on both redo and
 * undo. One public constructor serves moves started by code: cards are removed from the source
 * when redo starts, and the start point is read from that stack. The other serves drops after a
 * drag: cards are already off the source, and the animation starts at the given drag point. Each
 * start hook runs the base logic first, then reads end points from the stacks' current card counts
 * and builds a new drawer. Processing ends when the drawer arrives. Finishing discards the drawer
 * before the base adds the cards to a stack.
 */
package net.garvavex.solitaire.game.actions.moves;

import net.garvavex.monoHelper.Point;
import net.garvavex.monoHelper.Rectangle;
import net.garvavex.solitaire.game.BaseGame;
import net.garvavex.solitaire.game.BaseStack;
import net.garvavex.solitaire.game.CardHelper;

public class AnimatedCardsMove extends CardsMove {

    private int m_speed;
    private int m_cardSpacing;
    private Point m_fromPoint;

    private CardsMoveDrawer m_cardsMoveDrawer;

    /**
     * Shared by both public constructors, and only this one sets the removal flag.
     */
    private AnimatedCardsMove(BaseGame game, int[] cards, BaseStack fromStack, BaseStack toStack,
            int speed, int cardSpacing, boolean removeCardsFromSourceStack) {
        super(game, cards, fromStack, toStack, removeCardsFromSourceStack);

        m_speed = speed;
        m_cardSpacing = cardSpacing;
    }

    public AnimatedCardsMove(BaseGame game, int[] cards, BaseStack fromStack, BaseStack toStack,
            int speed, int cardSpacing) {
        this(game, cards, fromStack, toStack, speed, cardSpacing, true);
    }

    /**
     * This path is the only one that sets m_fromPoint before redo. In the other path it stays null
     * until doStartRedo reads it from the source stack.
     */
    public AnimatedCardsMove(BaseGame game, int[] cards, BaseStack fromStack, BaseStack toStack,
            Point dragPoint, int speed, int cardSpacing) {
        this(game, cards, fromStack, toStack, speed, cardSpacing, false);

        m_fromPoint = dragPoint;
    }

    @Override
    public boolean drawable() {
        // Until the redo has run and while the cards are still held by the source stack, this move
        // must draw them itself or they would disappear from the screen.
        return (m_cardsMoveDrawer != null && m_cardsMoveDrawer.drawable())
                || ((this.getState() == STATE_NONE
                        || this.getState() == STATE_REDO_STARTED
                        || this.getState() == STATE_REDO_RUNNING) && !this
                            .getRemoveCardsFromSourceStack());
    }

    @Override
    public Rectangle doDraw(Object canvas) {
        if (m_cardsMoveDrawer != null) {
            return m_cardsMoveDrawer.draw(canvas);
        }

        // Fallback used when no drawer exists and the dragged cards are not on the source stack:
        // they are kept visible at the drop point.
        if ((this.getState() == STATE_REDO_RUNNING || this.getState() == STATE_REDO_STARTED)
                && !this.getRemoveCardsFromSourceStack()) {
            // We need to draw cards here because they are not cleared from
            // source stack
            int cardX = m_fromPoint.X;
            int cardY = m_fromPoint.Y;

            // Cards are stacked downward. With a drop point at (100, 200) and a spacing of 20,
            // three cards are drawn at y 200, 220 and 240.
            for (int i = 0; i < getCards().length; i++) {
                CardHelper.Instance.drawCard(this.getCards()[i], canvas, cardX, cardY);

                cardY += m_cardSpacing;
            }

            return Rectangle.Empty;
        }

        return Rectangle.Empty;
    }

    @Override
    protected void doStartRedo() {
        super.doStartRedo();

        // This runs after super has moved the cards off the source, so the count reflects the
        // stack without them. On any redo after an undo the flag is true, so dragged moves also
        // start from the stack rather than the old drop point.
        if (getRemoveCardsFromSourceStack()) {
            m_fromPoint = getFromStack().getCardPosition(getFromStack().getCardsCount());
        }

        // The target count is read before the cards are added, which happens only in doFinishRedo.
        Point destinationPoint = getToStack().getCardPosition(getToStack().getCardsCount());

        m_cardsMoveDrawer = new CardsMoveDrawer(this.getCards(), m_fromPoint, destinationPoint,
                m_speed, m_cardSpacing, false);
        m_cardsMoveDrawer.redo();
    }

    @Override
    protected void doStartUndo() {
        super.doStartUndo();

        // Undo reverses the path, from the target stack's top back to the source's, and overwrites
        // m_fromPoint with the target position.
        Point destinationPoint = getFromStack().getCardPosition(getFromStack().getCardsCount());
        m_fromPoint = getToStack().getCardPosition(getToStack().getCardsCount());

        // The drawer runs forward here too, because the from and to points are already swapped.
        m_cardsMoveDrawer = new CardsMoveDrawer(this.getCards(), m_fromPoint, destinationPoint,
                m_speed, m_cardSpacing, false);
        m_cardsMoveDrawer.redo();
    }

    @Override
    protected boolean doProcessRedo(long dTime) {
        return m_cardsMoveDrawer.process();
    }

    @Override
    protected boolean doProcessUndo(long dTime) {
        return m_cardsMoveDrawer.process();
    }

    @Override
    protected void doFinishRedo() {
        // Once the base finish sets the removal flag to true, drawable() turns false until the
        // next start.
        m_cardsMoveDrawer.finish();
        m_cardsMoveDrawer = null;

        super.doFinishRedo();
    }

    @Override
    protected void doFinishUndo() {
        m_cardsMoveDrawer.finish();
        m_cardsMoveDrawer = null;

        super.doFinishUndo();
    }

}
