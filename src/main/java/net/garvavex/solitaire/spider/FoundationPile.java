/*
 * A stack that shows only its top card at its fixed origin and takes no part in touch, drop or
 * auto-move handling. Cards reach it only through moves that the game builds, and the game adds
 * 100 to the score for each pile that holds 13 cards.
 */
package net.garvavex.solitaire.spider;

import java.util.List;

import net.garvavex.monoHelper.Point;
import net.garvavex.monoHelper.Rectangle;
import net.garvavex.solitaire.game.BaseStack;
import net.garvavex.solitaire.game.CardHelper;

public class FoundationPile extends BaseStack {

	@Override
	public int getCurrentCard() {
		// Index of the top card, or -1 when the pile is empty.
		return m_cards.size() - 1;
	}

	@Override
	public void setCurrentCard(int value) {
	}


	public FoundationPile(int x, int y, int w, int h)
	{
		super(x,y,w,h);
	}
	
	@Override
	public Rectangle getCardRectangle(int cardIndex) {
		// Every index maps to the same rectangle because the cards lie exactly on top of each
		// other.
		return new Rectangle(m_rect.X, m_rect.Y, CardHelper.Instance.getCardWidth(), CardHelper.Instance.getCardHeight());
	}

	@Override
	public Rectangle draw(Object canvas) {
		if(m_cards.size() != 0)
			CardHelper.Instance.drawCard(m_cards.get(m_cards.size() - 1), canvas, m_rect.X, m_rect.Y);
		return new Rectangle(m_rect.X, m_rect.Y, CardHelper.Instance.getCardWidth(), CardHelper.Instance.getCardHeight());
	}

	@Override
	public int onTouch(int x, int y, boolean up, Point dragOffset, List<Integer> cards) {
		// Always returning none means a touch never starts a drag or a deal from here.
		return STACK_TOUCH_NONE;
	}

	@Override
	public boolean acceptCards(int[] cards) {
		return false;
	}

	@Override
	public void autoMove(int card) {
	}

	@Override
	public int canAutoMove() {
		return 0;
	}

	@Override
	public int canAutoMove(int x, int y) {
		return 0;
	}

}
