/*
 * Action that moves a position in a straight line between two points at a set speed and draws the
 * cards there, each spaced below the last. The constructor computes the unit direction. Redo
 * starts at m_from and heads to m_to, while undo starts at m_to and heads back. Each step advances
 * by speed times elapsed seconds, and the last step is clamped so the position lands on the end
 * point and reports done.
 */
package net.garvavex.solitaire.game.actions.moves;

import net.garvavex.monoHelper.Point;
import net.garvavex.monoHelper.Rectangle;
import net.garvavex.solitaire.game.CardHelper;
import net.garvavex.solitaire.game.actions.BaseAction;

public final class CardsMoveDrawer extends BaseAction {

    private double m_positionX;
    private double m_positionY;

    /**
     * dTime is given in nanoseconds and divided by this to get seconds.
     */
    private final long NanosecondsInSecond = 1000000000;

    private final int[] m_cards;
    private final Point m_from;
    private final Point m_to;
    private final int m_speed;
    private final int m_cardSpacing;

    private final double m_directionX;
    private final double m_directionY;

    public CardsMoveDrawer(int[] cards, Point from, Point to, int speed, int cardSpacing, boolean reversible) {
        super(reversible);

        m_cards = cards;
        m_from = from;
        m_to = to;
        m_speed = speed;
        m_cardSpacing = cardSpacing;

        // When from equals to, the distance is 0 and both directions are NaN. processMove never
        // applies them, because the remaining distance is 0 and its step is clamped to 0.
        double distance = Math
                .sqrt((m_to.X - m_from.X) * (m_to.X - m_from.X)
                + (m_to.Y - m_from.Y) * (m_to.Y - m_from.Y));

        m_directionX = (m_to.X - m_from.X) / distance;
        m_directionY = (m_to.Y - m_from.Y) / distance;
    }

    @Override
    public boolean drawable() {
        int state = this.getState();
        // Only a running redo or undo draws the cards.
        return (state == STATE_REDO_RUNNING || state == STATE_UNDO_RUNNING);
    }

    @Override
    public Rectangle doDraw(Object canvas) {
        // The double position is rounded to whole pixels only for drawing, so fractional progress
        // still adds up across steps.
        int cardX = (int) Math.round(m_positionX);
        int cardY = (int) Math.round(m_positionY);

        for (int i = 0; i < m_cards.length; i++) {
            CardHelper.Instance.drawCard(m_cards[i], canvas, cardX, cardY);

            cardY += m_cardSpacing;
        }

        return Rectangle.Empty;
    }

    @Override
    protected void doStartRedo() {
        m_positionX = m_from.X;
        m_positionY = m_from.Y;
    }

    @Override
    protected void doStartUndo() {
        m_positionX = m_to.X;
        m_positionY = m_to.Y;
    }

    @Override
    protected boolean doProcessRedo(long dTime) {
        return processMove(dTime, false);
    }

    @Override
    protected boolean doProcessUndo(long dTime) {
        return processMove(dTime, true);
    }

    @Override
    protected void doFinishRedo() {
    }

    @Override
    protected void doFinishUndo() {
    }

    private boolean processMove(long dTime, boolean undo) {

        double distanceSqrd;
        if (!undo) {
            // Squared distance still left to the end of the current direction.
            distanceSqrd = (m_to.X - m_positionX) * (m_to.X - m_positionX)
                    + (m_to.Y - m_positionY) * (m_to.Y - m_positionY);
        } else {
            distanceSqrd = (m_from.X - m_positionX) * (m_from.X - m_positionX)
                    + (m_from.Y - m_positionY) * (m_from.Y - m_positionY);
        }

        boolean movedAll = false;
        // A speed of 1000 px/s with dTime 16,000,000 ns gives 0.016 s and a 16 px step.
        double distance = m_speed * (dTime / (double) NanosecondsInSecond);
        double distanceMovedSqrd = distance * distance;
        // Squares are compared so no square root is needed each step. With 10 px left, 100 <= 256,
        // so the step is cut to 10 and the move reports done.
        if (distanceMovedSqrd >= distanceSqrd) {
            distance = Math.sqrt(distanceSqrd);
            movedAll = true;
        }

        if (distance > 0) {
            if (!undo) {
                m_positionX += m_directionX * distance;
                m_positionY += m_directionY * distance;
            } else {
                // Undo travels against the stored direction.
                m_positionX -= m_directionX * distance;
                m_positionY -= m_directionY * distance;
            }
        }

        return movedAll;
    }
}
