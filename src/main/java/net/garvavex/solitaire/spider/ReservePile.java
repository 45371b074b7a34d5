/*
 * A face-down pile of cards waiting to be dealt. It draws a card back at its origin while it holds
 * cards, and it answers every touch with a deal request. It gives up its top card through the
 * auto-move methods: canAutoMove reports that card, with 0 meaning the pile is empty, and autoMove
 * pops it.
 */
package net.garvavex.solitaire.spider;

import java.util.List;

import net.garvavex.monoHelper.Point;
import net.garvavex.monoHelper.Rectangle;
import net.garvavex.solitaire.game.BaseStack;
import net.garvavex.solitaire.game.CardHelper;

public class ReservePile extends BaseStack {

	@Override
	public int getCurrentCard() {
		return m_cards.size() - 1;
	}

	@Override
	public void setCurrentCard(int value) {
	}

	public ReservePile(int x, int y, int w, int h)
	{
		super(x, y, w, h);
	}

	@Override
	public Rectangle getCardRectangle(int cardIndex) {
		return new Rectangle(m_rect.X, m_rect.Y, CardHelper.Instance.getCardWidth(), CardHelper.Instance.getCardHeight());
	}

	@Override
	public Rectangle draw(Object canvas) {
		// draw the card back while the pile still holds cards
		if(m_cards.size() != 0)
			CardHelper.Instance.drawCard(CardHelper.BACK_BEACH, canvas, m_rect.X, m_rect.Y);
		return new Rectangle(m_rect.X, m_rect.Y, CardHelper.Instance.getCardWidth(), CardHelper.Instance.getCardHeight());
	}

	@Override
	public int onTouch(int x, int y, boolean up, Point dragOffset, List<Integer> cards) {
		// Tells the game to deal a row from the reserve rather than start a drag.
		return STACK_TOUCH_DEAL;
	}

	@Override
	public boolean acceptCards(int[] cards) {
		return false;
	}

	@Override
	public void autoMove(int card) {		
		// The card argument is ignored: the top card is always removed, and an empty pile is left
		// unchanged.
		if(m_cards.size() != 0)
			m_cards.remove(m_cards.size() - 1);
	}

	@Override
	public int canAutoMove() {
		// A result of 0 stands for "no card", so callers must treat 0 as empty rather than as a
		// card.
		return (m_cards.size() == 0) ? 0 : m_cards.get(m_cards.size() - 1);
	}
	@Override
	public int canAutoMove(int x, int y) {
		// The touch point is ignored, so this gives the same answer as the no-argument form.
		return (m_cards.size() == 0) ? 0 : m_cards.get(m_cards.size() - 1);
	}
}
