/*
 * Animates cards that were dropped where no stack took them, sliding them from the drop point back
 * to the stack they were dragged from. The base class then returns them when redo finishes. The
 * target point is fixed in the constructor from the stack's card count at that moment. A
 * CardsMoveDrawer, created when redo starts, does the motion, and drawing and processing both
 * defer to it.
 */
package net.garvavex.solitaire.game.actions.moves;

import net.garvavex.monoHelper.Point;
import net.garvavex.monoHelper.Rectangle;
import net.garvavex.solitaire.game.BaseStack;

public class AnimatedCancelCardsDrag extends CancelCardsDrag {

    private final Point m_fromPoint;
    private final Point m_toPoint;
    private final int m_cardSpacing;
    private final int m_speed;

    private CardsMoveDrawer m_cardsMoveDrawer;

    public AnimatedCancelCardsDrag(int[] cards, BaseStack dragStack, Point dragPoint, int speed,
            int cardSpacing) {
        super(cards, dragStack);

        m_fromPoint = dragPoint;
        m_speed = speed;
        m_cardSpacing = cardSpacing;

        // Computed once here, so cards added to or removed from the stack later do not shift where
        // the animation ends.
        m_toPoint = this.getDragStack().getCardPosition(this.getDragStack().getCardsCount());
    }

    @Override
    public boolean drawable() {
        // False before doStartRedo, since the drawer does not exist until then.
        return (m_cardsMoveDrawer != null && m_cardsMoveDrawer.drawable());
    }

    @Override
    public Rectangle doDraw(Object canvas) {
        if (m_cardsMoveDrawer != null) {
            return m_cardsMoveDrawer.draw(canvas);
        }
        return Rectangle.Empty;
    }

    @Override
    protected void doStartRedo() {
        super.doStartRedo();

        // The drawer is not reversible, and its redo carries the position from the drop point to
        // the stack target.
        m_cardsMoveDrawer = new CardsMoveDrawer(getCards(), m_fromPoint, m_toPoint, m_speed,
                m_cardSpacing, false);
        m_cardsMoveDrawer.redo();
    }

    @Override
    protected boolean doProcessRedo(long dTime) {
        // Redo ends when the drawer reports arrival, and the inherited doFinishRedo then calls
        // dragCancelled.
        return m_cardsMoveDrawer.process();
    }

}
