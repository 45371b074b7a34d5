/*
 * A fanned pile: cards before the current index are face down, drawn as backs and spaced by the
 * closed space, and the rest are face up and spaced by the open space. The constructor fixes which
 * card may land on the top (value and type rules, plus a rule for an empty pile) and which runs
 * may be picked up (drag rules). acceptCards applies the landing rules, while onTouch and
 * canAutoMoveStack apply the drag rules through isDraggableSequence. onTouch walks from the top
 * card down, since later cards overlap earlier ones, and moves the touched run into the caller's
 * list.
 */
package net.garvavex.solitaire.game;

import java.util.ArrayList;
import java.util.List;

import net.garvavex.monoHelper.Point;
import net.garvavex.monoHelper.Rectangle;

public class CardStack extends BaseStack {

	/**
	 * Value-rule and type-rule codes share numbers because each is read by its own switch. As a
	 * value rule, 1 means ascendant and 2 descendant; as a type rule, 1 means any type and 2 same
	 * color.
	 */
	public static final int ACCEPT_CARDS_ASCENDANT = 1;
	public static final int ACCEPT_CARDS_DESCENDANT = 2;
	public static final int ACCEPT_CARDS_SAME_COLOR = 2;
	public static final int ACCEPT_CARDS_DIFFERENT_COLOR = 3;
	public static final int ACCEPT_CARDS_SAME_TYPE = 4;
	public static final int ACCEPT_CARDS_ANY_TYPE = 1;

	public static final int ACCEPT_FIRST_CARD_ANY = 1;
	public static final int ACCEPT_FIRST_CARD_KING_ONLY = 2;

	private int m_space;
	private int m_closedSpace;
	private int m_maxBottom;
	private int m_acceptCardsTypeRule;
	private int m_acceptCardsValueRule;
	private int m_acceptCardsEmptyStackRule;
	private int m_dragCardsTypeRule;
	private int m_dragCardsValueRule;

	/**
	 * Returns 1, so getSpace and getClosedSpace return the stored spacing unchanged.
	 */
	private float getSpaceMultiplier() {
		return 1;
	}

	public int getSpace() {
		return Math.round(m_space * getSpaceMultiplier());
	}

	public int getClosedSpace() {
		return Math.round(m_closedSpace * getSpaceMultiplier());
	}

	public CardStack(int x, int y, int width, int height, int space, int closedSpace, int maxBottom,
	    int acceptCardsTypeRule, int acceptCardsValueRule, int acceptCardsEmptyStackRule,
	    int dragCardsTypeRule, int dragCardsValueRule) {
		super(x, y, width, height);

		m_space = space;
		m_closedSpace = closedSpace;
		m_maxBottom = maxBottom;
		m_acceptCardsTypeRule = acceptCardsTypeRule;
		m_acceptCardsValueRule = acceptCardsValueRule;
		m_acceptCardsEmptyStackRule = acceptCardsEmptyStackRule;
		m_dragCardsTypeRule = dragCardsTypeRule;
		m_dragCardsValueRule = dragCardsValueRule;
	}

	public int getAcceptCardsTypeRule() {
		return m_acceptCardsTypeRule;
	}

	public int getAcceptCardsValueRule() {
		return m_acceptCardsValueRule;
	}

	public int getAcceptCardsEmptyStackRule() {
		return m_acceptCardsEmptyStackRule;
	}

	public void relayout(int x, int y, int width, int height, int space, int closedSpace, int maxBottom) {
		super.relayout(x, y, width, height);
		m_space = space;
		m_closedSpace = closedSpace;
		m_maxBottom = maxBottom;
	}

	/**
	 * Face-down cards advance by closedSpace and face-up ones by space. With current 2,
	 * closedSpace 5 and space 20, index 4 sits at offset 2*5 + 2*20 = 50 and index 1 at 5. The
	 * size comes from CardHelper.Instance, not from the stack rectangle.
	 */
	@Override
	public Rectangle getCardRectangle(int index) {
		int offset;
		if (index >= getCurrentCard()) {
			offset = getCurrentCard() * getClosedSpace();
			offset += (index - getCurrentCard()) * getSpace();
		} else {
			offset = index * getClosedSpace();
		}
		return new Rectangle(m_rect.X, m_rect.Y + offset, CardHelper.Instance.getCardWidth(),
		    CardHelper.Instance.getCardHeight());
	}

	@Override
	public Rectangle draw(Object canvas) {
		if (m_cards.size() == 0) {
			return Rectangle.Empty;
		}

		int y = m_rect.Y;
		int space = getSpace();
		int closedSpace = getClosedSpace();
		int i;
		for (i = 0; i < getCurrentCard(); i++) {
			CardHelper.Instance.drawCard(CardHelper.BACK_BEACH, canvas, m_rect.X, y);
			y += closedSpace;
		}
		for (i = getCurrentCard(); i < m_cards.size(); i++) {
			CardHelper.Instance.drawCard(m_cards.get(i), canvas, m_rect.X, y);
			y += space;
		}

		return Rectangle.Empty;
	}

