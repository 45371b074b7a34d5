/*
 * Runs the whole SpiderActivity under Robolectric with native graphics, and checks what a player
 * sees and what is saved. It covers the first deal, the drawn cards, the options screen and its
 * effect, undo by button and key, saving across stops and rotation, new games, the menu,
 * orientation, winning, the timer and the click sound. Each test writes a saved game and settings
 * into the default shared preferences before the activity starts. It then drives the activity
 * through its views, keys and lifecycle, and reads results from the labels or from the piles saved
 * on stop.
 */
package net.garvavex.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import net.garvavex.solitaire.game.CardHelper;

/**
 * SpiderActivity as Robolectric runs it on an 860 x 1400 screen, where the game lays out 73 x 97
 * cards: stack i starts at x = 86 i + 6, y = 2, face-down cards 16 px apart, face-up ones 24; the
 * reserve lies at y = 1249 from x = 638 on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w860dp-h1400dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpiderActivityTest {

	/**
	 * Writes no piles, so the activity starts from whatever is already stored, which in a fresh
	 * test means a new deal.
	 */
	private static final Map<String, String> NO_GAME = Collections.emptyMap();
	/** Spade 6-5 on stack 0 over a face-down card, heart 7 on stack 1. */
	private static final Map<String, String> RUN_OF_TWO = SavedGame.of("stack_0=1,225,246,245", "stack_1=0,231");

	private ActivityController<SpiderActivity> m_controller;
	private SpiderActivity m_activity;

	@Before
	public void setUp() {
		Host.registerSystemSound();
	}

	private static SharedPreferences preferences() {
		Context context = RuntimeEnvironment.getApplication();
		// This is the default preferences file used by preference screens, and the game's piles
		// and counters are read from it as well.
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Writes the saved game and the settings ("key=value"; true and false are booleans), then starts
	 * the activity.
	 */
	private void start(Map<String, String> savedGame, String... settings) {
		SharedPreferences.Editor editor = preferences().edit();
		for (Map.Entry<String, String> entry : savedGame.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		for (String setting : settings) {
			String[] pair = setting.split("=");
			// Only the literal true and false become booleans; anything else, such as back_type=1,
			// is stored as a string.
			if (pair[1].equals("true") || pair[1].equals("false")) {
				editor.putBoolean(pair[0], Boolean.parseBoolean(pair[1]));
			} else {
				editor.putString(pair[0], pair[1]);
			}
		}
		// commit writes at once, so the values are in place before the activity is built.
		editor.commit();
		// setup carries the activity through create, start, post-create, resume and visible before
		// the test continues.
		m_controller = Robolectric.buildActivity(SpiderActivity.class).setup();
		m_activity = m_controller.get();
	}

	/** Lets real time pass while the main looper runs what falls due. */
	private static void play(long millis) throws InterruptedException {
		// The clocks move in 10 ms steps. The sleep lets System.nanoTime advance for the game's
		// actions, and idleFor runs the looper tasks that fall due in that span.
		for (long t = 0; t < millis; t += 10) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Stops the activity, which saves the game, and returns every pile's saved string. */
	private String stopAndReadDeal() {
		m_controller.pause().stop();
		StringBuilder deal = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			deal.append(preferences().getString("stack_" + i, null)).append(' ');
		}
		// Six reserves and eight foundations follow the ten stacks. Each string ends with a space,
		// so split(" ") gives one pile per entry.
		for (int i = 0; i < 6; i++) {
			deal.append(preferences().getString("reserve_" + i, null)).append(' ');
		}
		for (int i = 0; i < 8; i++) {
			deal.append(preferences().getString("foundation_" + i, null)).append(' ');
		}
		return deal.toString();
	}

	private static int cardsIn(String saved) {
		// The first field is a count, so the cards number one less than the fields, and "-1" gives
		// 0.
		return saved.split(",").length - 1;
	}

	private View view(int id) {
		return m_activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void touch(int action, int x, int y) {
		// Down time, event time and meta state are all 0, and the event goes straight to the
		// canvas view.
		view(R.id.canvas).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Drags the spade 6-5 of RUN_OF_TWO onto the heart 7 through the game canvas. */
	private void dragRunOfTwo() {
		// (16, 25) is on stack 0's spade 6, and (102, 40) lies inside stack 1.
		touch(MotionEvent.ACTION_DOWN, 16, 25);
		touch(MotionEvent.ACTION_MOVE, 102, 40);
		touch(MotionEvent.ACTION_UP, 102, 40);
	}

	@Test
	public void startDealsTheTable() throws Exception {
		start(NO_GAME);
		// 1.5 s of real time lets the looper run before the labels are read.
		play(1500);

		assertTrue(text(R.id.label_time).startsWith("Time: "));
		assertEquals("Score: 500", text(R.id.label_score));
		stopAndReadDeal();
		int onStacks = 0;
		for (int i = 0; i < 10; i++) {
			String[] stack = preferences().getString("stack_" + i, null).split(",");
			onStacks += stack.length - 1;
			// Card count minus face-down count is 1, so every stack shows exactly one face-up
			// card.
			assertEquals(1, stack.length - 1 - Integer.parseInt(stack[0]));
		}
		// The 54 on the stacks and 50 across reserves 0 to 4 make all 104 cards, and reserve 5
		// stays empty.
		assertEquals(54, onStacks);
		int inReserve = 0;
		for (int i = 0; i < 5; i++) {
			inReserve += cardsIn(preferences().getString("reserve_" + i, null));
		}
		assertEquals(50, inReserve);
		assertEquals("-1", preferences().getString("reserve_5", null));
		for (int i = 0; i < 8; i++) {
			assertEquals("-1", preferences().getString("foundation_" + i, null));
		}
	}

	@Test
	public void canvasDrawsTheCardImagesAtTheCardWidth() throws Exception {
		// Stack 0 holds only a face-up spade king, and the other cards lie face down on stack 9.
		// Animation is off, so nothing is still sliding.
		start(SavedGame.of("stack_0=0,253"), "animate_auto_moves=false");
		play(50);
		assertEquals(73, CardHelper.Instance.getCardWidth());

		Bitmap frame = Bitmap.createBitmap(860, 1400, Bitmap.Config.ARGB_8888);
		GameCanvas canvas = (GameCanvas) view(R.id.canvas);
		canvas.doInvalidate();
		canvas.draw(new Canvas(frame));

		int king = BitmapFactory.decodeStream(m_activity.getAssets().open("images/sk.png")).getPixel(10, 10);
		int back = BitmapFactory.decodeStream(m_activity.getAssets().open("images/back_spider.png")).getPixel(10, 10);
		// Stack 0 covers x 6 to 78, so x 42 and 77 fall on the king image and x 81 shows the green
		// table.
		assertColor(king, frame.getPixel(42, 50));
		assertColor(king, frame.getPixel(77, 50));
		assertColor(0xff008000, frame.getPixel(81, 50));
		// (800, 10) is on stack 9, x 780 to 852, whose top card is face down.
		assertColor(back, frame.getPixel(800, 10));
	}

	/** The frame is cached as RGB 565, so each channel may be a little off. */
	private static void assertColor(int expected, int actual) {
		String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
		// Under 8 per channel covers 5-bit channels, which move in steps of 8.
		assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 8);
		assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 8);
		assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
	}

	@Test
	public void menuButtonOpensOptionsWithEverySettingAndTheMenuKeyClosesThem() {
		start(NO_GAME);
		view(R.id.button_menu).performClick();

		// The menu button starts OptionsActivity for a result, and a real options screen is then
		// built from that same intent.
		Intent intent = shadowOf(m_activity).getNextStartedActivityForResult().intent;
		assertEquals(OptionsActivity.class.getName(), intent.getComponent().getClassName());
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
		// Every listed key must exist as a preference, and on this 860 x 1400 screen the scale
		// option is enabled.
		for (String key : new String[] { "difficulty_level", "use_timer", "animate_auto_moves", "use_sound",
				"auto_rotate", "full_screen", "back_type", "save_session" }) {
			assertNotNull(key, options.findPreference(key));
		}
		assertTrue(((CheckBoxPreference) options.findPreference("scale")).isEnabled());

		// Releasing the menu key closes the options screen.
		options.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(options.isFinishing());
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp-mdpi")
	public void smallScreenDisablesTheScaleOption() {
		// At 320 x 470 the scale option is greyed out.
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();

		assertFalse(((CheckBoxPreference) options.findPreference("scale")).isEnabled());
	}

	@Test
	public void comingBackFromOptionsRebuildsTheGameWithTheNewSettings() {
		start(NO_GAME, "animate_auto_moves=false");
		view(R.id.button_menu).performClick();
		Intent intent = shadowOf(m_activity).getNextStartedActivityForResult().intent;
		// The deal before the settings change, saved by stopping.
		String deal = stopAndReadDeal();

		preferences().edit().putString("difficulty_level", "2").putBoolean("use_timer", false)
				.putString("back_type", "1").commit();
		m_controller.restart();
		// The options result arrives between restart and resume, as on a return from another
		// activity.
		shadowOf(m_activity).receiveResult(intent, Activity.RESULT_OK, null);
		m_controller.resume();

		// The timer label hides and the back button shows, yet the cards on the table stay as they
		// were.
		assertEquals(View.GONE, view(R.id.label_time).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.button_back).getVisibility());
		assertEquals(deal, stopAndReadDeal());

		m_controller.restart().resume();
		// A new game after the change spans four getCardType values. The "-1" and "0" piles add
		// none, since the loop starts past the count.
		view(R.id.button_refresh).performClick();
		Set<Integer> suits = new HashSet<Integer>();
		for (String pile : stopAndReadDeal().split(" ")) {
			String[] cards = pile.split(",");
			for (int i = 1; i < cards.length; i++) {
				suits.add(CardHelper.getCardType(Integer.parseInt(cards[i])));
			}
		}
		assertEquals(4, suits.size());
	}

	@Test
	public void backButtonUndoesTheLastMove() throws Exception {
		start(RUN_OF_TWO, "animate_auto_moves=false", "back_type=1");
		// With back_type 1 the back button is shown.
		assertEquals(View.VISIBLE, view(R.id.button_back).getVisibility());
		dragRunOfTwo();
		view(R.id.button_back).performClick();
		// One 10 ms step of both clocks lets the undo complete before the piles are saved.
		play(10);

		stopAndReadDeal();
		assertEquals("1,225,246,245", preferences().getString("stack_0", null));
		assertEquals("0,231", preferences().getString("stack_1", null));
		// moveCount counts the undo as well as the move, hence 2.
		assertEquals(2, preferences().getInt("moveCount", 0));
	}

	@Test
	public void backKeyUndoesTheLastMove() throws Exception {
		start(RUN_OF_TWO, "animate_auto_moves=false");
		dragRunOfTwo();
		assertEquals("0,225", stopAndReadDeal().split(" ")[0]);
		// Stopping and resuming the same activity keeps the move to undo.
		m_controller.restart().resume();

		m_activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		play(10);

		assertEquals("1,225,246,245", stopAndReadDeal().split(" ")[0]);
		// The back key undoes instead of closing the activity.
		assertFalse(m_activity.isFinishing());
	}

	@Test
	public void gameIsSavedOnStopAndRestoredOnTheNextStartWhenSaveSessionIsOn() {
		start(NO_GAME, "animate_auto_moves=false");
		String deal = stopAndReadDeal();

		// A new activity with nothing written restores the saved deal, as save_session is on
		// without being set.
		start(NO_GAME);
		assertEquals(deal, stopAndReadDeal());

		// Turning to landscape and recreating the activity keeps the same table.
		RuntimeEnvironment.setQualifiers("+land");
		m_controller.restart().resume().configurationChange();
		assertEquals(deal, stopAndReadDeal());

		// With save_session off the next start deals a different table.
		start(NO_GAME, "save_session=false");
		assertNotEquals(deal, stopAndReadDeal());
	}

	@Test
	public void refreshButtonDealsANewGame() {
		start(RUN_OF_TWO, "animate_auto_moves=false");
		dragRunOfTwo();

		view(R.id.button_refresh).performClick();

		// A new game resets the score to 500 and moveCount to 0. Stack 0 no longer reads the
		// "0,225" the drag left.
		assertEquals("Score: 500", text(R.id.label_score));
		String deal = stopAndReadDeal();
		assertFalse(deal.startsWith("0,225 "));
		assertEquals(0, preferences().getInt("moveCount", -1));
	}

	@Test
	public void menuKeySlidesTheMenuInAndOut() {
		start(NO_GAME);
		// The menu starts hidden. Each menu key press toggles it, and showing it starts an
		// animation.
		assertEquals(View.GONE, view(R.id.menu).getVisibility());

		m_activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
		assertNotNull(view(R.id.menu).getAnimation());

		m_activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.GONE, view(R.id.menu).getVisibility());
	}

	@Test
	public void rotateButtonFlipsTheOrientationWhenAutoRotateIsOff() {
		start(NO_GAME, "auto_rotate=false");
		// With auto_rotate off the rotate button shows. From this portrait screen a press asks for
		// landscape.
		assertEquals(View.VISIBLE, view(R.id.button_rotate).getVisibility());

		view(R.id.button_rotate).performClick();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m_activity.getRequestedOrientation());
	}

	@Test
	public void lastCompletedRunWinsTheGame() throws Exception {
		// Seven foundations are full, and stack 1's two cards finish stack 0's spade run, so one
		// drag completes the eighth run.
		String[] entries = new String[9];
		for (int i = 0; i < 7; i++) {
			entries[i] = "foundation_" + i + "=12,241,242,243,244,245,246,247,248,249,250,251,252,253";
		}
		entries[7] = "stack_0=0,253,252,251,250,249,248,247,246,245,244,243";
		entries[8] = "stack_1=0,242,241";
		start(SavedGame.of(entries), "animate_auto_moves=false");

		// (102, 10) is on stack 1's first card, and (16, 40) drops both cards onto stack 0.
		touch(MotionEvent.ACTION_DOWN, 102, 10);
		touch(MotionEvent.ACTION_MOVE, 16, 40);
		touch(MotionEvent.ACTION_UP, 16, 40);
		play(600);

		// Winning shows the menu, hides the score and stops the clock: 1.2 s later the time label
		// reads the same.
		assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
		assertEquals(View.GONE, view(R.id.label_score).getVisibility());
		String time = text(R.id.label_time);
		play(1200);
		assertEquals(time, text(R.id.label_time));
	}

	@Test
	public void timerCountsSecondsButNotWhilePaused() throws Exception {
		start(NO_GAME, "animate_auto_moves=false");
		int first = seconds();
		play(1200);
		int running = seconds();
		// play(1200) covers more than a second of real time, so the clock must have advanced by at
		// least one.
		assertTrue(running >= first + 1);

		m_controller.pause();
		// 3.2 s pass while paused, without the looper. Had they counted, the label would read at
		// least running + 3 after play(600).
		Thread.sleep(3200);
		m_controller.resume();
		play(600);

		assertTrue(seconds() <= running + 2);
	}

	private int seconds() {
		return Integer.parseInt(text(R.id.label_time).substring("Time: ".length()));
	}

	@Test
	public void moveAndUndoPlayTheClick() throws Exception {
		final MediaPlayer[] player = new MediaPlayer[1];
		// The create listener catches the activity's MediaPlayer, so its state can be checked
		// after each action.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
		start(RUN_OF_TWO, "animate_auto_moves=false", "back_type=1");
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player[0]).getState());

		dragRunOfTwo();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());

		// Paused by hand, so the undo's click shows up as a new start.
		player[0].pause();
		view(R.id.button_back).performClick();
		play(10);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
	}
}
