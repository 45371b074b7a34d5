/*
 * Encodes a card as one int, with the suit in bits 4 to 7 and the value in the low four bits, so
 * the queen of hearts is 0xe0 | 12 = 0xec. Static helpers build, split, classify and print such
 * ints. Constants from SPECIAL upward are not suit-coded cards; CardStack passes BACK_BEACH to
 * drawCard for face-down cards. The abstract drawing and size methods are reached through the
 * static Instance, which must be set before any CardStack lays out or draws.
 */
package net.garvavex.solitaire.game;

public abstract class CardHelper {

	public static final int CARD_ACE = 1;
	public static final int CARD_2 = 2;
	public static final int CARD_3 = 3;
	public static final int CARD_4 = 4;
	public static final int CARD_5 = 5;
	public static final int CARD_6 = 6;
	public static final int CARD_7 = 7;
	public static final int CARD_8 = 8;
	public static final int CARD_9 = 9;
	public static final int CARD_10 = 10;
	public static final int CARD_JACK = 11;
	public static final int CARD_QUEEN = 12;
	public static final int CARD_KING = 13;

	/**
	 * Suit codes sit 0x10 apart; isDifferentColor treats spades and clubs as black and hearts and
	 * diamonds as red.
	 */
	public static final int CLUB = 0xc0;
	public static final int DIAMOND = 0xd0;
	public static final int HEART = 0xe0;
	public static final int SPADE = 0xf0;

	public static final int SPECIAL = 0x100;
	public static final int SPECIAL_STACK = SPECIAL + 1;
	public static final int SPECIAL_FLIP = SPECIAL + 2;
	public static final int SPECIAL_NOFLIP = SPECIAL + 4;
	public static final int SPECIAL_EMPTY_CELL = SPECIAL + 8;

	public static final int SPECIAL_KING_ICON_LOOKS_RIGHT = 0x1120;
	public static final int SPECIAL_KING_ICON_LOOKS_LEFT = 0x1110;
	
	public static final int BACK = 0x200;
	public static final int BACK_BEACH = BACK + 1;

	public static final int NO_BORDER_TRANSPARENT = 0x1000;

	/**
	 * The 52 standard cards in suit order clubs, diamonds, hearts, spades, each running ace to
	 * king; for example, index 13 is 0xd1, the ace of diamonds.
	 */
	public static final int[] AllCards = new int[52];
	
	static {
		int index = 0;
		// suits are 0x10 apart, from CLUB up to SPADE
		for (int s = CardHelper.CLUB; s <= CardHelper.SPADE; s += 0x10) {
			for (int c = CardHelper.CARD_ACE; c <= CardHelper.CARD_KING; c++) {
				AllCards[index++] = s | c;
			}
		}
	}

	public static CardHelper Instance;

	public static int getCardType(int card) {
		return card & 0xf0;
	}

	public static int getCardValue(int card) {
		return card & 0x0f;
	}

	public static int makeCard(int cardType, int cardValue) {
		return cardType | cardValue;
	}

	/**
	 * Only the suit bits are checked, so SPECIAL_STACK (0x101) and BACK_BEACH (0x201), whose bits
	 * 4 to 7 are zero, are rejected.
	 */
	public static boolean isCard(int card) {
		int cardType = card & 0xf0;
		return (cardType == CardHelper.SPADE) || (cardType == CardHelper.CLUB) || (cardType == CardHelper.HEART)
				|| (cardType == CardHelper.DIAMOND);
	}

	public static boolean isNoBorderTransparent(int card) {
		return (card & CardHelper.NO_BORDER_TRANSPARENT) != 0;
	}

	/**
	 * Compares "card0 is black" with "card1 is red", which for two real cards is true exactly when
	 * their colors differ. Spade against heart gives true == true, and heart against diamond gives
	 * false == true. Masking with 0xf0 drops the value and higher bits.
	 */
	public static boolean isDifferentColor(int card0, int card1) {
		card0 &= 0xf0;
		card1 &= 0xf0;
		boolean card0IsBlack = (card0 == CardHelper.SPADE) || (card0 == CardHelper.CLUB);
		boolean card1IsRed = (card1 == CardHelper.HEART) || (card1 == CardHelper.DIAMOND);
		return card0IsBlack == card1IsRed;
	}

	public abstract void drawCard(int card, Object canvas, int x, int y);
	public abstract void playSound();
	public abstract int getCardHeight();
	public abstract int getCardWidth();
	
	/**
	 * Builds the value, then 'o', then the suit letter; for example, 0xec becomes "QoH" and 0xca
	 * becomes "10oC". Any suit nibble outside the four suits throws.
	 */
	public static String toString(int card) {
		String res;
		int cardValue = CardHelper.getCardValue(card);
		switch (cardValue) {
		case CardHelper.CARD_ACE:
			res = "A";
			break;
		case CardHelper.CARD_JACK:
			res = "J";
			break;
		case CardHelper.CARD_QUEEN:
			res = "Q";
			break;
		case CardHelper.CARD_KING:
			res = "K";
			break;
		default:
			res = Integer.toString(cardValue);
			break;
		}
		res += 'o';
		int cardType = CardHelper.getCardType(card);
		switch (cardType) {
		case CardHelper.CLUB:
			res += 'C';
			break;
		case CardHelper.DIAMOND:
			res += 'D';
			break;
		case CardHelper.HEART:
			res += 'H';
			break;
		case CardHelper.SPADE:
			res += 'S';
			break;
		default:
			throw new AssertionError("Unknown card type: " + cardType);
		}
		return res;
	}

	/**
	 * Every card is followed by ", ", including the last, as in "AoC, 2oC, ".
	 */
	public static String toString(int[] cards) {
		StringBuilder sb = new StringBuilder(cards.length * 6); //up to 4 characters + ', '
		for (int i = 0; i < cards.length; i++) {
			sb.append(toString(cards[i]));
			sb.append(", ");
		}
		return sb.toString();
	}
}
