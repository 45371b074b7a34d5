/*
 * Drives one CardStack through its Spider rules, with a stub CardHelper that draws nothing and
 * reports 73 x 97 cards. The tests cover which cards the stack accepts, which run a press picks
 * up, how its save string is written while cards are being dragged and read back, and how runs are
 * moved off its top. Presses are traced with the stack's top at y = 0.
 */
package net.garvavex.solitaire.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import net.garvavex.monoHelper.Point;

/**
 * The rules of a Spider stack: face-down cards 16 px apart, face-up ones 24, cards 73 x 97.
 */
public class CardStackTest {

	private static final int SPADE_7 = CardHelper.SPADE | CardHelper.CARD_7;
	private static final int HEART_7 = CardHelper.HEART | CardHelper.CARD_7;
	private static final int HEART_6 = CardHelper.HEART | CardHelper.CARD_6;
	private static final int HEART_5 = CardHelper.HEART | CardHelper.CARD_5;

	@BeforeClass
	public static void cards() {
		// Replaces the shared instance once for the whole class, before any stack is built.
		CardHelper.Instance = new CardHelper() {
			@Override
			public void drawCard(int card, Object canvas, int x, int y) {
			}

			@Override
			public void playSound() {
			}

			@Override
			public int getCardHeight() {
				return 97;
			}

			@Override
			public int getCardWidth() {
				return 73;
			}
		};
	}

	/** A face-down club ace under a face-up spade 7, heart 6 and heart 5. */
	private static CardStack spiderStack() {
		CardStack stack = new CardStack(0, 0, 73, 485, 24, 16, 1000, 1, 2, 1, 4, 2);
		stack.setCardsString("1,193," + SPADE_7 + "," + HEART_6 + "," + HEART_5);
		return stack;
	}

	/**
	 * Presses at x = 10 and returns the cards picked up. The touch result must be a drag exactly
	 * when some card was picked.
	 */
	private static List<Integer> press(CardStack stack, int y) {
		List<Integer> cards = new ArrayList<Integer>();
		int result = stack.onTouch(10, y, false, new Point(0, 0), cards);
		assertEquals(cards.isEmpty() ? BaseStack.STACK_TOUCH_NONE : BaseStack.STACK_TOUCH_DRAG, result);
		return cards;
	}

	@Test
	public void takesOneLowerOfAnySuitAndAnyCardWhenEmpty() {
		CardStack stack = spiderStack();

		// The top card is the heart 5, so a 4 of another suit fits and a 6 does not. The empty
		// stack takes a 9.
		assertTrue(stack.acceptCards(new int[] { CardHelper.SPADE | CardHelper.CARD_4 }));
		assertFalse(stack.acceptCards(new int[] { CardHelper.SPADE | CardHelper.CARD_6 }));
		assertTrue(new CardStack(0, 0, 73, 485, 24, 16, 1000, 1, 2, 1, 4, 2)
				.acceptCards(new int[] { CardHelper.CLUB | CardHelper.CARD_9 }));
	}

	@Test
	public void onlyARunOfOneSuitIsPicked() {
		// The face-down ace spans y 0 to 16, the spade 7 16 to 40, the heart 6 40 to 64 and the
		// heart 5 from 64. y = 20 hits the spade 7, whose run mixes suits, so nothing is picked.
		assertEquals(0, press(spiderStack(), 20).size());

		CardStack stack = spiderStack();
		// y = 45 falls on the heart 6, so it and the heart 5 leave, and the ace and spade 7 stay.
		assertEquals(List.of(HEART_6, HEART_5), press(stack, 45));
		assertEquals(2, stack.getCardsCount());
	}

	@Test
	public void savedStringKeepsTheCardsBeingDraggedAndReadsBack() {
		CardStack stack = spiderStack();
		List<Integer> dragged = press(stack, 45);

		// The dragged cards are passed back, so the string still lists them on the stack and
		// matches the one the stack was loaded from.
		String saved = stack.getCardsString(stack, new int[] { dragged.get(0), dragged.get(1) });
		assertEquals("1,193," + SPADE_7 + "," + HEART_6 + "," + HEART_5, saved);
		CardStack loaded = new CardStack(0, 0, 73, 485, 24, 16, 1000, 1, 2, 1, 4, 2);
		// Reading returns the card count, 4, and the leading 1 comes back as the current card.
		assertEquals(4, loaded.setCardsString(saved));
		assertEquals(1, loaded.getCurrentCard());
	}

	@Test
	public void removingCardsThatAreNotOnTopFails() {
		CardStack stack = spiderStack();
		stack.autoMoveStack(new int[] { HEART_6, HEART_5 });
		assertEquals(2, stack.getCardsCount());

		// With the run gone the spade 7 is on top, so asking to remove the heart 5 trips an
		// assertion.
		assertThrows(AssertionError.class, () -> stack.autoMoveStack(new int[] { HEART_5 }));
	}

	@Test
	public void autoMovedRunIsTheFaceUpRunInStackOrder() {
		CardStack stack = new CardStack(0, 0, 73, 485, 24, 16, 1000, 1, 2, 1, 4, 2);
		stack.setCardsString("1," + HEART_7 + "," + HEART_6 + "," + HEART_5);
		int[] run = { HEART_6, HEART_5 };

		assertArrayEquals(run, stack.canAutoMoveStack());
		// Under a face-down heart 7 at y 0 and the heart 6 at 16, the heart 5 spans y 40 to 137.
		// Points on it, at y 130 and at 50, still give the whole face-up run.
		assertArrayEquals(run, stack.canAutoMoveStack(10, 130));
		assertArrayEquals(run, stack.canAutoMoveStack(10, 50));
		stack.autoMoveStack(stack.canAutoMoveStack());
		assertEquals(1, stack.getCardsCount());
	}
}
