/*
 * Hosts a Spider solitaire game. onCreate wires the layout's buttons, reads the card image size
 * and prepares a click sound, then init builds a Spider game from the stored preferences and the
 * screen metrics and deals it. A 500 ms update loop refreshes the time and score and starts a 5 ms
 * animation loop while the game plays an animation. Each loop stops itself by comparing its
 * runnable with the field that holds the current one. The activity is also the game's Preferences
 * store, where edit must come before any put call and commit ends the batch.
 */
package net.garvavex.spider;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import net.garvavex.solitaire.game.BaseGame;
import net.garvavex.solitaire.game.GameTime;
import net.garvavex.solitaire.game.Preferences;
import net.garvavex.solitaire.spider.Spider;

public class SpiderActivity extends Activity implements Preferences, View.OnClickListener {
	public static final String TAG = "Spider";
	
	private GameCanvas m_canvas;
	private ViewGroup m_menu;
	private TextView m_time, m_score;
	private ViewGroup m_statusBar;
	private AndroidCardHelper m_cardHelper;
	private UpdateRunnable m_updateRunnable;
	private AnimationRunnable m_animationRunnable;
	private boolean m_noHideMenu;
	private MediaPlayer m_soundPlayer; 
	private BaseGame m_game;
	private float m_density;
	private boolean m_portrait;
	private View m_rotateButton;
	private View m_backButton;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		m_canvas = (GameCanvas)findViewById(R.id.canvas);
		m_menu = (ViewGroup)findViewById(R.id.menu);
		m_time = (TextView)findViewById(R.id.label_time);
		m_score = (TextView)findViewById(R.id.label_score);
		m_statusBar = (ViewGroup)findViewById(R.id.status_bar);
		findViewById(R.id.button_menu).setOnClickListener(this);
		findViewById(R.id.button_refresh).setOnClickListener(this);
		m_rotateButton = findViewById(R.id.button_rotate);
		m_backButton = findViewById(R.id.button_back);		
		m_rotateButton.setOnClickListener(this);
		m_backButton.setOnClickListener(this);
		
		m_preferences = getSharedPreferences(getPackageName() + "_preferences",
        		MODE_PRIVATE);
		m_timeText = getResources().getString(R.string.time) + " ";
		m_scoreText = getResources().getString(R.string.score) + " ";
		
