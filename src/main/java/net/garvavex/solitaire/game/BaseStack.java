/*
 * Holds a pile of encoded card ints, with the end of the list as the top, inside a screen
 * rectangle. Subclasses supply layout, drawing, acceptance and touch rules. A current-card index
 * travels with the cards: getCardsString writes it first and setCardsString reads it back. The
 * auto-move helpers wrap the single-card canAutoMove in arrays, and autoMoveStack removes a
 * matching run from the top. dragCancelled puts dragged cards back on top, and dragFinished pulls
 * the current index back into range.
 */
package net.garvavex.solitaire.game;

import java.util.ArrayList;
import java.util.List;

import net.garvavex.monoHelper.Point;
import net.garvavex.monoHelper.Rectangle;

public abstract class BaseStack {

	/**
	 * Shared empty result of the auto-move helpers when nothing can move.
	 */
	public static final int[] NO_CARDS = new int[0];
	
	/**
	 * Result codes for onTouch; CardStack returns only NONE and DRAG.
	 */
	public static final int STACK_TOUCH_NONE = 0;
	public static final int STACK_TOUCH_PROCESSED = 1;
	public static final int STACK_TOUCH_DEAL = 2;
	public static final int STACK_TOUCH_REDEAL = 3;
	public static final int STACK_TOUCH_DRAG = 4;

	private String m_tag = "";
	private int m_currentCard;

	protected final List<Integer> m_cards = new ArrayList<Integer>();
	protected Rectangle m_rect;

	public String getTag() {
		return m_tag;
	}

	public void setTag(String value) {
		m_tag = value;
	}

	public int getCurrentCard() {
		return m_currentCard;
	}

	public void setCurrentCard(int value) {
		m_currentCard = value;
	}

	public boolean isEmpty() {
		return m_cards.size() == 0;
	}

	public int getCardsCount() {
		return m_cards.size();
	}

	public int getCardAt(int index) {
		return m_cards.get(index);
	}

	public int getX() {
		return m_rect.X;
	}

	public Point getPosition() {
		return new Point(m_rect.X, m_rect.Y);
	}

	protected BaseStack(int x, int y, int width, int height) {
		m_rect = new Rectangle(x, y, width, height);
	}

	public void relayout(int x, int y, int width, int height) {
		m_rect = new Rectangle(x, y, width, height);
	}

	public void clear() {
		m_cards.clear();
	}

	public void addCard(int card) {
		m_cards.add(card);
	}

	public abstract Rectangle getCardRectangle(int index);

	public Point getCardPosition(int index) {
		Rectangle rect = getCardRectangle(index);
		return new Point(rect.X, rect.Y);
	}

	public abstract Rectangle draw(Object canvas);

	/**
	 * Writes the current index, then each card, then the cards in dragCards when this stack is
	 * dragStack. For example, current 2 with cards 193 and 210 gives "2,193,210".
	 */
	public String getCardsString(BaseStack dragStack, int[] dragCards) {
		int original = m_cards.size() + 1;
		int drag = (dragCards == null) ? 0 : dragCards.length;
		StringBuilder sb = new StringBuilder((original + drag)*4); // 3 digits + comma.
		sb.append(getCurrentCard()).append(',');
		for (int card : m_cards) {
			sb.append(card).append(',');
		}
		if (dragStack == this) {
			for (int card : dragCards) {
				sb.append(card).append(',');
			}
		}
		// Drops the trailing comma; the current index is always written, so there is at least one.
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * Appends to any cards already present rather than replacing them, so restoring over a filled
	 * stack keeps its old cards beneath. Null or empty input leaves both the cards and the current
	 * index untouched and returns 0.
	 */
	public int setCardsString(String str) {
		if ((str == null) || (str.length() == 0)) {
			return 0;
		}
		String[] sCards = str.split(",");
		setCurrentCard(Integer.parseInt(sCards[0]));
		for (int i = 1; i < sCards.length; i++) {
			addCard(Integer.parseInt(sCards[i]));
		}
		return m_cards.size();
	}

	public boolean hitTest(int x, int y) {
		return m_rect.contains(x, y);
	}

	public boolean hitTest(Rectangle rect) {
		return m_rect.intersectsWith(rect);
	}
	
	public abstract boolean acceptCards(int[] cards);

	public abstract int onTouch(int x, int y, boolean up, Point dragPoint, List<Integer> cardsForDrag);
	
	public abstract int canAutoMove();
	
	public abstract int canAutoMove(int x, int y); 
	
	public abstract void autoMove(int card);
	
	public int[] canAutoMoveStack() {
		int card = canAutoMove();
		return (card == 0)? NO_CARDS: new int[]{ card };
	}
	
	public int[] canAutoMoveStack(int x, int y) {
		int card = canAutoMove(x, y);
		return (card == 0)? NO_CARDS: new int[]{ card };
	}
	
	/**
	 * Expects cards ordered bottom to top and matches them against the top of the pile from the
	 * end backwards. For example, pile [5, 9, 8] with cards [9, 8] removes 8, then 9, leaving [5].
	 * A mismatch throws, but any cards removed before it stay removed.
	 */
	public void autoMoveStack(int[] cards) {
		if (m_cards.size() < cards.length) {
			throw new AssertionError(toString() + " doesn't contain these cards: " + CardHelper.toString(cards));
		}

		int mi = cards.length - 1;
		int si = m_cards.size() - 1;
		while ((mi >= 0) && (si >= 0)) {
			if (m_cards.get(si) == cards[mi]) {
				m_cards.remove(si);
				mi--;
				si--;
			} else {
				throw new AssertionError(toString() + " doesn't contain this card: " + CardHelper.toString(cards));
			}
		}
	}
	
	public void addCards(int[] cards) {
		for (int i = 0; i < cards.length; i++) {
			addCard(cards[i]);
		}
	}

	/**
	 * After cards leave the top, the current index may point past the end; it is moved to the new
	 * top card and true is returned. For example, with 3 cards left and current 3, it becomes 2.
	 * An empty stack returns false and keeps its index.
	 */
	public boolean dragFinished() {
		boolean result;
		if ((getCurrentCard() >= getCardsCount()) && (getCardsCount() > 0)) {
			setCurrentCard(getCardsCount() - 1);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public void dragCancelled(int[] cards) {
		addCards(cards);
	}

	@Override
	public String toString() {
		return ((m_tag != null) && (m_tag.length() > 0))? m_tag: super.toString();
	}
}