	/**
	 * lowerCard sits directly beneath upperCard at the lower index. With a descendant rule an 8
	 * may sit on a 9; with an ascendant rule a 10 may sit on a 9.
	 */
	private boolean isDraggableSequence(int lowerCard, int upperCard) {
		// -1 marks a missing card, which always fits
		if ((lowerCard == -1) || (upperCard == -1)) {
			return true;
		}
		int lowerCardValue = CardHelper.getCardValue(lowerCard);
		int upperCardValue = CardHelper.getCardValue(upperCard);
		// Check value rule
		switch (m_dragCardsValueRule) {
		case CardStack.ACCEPT_CARDS_ASCENDANT:
			if (upperCardValue != (lowerCardValue + 1)) {
				return false;
			}
			break;
		case CardStack.ACCEPT_CARDS_DESCENDANT:
			if (upperCardValue != (lowerCardValue - 1)) {
				return false;
			}
			break;
		default:
			throw new AssertionError("Unknown dragCardsValueRule: " + m_dragCardsValueRule);
		}

		// Check type rule
		switch (m_dragCardsTypeRule) {
		case CardStack.ACCEPT_CARDS_ANY_TYPE:
			break;
		case CardStack.ACCEPT_CARDS_SAME_COLOR:
			if (CardHelper.isDifferentColor(upperCard, lowerCard)) {
				return false;
			}
			break;
		case CardStack.ACCEPT_CARDS_DIFFERENT_COLOR:
			if (!CardHelper.isDifferentColor(upperCard, lowerCard)) {
				return false;
			}
			break;
		case CardStack.ACCEPT_CARDS_SAME_TYPE:
			{
				int lowerCardType = CardHelper.getCardType(lowerCard);
				int upperCardType = CardHelper.getCardType(upperCard);
				if (lowerCardType != upperCardType) {
					return false;
				}
			}
			break;
		default:
			throw new AssertionError("Unknown dragCardsTypeRule: " + m_dragCardsTypeRule);
		}
		return true;
	}

	/**
	 * Every adjacent pair from fromIndex to the top must pass; the first check compares against
	 * -1, so the top card alone is always draggable.
	 */
	private boolean canDragCards(int fromIndex) {
		int lastCard = -1;

		for (int i = fromIndex; i < m_cards.size(); i++) {
			int card = m_cards.get(i);
			if (!isDraggableSequence(lastCard, card)) {
				return false;
			}
			lastCard = card;
		}
		return true;
	}

	// interacting with the stack when clicking
	@Override
	public int onTouch(int x, int y, boolean up, Point dragPoint, List<Integer> cardsForDrag) {
		int res = STACK_TOUCH_NONE;
		if (up || (m_cards.size() <= 0)) {
			return res;
		}

		// 1. Check if user selected any card
		int cy = m_rect.Y;
		int space = getSpace();
		int closedSpace = getClosedSpace();
		int i;
		for (i = 0; i < getCurrentCard(); i++) {
			cy += closedSpace;
		}
		for (i = getCurrentCard(); i < m_cards.size(); i++) {
			cy += space;
		}

		// Stops at the current card, so face-down cards are never picked and the topmost
		// overlapping card wins. The current card also takes any y above its top edge.
		for (i = m_cards.size() - 1; i >= getCurrentCard(); i--) {
			cy -= space;
			if ((i != getCurrentCard()) && (y < cy)) {
				// the card is above the current visible card, thus it hasn't been selected
				continue;
			}
			if (y > cy + CardHelper.Instance.getCardHeight()) {
				// the card is bellow currently selected, thus it hasn't been selected 
				continue;
			}
			//selected card confirmed

			// 2. Check if the selected card can be dragged
			if (!canDragCards(i)) {
				// the card cannot be dragged
				break;
			}

			// so we can drag it -> put it (and cards ontop) to cardsForDrag
			int length = m_cards.size() - i;
			// Removing at i each time shifts the next card into i, so cardsForDrag receives the
			// run bottom to top. These cards are no longer in this stack; dragCancelled is how
			// they are put back.
			for (int j = 0; j < length; j++) {
				cardsForDrag.add(m_cards.get(i));
				m_cards.remove(i);
			}

			// 4. provide with dragPoint
			dragPoint.X = x - m_rect.X;
			// For example, a touch at (130, 245) on a card whose top is at 230, in a stack at X
			// 100, gives a drag point of (30, 15).
			dragPoint.Y = y - cy; //relative position inside the touched card

			// 5. Confirm the drag and return
			res = STACK_TOUCH_DRAG;
			break;
		}

		return res;
	}