		m_cardHelper = new AndroidCardHelper();
		// On these devices the menu is kept visible: init and menuVisiblity never hide it.
		m_noHideMenu = Build.MODEL.contains("NOOK") ||
						System.getProperty("os.name").equals("qnx") ||
						Build.MODEL.contains("BlackBerry");
		
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only the image header is decoded, so the card size is read without allocating the
			// bitmap; if the asset cannot be opened, 73x97 is used instead.
			opts.inJustDecodeBounds = true;
			InputStream stream = getResources().getAssets().open("images/c2.png");
			BitmapFactory.decodeStream(stream, null, opts);
			stream.close();
			m_cardWidth = opts.outWidth;
			m_cardHeight = opts.outHeight;
		} catch (IOException ex) {
			m_cardWidth = 73;
			m_cardHeight = 97;
			ex.printStackTrace();
		}
		
		m_soundPlayer = new MediaPlayer();
		// A failure here is only printed and onCreate goes on; init hands this player to the card
		// helper only when use_sound is set.
		try {
			m_soundPlayer.setDataSource("/system/media/audio/ui/KeypressStandard.ogg");
			m_soundPlayer.setLooping(false);
			m_soundPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The saved session is reloaded unless save_session is false; it defaults to true.
		init(m_preferences.getBoolean("save_session", true));
	}
	
	/**
	 * Shows the time in whole seconds, so 65432 ms reads as 65. When the game is finished, the
	 * clock is paused, the menu is shown and the score is hidden. Clearing m_updateRunnable makes
	 * any queued UpdateRunnable stop at its next run, which ends the loop. Otherwise a new loop is
	 * posted only if no valid one exists, so calling update from init or from a running loop never
	 * starts a second one.
	 */
	private void update() {
		GameTime.updateNow();
		if (m_game != null) {
			m_game.checkFinished();
			m_time.setText(m_timeText + m_game.getTime() / 1000);
			m_score.setText(m_scoreText + m_game.getScore());
			if (m_game.isFinished()) {
				GameTime.pause();
				m_canvas.setClearCanvas(false);				
				m_menu.setVisibility(View.VISIBLE);
				m_score.setVisibility(View.GONE);
				updateStatusVisibility();
				m_updateRunnable = null;
				updateAnimation();
				return;
			} else
			if(m_game.isPlayingAnimation()) {
				updateAnimation();
			}
		}
		if (m_updateRunnable == null || !m_updateRunnable.isValid()) {
			m_updateRunnable = new UpdateRunnable(500 /* ms */);
			m_canvas.postDelayed(m_updateRunnable, 500 /* ms */);
		}
	}
	
	/**
	 * Validity is identity with the activity field, so replacing or nulling that field retires
	 * stale instances without removing them from the view's queue.
	 */
	private class UpdateRunnable implements Runnable {
		public boolean isValid() {
			return SpiderActivity.this.m_updateRunnable == this;
		}
		private final int m_delay;
		
		public UpdateRunnable(int delay) {
			 m_delay = delay;
		 }
		
		@Override
		public void run() {
			if (isValid()) {
				SpiderActivity.this.update();
				if (isValid()) {
					m_canvas.postDelayed(this, m_delay);
				}
			}
		}
	}

	private class AnimationRunnable implements Runnable {
		public boolean isValid() {
			return SpiderActivity.this.m_animationRunnable == this;
		}
		private final int m_delay;
		
		public AnimationRunnable(int delay) {
			 m_delay = delay;
		 }
		
		@Override
		public void run() {
			if (isValid()) {
				SpiderActivity.this.updateAnimation();
				if (isValid()) {
					m_canvas.postDelayed(this, m_delay);
				}
			}
		}
	}
	
	/**
	 * playAnimation returns true while frames remain. Each true result is drawn at once, and a 5
	 * ms loop is ensured. A false result asks for a cleared canvas and drops the runnable. m_game
	 * must already exist here.
	 */
	private void updateAnimation() {
		if (!m_game.isPlayingAnimation()) {
			m_animationRunnable = null;
		} else {
			if (m_game.playAnimation()) {
				m_canvas.doInvalidate();
				m_canvas.draw(null);
				if (m_animationRunnable == null || !m_animationRunnable.isValid()) {
					m_animationRunnable = new AnimationRunnable(5 /* ms */);
					m_canvas.postDelayed(m_animationRunnable, 5 /* ms */);
				}
			} else {
				m_canvas.setClearCanvas(true);
				m_animationRunnable = null;
			}
		}
	}

	/**
	 * putString and putInt write to the editor opened by edit; commit writes the batch and sets
	 * the editor back to null, so each batch needs its own edit call.
	 */
	private SharedPreferences m_preferences;
	private SharedPreferences.Editor m_editor;
	private boolean m_useTimer;
	private boolean m_animateAutoMoves;
	private int m_backType;
	private int m_difficultyLevel;
	private String m_scoreText;
	private String m_timeText;
	private int m_cardWidth;
	private int m_cardHeight;


	/**
	 * Rebuilds the whole game from the preferences and current screen size. back_type and
	 * difficulty_level are stored as strings and parsed here.
	 */
	private void init(boolean load) {
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_density = dm.density;
		m_portrait = dm.heightPixels > dm.widthPixels;
		m_useTimer = m_preferences.getBoolean("use_timer", true);
		m_animateAutoMoves = m_preferences.getBoolean("animate_auto_moves", true);
		m_backType = Integer.parseInt(m_preferences.getString("back_type", "0"));
		m_difficultyLevel = Integer.parseInt(m_preferences.getString("difficulty_level", "1"));
		boolean useSound = m_preferences.getBoolean("use_sound", true);
		boolean scale = m_preferences.getBoolean("scale", true);
		boolean autoRotate = m_preferences.getBoolean("auto_rotate", true);
		boolean saveScore = m_preferences.getBoolean("save_score", false);
		boolean fullScreen = m_preferences.getBoolean("full_screen", false);
		if (m_useTimer) {
			m_time.setVisibility(View.VISIBLE);
		} else {
			m_time.setVisibility(View.GONE);
		}
		m_score.setVisibility(View.VISIBLE);
		// Nulling both runnables retires any loops left from a previous game; update below starts
		// a fresh 500 ms loop.
		m_updateRunnable = null;
		m_animationRunnable = null;
		
		// screen height minus the space taken by the bars around the game area
		int h = dm.heightPixels - (int) ((fullScreen ? 32 : 52) * dm.density);
		// For example, at density 1.5 without full screen, 52 * 1.5 = 78 px is taken off, so an
		// 800 px tall screen gives h = 722.
		int w = dm.widthPixels;
		// The last argument is true when w / h is at most 1.6; for example, 480 / 722 is about
		// 0.66, which gives true.
		m_game = new Spider(
				this,
				m_cardWidth,
				m_cardHeight,
				w,
				h,
				!scale,
				m_animateAutoMoves,
				m_difficultyLevel,
				(float) w / h <= 1.6F);
		m_game.setSaveScore(saveScore);
		if (!m_noHideMenu) {
			m_menu.setVisibility(View.GONE);
		} else {
			m_menu.setVisibility(View.VISIBLE);
		}
		if (autoRotate) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			m_rotateButton.setVisibility(View.GONE);
		} else {
			// Locks to the current orientation only if the sensor was in control, so an
			// orientation chosen with the rotate button is kept.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				setRequestedOrientation(dm.widthPixels > dm.heightPixels ?
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			m_rotateButton.setVisibility(View.VISIBLE);
		}
		
		if (fullScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
		m_backButton.setVisibility(m_backType == 1 ? View.VISIBLE : View.GONE);
		// The helper is given the card width scaled to match the game.
		m_cardHelper.init(this, (int)(m_game.getScale() * m_cardWidth),
				false, useSound ? m_soundPlayer : null);
		GameTime.reset();
		// A finished game is not reloaded; deal(false) starts a new deal instead.
		load = load && !m_game.isFinished();
		m_game.deal(load);
		update();
		m_canvas.setGame(m_game);
		m_canvas.setClearCanvas(true);
		m_canvas.doInvalidate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Saving before init(true) lets the rebuilt game, sized for the new screen, restore the
		// current position.
		m_game.save();
		super.onConfigurationChanged(newConfig);
		init(true);
	}

	private void undoLastMove() {
		if (m_game != null) {
			m_game.undoLastMove();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With back_type 0, the back key undoes the last move instead of leaving the activity. The
		// menu key toggles the menu: a visible menu is hidden.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (m_backType != 0) {
				return super.onKeyDown(keyCode, event);
			}
			if (!m_game.isFinished())
				undoLastMove();
			return false;
		case KeyEvent.KEYCODE_MENU:
			if (!m_game.isFinished())
				menuVisiblity(m_menu.getVisibility() == View.VISIBLE);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The game clock only advances while the activity is in the foreground.
		GameTime.resume();
		m_canvas.doInvalidate();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		GameTime.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Saving here keeps the position even if the process is later ended.
		m_game.save();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_soundPlayer.release();
	}

	@Override
	public String getString(String key, String def) {
		return m_preferences.getString(key, def);
	}

	@Override
	public void putString(String key, String value) {
		m_editor.putString(key, value);
	}

	@Override
	public void putInt(String key, int value) {
		m_editor.putInt(key, value);
	}

	@Override
	public int getInt(String key, int def) {
		return m_preferences.getInt(key, def);
	}
	
	@Override
	public void commit() {
		m_editor.commit();
		m_editor = null;
	}

	@Override
	public void edit() {
		m_editor = m_preferences.edit();
	}
	
	@Override
	public void onClick(View v) {
		boolean stateChanged = false;
		// The menu button opens OptionsActivity; its result reaches onActivityResult, which saves
		// the game and rebuilds it. Refresh deals a new game and then hides the menu with the
		// slide animation.
		switch (v.getId()) {
		case R.id.button_menu:
			Intent settingsActivity = new Intent(getBaseContext(), OptionsActivity.class);
			startActivityForResult(settingsActivity, 0);
			if (!m_game.isFinished() && !m_noHideMenu) {
				m_menu.setVisibility(View.GONE);
			}
			updateStatusVisibility();
			return;
		case R.id.button_refresh:
			// The game is saved and then replaced by a new deal.
			m_game.save();
			init(false);
			stateChanged = true;
			break;
		case R.id.button_rotate:
			if (!m_game.isFinished()) {
				DisplayMetrics dm = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Flips the orientation: a square or wide screen becomes portrait, a tall one
				// becomes landscape.
				setRequestedOrientation(dm.widthPixels >= dm.heightPixels ?
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case R.id.button_back:
			if (!m_game.isFinished())
				undoLastMove();
			break;
		}
		m_canvas.doInvalidate();
		if (stateChanged) {
			menuVisiblity(true);
		}
	}
	/**
	 * hide chooses between sliding the menu out and sliding it in. When hiding, the status bar
	 * padding is updated 250 ms later rather than at once.
	 */
	private void menuVisiblity(boolean hide) {
		if (m_noHideMenu) {
			m_menu.setVisibility(View.VISIBLE);
			updateStatusVisibility();
		} else {
			Animation a = AnimationUtils.loadAnimation(this, hide ?
					R.anim.slide_out_bottom : R.anim.slide_in_bottom);
			m_menu.startAnimation(a);
			m_menu.setVisibility(hide ? View.GONE : View.VISIBLE);
			if (hide) {
				m_menu.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateStatusVisibility();
					}
				}, 250);
			} else {
				updateStatusVisibility();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Saving and then init(true) applies any changed options while keeping the current
		// position.
		m_game.save();
		init(true);
	}
	
	/**
	 * Adds 41 dp of bottom padding only in portrait with the menu, rotate and back buttons all
	 * visible, otherwise 5 dp; at density 2 this is 82 px versus 10 px.
	 */
	private void updateStatusVisibility() {
		if (m_portrait && m_menu.getVisibility() == View.VISIBLE &&
			m_rotateButton.getVisibility() == View.VISIBLE && 
			m_backButton.getVisibility() == View.VISIBLE) {
			m_statusBar.setPadding(0, 0, 0, (int)(m_density * 41.0f));
		} else {
			m_statusBar.setPadding(0, 0, 0, (int)(m_density * 5.0f));
		}
		
	}
}
