/*
 * Plays Spider games in-process against a real SpiderActivity, used as the store the game saves to
 * and loads from. Each test writes a position through the activity's preferences, deals it back
 * in, drives the game with touches, playAnimation and undoLastMove, then saves again and compares
 * pile strings and the score. A stack string is its count of face-down cards followed by its cards
 * from bottom to top; -1 marks an empty reserve or foundation. Scores start at 500.
 */
package net.garvavex.solitaire.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.garvavex.spider.Host;
import net.garvavex.spider.SavedGame;
import net.garvavex.spider.SpiderActivity;

/**
 * The game's moves, rows, completed runs and undo, through a Spider built as SpiderActivity builds
 * it on an 860 x 1400 screen (73 x 97 cards; stack i starts at x = 86 i + 6, y = 2; face-down cards
 * 16 px apart, face-up ones 24; the reserve at y = 1249 from x = 638 on). Positions come from the
 * game's own save format.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w860dp-h1400dp-mdpi")
public class SpiderTest {

	private static final String SPADES_KING_TO_3 = "253,252,251,250,249,248,247,246,245,244,243";

	private SpiderActivity m_activity;

	@Before
	public void setUp() {
		// Registered before the activity is built, since the activity plays the system click.
		Host.registerSystemSound();
		m_activity = Robolectric.buildActivity(SpiderActivity.class).setup().get();
	}

	private Spider game(boolean animate, String... entries) {
		m_activity.edit();
		for (Map.Entry<String, String> entry : SavedGame.of(entries).entrySet()) {
			m_activity.putString(entry.getKey(), entry.getValue());
		}
		m_activity.commit();

		// The cards are 73 x 97 on an 860 x 1348 area. animate chooses whether moves slide or land
		// at once.
		Spider game = new Spider(m_activity, 73, 97, 860, 1348, false, animate, 1, false);
		game.deal(true);
		return game;
	}

	private String saved(Spider game, String key) {
		game.save();
		return m_activity.getString(key, null);
	}

	private static void drag(Spider game, int fromX, int fromY, int toX, int toY) {
		game.onTouch(fromX, fromY, true, false, false);
		game.onTouch(toX, toY, false, false, false);
		game.onTouch(toX, toY, false, true, false);
	}

	/** Spade 6-5 on stack 0 over a face-down card, heart 7 on stack 1, heart 5 on stack 2. */
	private Spider runOfTwo(boolean animate) {
		// SavedGame puts the other 99 cards, 104 minus these 5, face down on stack 9.
		return game(animate, "stack_0=1,225,246,245", "stack_1=0,231", "stack_2=0,229");
	}

	@Test
	public void runDroppedOnStackOneHigherMovesAndTurnsTheCardBelow() {
		Spider game = runOfTwo(false);

		// (16, 25) falls on the spade 6, which is face up from y 18 below the face-down card at y
		// 2. (102, 40) is inside stack 1, which spans x 92 to 164.
		drag(game, 16, 25, 102, 40);
		game.playAnimation();

		// Once the run leaves, the face-down card turns up: the leading count drops from 1 to 0.
		assertEquals("0,225", saved(game, "stack_0"));
		assertEquals("0,231,246,245", saved(game, "stack_1"));
		assertEquals(499, game.getScore());
	}

	@Test
	public void animatedMoveSlidesUntilATouchFinishesIt() {
		Spider game = runOfTwo(true);

		drag(game, 16, 25, 102, 40);
		// After playAnimation the run is still on its way, so stack 1 holds only the heart 7.
		game.playAnimation();
		assertEquals("0,231", saved(game, "stack_1"));

		// The touch completes the running move, and it returns true because there was one to
		// finish.
		assertTrue(game.onTouch(500, 700, true, false, false));
		assertEquals("0,225", saved(game, "stack_0"));
		assertEquals("0,231,246,245", saved(game, "stack_1"));
	}

	@Test
	public void undoDuringAnAnimatedMoveCompletesItThenSlidesItBack() {
		Spider game = runOfTwo(true);
		drag(game, 16, 25, 102, 40);
		game.playAnimation();

		// Undo first completes the move in flight and then starts it backwards. After one
		// playAnimation the run sits on neither stack.
		game.undoLastMove();
		game.playAnimation();
		assertEquals("0,231", saved(game, "stack_1"));
		assertEquals("0,225", saved(game, "stack_0"));

		game.onTouch(500, 700, true, false, false);
		// Finishing the undo also turns the card back face down. The undo costs a point too: 500 -
		// 1 - 1 = 498.
		assertEquals("1,225,246,245", saved(game, "stack_0"));
		assertEquals(498, game.getScore());
	}

	@Test
	public void incompleteSaveIsDealtAnew() {
		m_activity.edit();
		m_activity.putString("stack_0", "0,225,246,245");
		m_activity.commit();
		Spider game = new Spider(m_activity, 73, 97, 860, 1348, false, false, 1, false);

		// Only stack_0 is written, so a new table is dealt instead of this position.
		game.deal(true);
		game.playAnimation();

		int cards = 0;
		for (int i = 0; i < 10; i++) {
			cards += saved(game, "stack_" + i).split(",").length - 1;
		}
		assertEquals(54, cards);
	}

	@Test
	public void runDroppedWhereNoStackTakesItComesBack() {
		for (boolean animate : new boolean[] { false, true }) {
			Spider game = runOfTwo(animate);

			// x = 188 is on stack 2, which spans x 178 to 251; its heart 5 cannot take a spade 6.
			// The drop is no move, so the score stays 500.
			drag(game, 16, 25, 188, 40);
			game.playAnimation();
			game.onTouch(500, 700, true, false, false);

			assertEquals("1,225,246,245", saved(game, "stack_0"));
			assertEquals("0,229", saved(game, "stack_2"));
			assertEquals(500, game.getScore());
		}
	}

	@Test
	public void tapPutsTheRunBackAtOnce() {
		Spider game = runOfTwo(true);

		// A press and release one pixel apart puts the run back at once, so the touch afterwards
		// has nothing to finish and returns false.
		drag(game, 16, 25, 17, 25);

		assertEquals("1,225,246,245", saved(game, "stack_0"));
		assertFalse(game.onTouch(500, 700, true, false, false));
	}

	@Test
	public void pressOnTheReserveDealsARowAndUndoPutsItBack() {
		String reserve = "9,241,242,243,244,245,246,247,248,249,250";
		// Each of stacks 0 to 8 holds one card and stack 9 takes the rest, so no stack is empty
		// and a row may be dealt.
		Spider game = game(false, "stack_0=0,225", "stack_1=0,225", "stack_2=0,225", "stack_3=0,225",
				"stack_4=0,225", "stack_5=0,225", "stack_6=0,225", "stack_7=0,225", "stack_8=0,225",
				"reserve_0=" + reserve);

		assertTrue(game.onTouch(720, 1260, true, false, false));
		game.playAnimation();

		// The row comes from the end of reserve_0's list, one card per stack: stack 0 gets 250 and
		// stack 8 gets 242.
		assertEquals("0,225,250", saved(game, "stack_0"));
		assertEquals("0,225,242", saved(game, "stack_8"));
		assertEquals("-1", saved(game, "reserve_0"));
		assertEquals(499, game.getScore());

		game.undoLastMove();
		game.playAnimation();
		assertEquals("0,225", saved(game, "stack_0"));
		assertEquals(reserve, saved(game, "reserve_0"));
	}

	@Test
	public void rowIsRefusedWhileAStackIsEmptyOrTheReserveIsGone() {
		Spider withEmptyStack = game(false, "stack_0=0,225", "stack_1=0", "reserve_0=9,241,242,243,244,245,246,247,248,249,250");
		// Stack 1 is empty ("0"), so the row is refused and the press returns false.
		assertFalse(withEmptyStack.onTouch(720, 1260, true, false, false));
		withEmptyStack.playAnimation();
		assertEquals("0,225", saved(withEmptyStack, "stack_0"));

		Spider noReserve = game(false, "stack_0=0,225", "stack_1=0,225", "stack_2=0,225", "stack_3=0,225",
				"stack_4=0,225", "stack_5=0,225", "stack_6=0,225", "stack_7=0,225", "stack_8=0,225");
		// Every reserve is -1, so there is no row to deal and no point is spent.
		assertFalse(noReserve.onTouch(720, 1260, true, false, false));
		assertEquals(500, noReserve.getScore());
	}

	@Test
	public void completedRunGoesToAFoundationAndOneUndoPutsBackRunAndMove() {
		Spider game = game(false, "stack_0=1,225," + SPADES_KING_TO_3, "stack_1=0,242,241");

		// (102, 10) is on stack 1's first card, so both of its cards are lifted and dropped onto
		// stack 0, making thirteen.
		drag(game, 102, 10, 16, 40);
		game.playAnimation();

		assertEquals("0,225", saved(game, "stack_0"));
		assertEquals("12,241,242,243,244,245,246,247,248,249,250,251,252,253", saved(game, "foundation_0"));
		// 599 is the move's 499 plus 100 for the completed run.
		assertEquals(599, game.getScore());

		// A single undo takes back both the completion and the move, and the score ends at 498 as
		// after any undone move.
		game.undoLastMove();
		game.playAnimation();
		assertEquals("1,225," + SPADES_KING_TO_3, saved(game, "stack_0"));
		assertEquals("0,242,241", saved(game, "stack_1"));
		assertEquals("-1", saved(game, "foundation_0"));
		assertEquals(498, game.getScore());
	}

	@Test
	public void touchFinishesAnAnimatedMoveAndTheCompletionItBrings() {
		Spider game = game(true, "stack_0=0," + SPADES_KING_TO_3, "stack_1=0,242,241");

		drag(game, 102, 10, 16, 40);
		game.playAnimation();
		game.onTouch(500, 700, true, false, false);

		assertEquals("0", saved(game, "stack_0"));
		assertEquals(13, saved(game, "foundation_0").split(",").length - 1);
	}

	@Test
	public void runOfTwoSuitsIsNotCompleted() {
		// Stack 0 holds the first ten cards of SPADES_KING_TO_3. Stack 1's three make thirteen,
		// but not of one suit.
		Spider game = game(false, "stack_0=0,253,252,251,250,249,248,247,246,245,244", "stack_1=0,227,226,225");

		drag(game, 102, 10, 16, 40);
		game.playAnimation();

		assertEquals("-1", saved(game, "foundation_0"));
		assertEquals(499, game.getScore());
	}

	@Test
	public void undoRestoresTheFaceDownCardButNotTheFirstRow() {
		Spider game = runOfTwo(false);
		drag(game, 16, 25, 102, 40);
		game.playAnimation();

		game.undoLastMove();
		game.playAnimation();
		assertEquals("1,225,246,245", saved(game, "stack_0"));
		assertEquals("0,231", saved(game, "stack_1"));
		assertEquals(498, game.getScore());

		// deal(false) deals a new table whose first row cannot be undone: undo leaves stack 0 as
		// dealt and the score at 500.
		game.deal(false);
		game.playAnimation();
		String dealt = saved(game, "stack_0");
		game.undoLastMove();
		game.playAnimation();
		assertEquals(dealt, saved(game, "stack_0"));
		assertEquals(500, game.getScore());
	}
}