	@Override
	public boolean acceptCards(int[] cards) {
		int card = cards[0];
		boolean res = true;
		int cardValue = CardHelper.getCardValue(card);
		if (m_cards.size() == 0) {
			// stack is empty. check for the EmptyStackRule
			switch (m_acceptCardsEmptyStackRule) {
			case ACCEPT_FIRST_CARD_ANY:
				break;
			case ACCEPT_FIRST_CARD_KING_ONLY:
				if (cardValue != CardHelper.CARD_KING) {
					res = false;
				}
				break;
			default:
				throw new AssertionError("Unknown acceptCardsEmptyStackRule: " + m_acceptCardsEmptyStackRule);
			}
			return res;
		}

		int lastCard = m_cards.get(m_cards.size() - 1);
		int lastCardValue = CardHelper.getCardValue(lastCard);

		// Check value rule
		switch (m_acceptCardsValueRule) {
		case ACCEPT_CARDS_ASCENDANT:
			if (cardValue != (lastCardValue + 1)) {
				return false;
			}
			break;
		case ACCEPT_CARDS_DESCENDANT:
			if (cardValue != (lastCardValue - 1)) {
				return false;
			}
			break;
		default:
			throw new AssertionError("Unknown acceptCardsValueRule: " + m_acceptCardsValueRule);
		}

		// Check type rule
		switch (m_acceptCardsTypeRule) {
		case ACCEPT_CARDS_ANY_TYPE:
			break;
		case ACCEPT_CARDS_SAME_COLOR:
			res = !CardHelper.isDifferentColor(card, lastCard);
			break;
		case ACCEPT_CARDS_DIFFERENT_COLOR:
			res = CardHelper.isDifferentColor(card, lastCard);
			break;
		case ACCEPT_CARDS_SAME_TYPE:
			{
				int type = CardHelper.getCardType(card);
				int lastCardType = CardHelper.getCardType(lastCard);
				if (type != lastCardType) {
					res = false;
				}
			}
			break;
		default:
			throw new AssertionError("Unknown acceptCardsTypeRule: " + m_acceptCardsTypeRule);
		}
		return res;
	}

	@Override
	public void autoMove(int card) {
		if ((m_cards.size() == 0) || (m_cards.get(m_cards.size() - 1) != card)) {
			throw new AssertionError("CardStack doesn't contain this card");
		}
		m_cards.remove(m_cards.size() - 1);
	}

	@Override
	public int canAutoMove() {
		return (m_cards.size() == 0) ? 0 : m_cards.get(m_cards.size() - 1);
	}

	@Override
	public int canAutoMove(int x, int y) {
		int res = 0;
		if (m_cards.size() == 0) {
			return res;
		}

		// 1. Check if user selected any card
		int cy = m_rect.Y;
		int space = getSpace();
		int closedSpace = getClosedSpace();
		int i;
		for (i = 0; i < getCurrentCard(); i++) {
			cy += closedSpace;
		}
		for (i = getCurrentCard(); i < m_cards.size() - 1; i++) {
			cy += space;
		}

		if (y >= cy && y <= cy + CardHelper.Instance.getCardHeight()) {
			res = m_cards.get(m_cards.size() - 1);
		}

		return res;
	}

	@Override
	public int[] canAutoMoveStack() {
		if (m_cards.size() == 0) {
			return NO_CARDS;
		}
		List<Integer> cards = new ArrayList<>();
		int upperCard = -1;
		for (int i = m_cards.size() - 1; i >= getCurrentCard(); i--) {
			int lowerCard = m_cards.get(i);
			if (!isDraggableSequence(lowerCard, upperCard)) {
				break;
			}
			cards.add(0, lowerCard);
			upperCard = lowerCard;
		}
		int[] res = new int[cards.size()];
		int j = 0;
		for (Integer card : cards) {
			res[j++] = card;
		}
		return res;
	}

	@Override
	public int[] canAutoMoveStack(int x, int y) {
		if (m_cards.size() == 0) {
			return NO_CARDS;
		}

		// 1. Check if user selected any card
		int cy = m_rect.Y;
		int space = getSpace();
		int closedSpace = getClosedSpace();
		boolean selected = false;
		// A hit anywhere on the stack gives the run from the top down through the face-up cards.
		for (int i = 0; i < getCurrentCard(); i++) {
			if ((y >= cy) && (y <= cy + CardHelper.Instance.getCardHeight())) {
				selected = true;
				break;
			}
			cy += closedSpace;
		}
		if (!selected) {
			for (int k = getCurrentCard(); k < m_cards.size(); k++) {
				if ((y >= cy) && (y <= cy + CardHelper.Instance.getCardHeight())) {
					selected = true;
					break;
				}
				cy += space;
			}
		}
		if (!selected) {
			return NO_CARDS;
		}

		return canAutoMoveStack();
	}
}
