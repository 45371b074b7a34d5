/*
 * Draws a BaseGame through an off-screen RGB_565 bitmap and forwards touches to the game. The
 * bitmap is re-rendered only when marked dirty and is copied to the screen on every draw.
 * onSizeChanged creates the bitmap, so draw does nothing before the first layout. When the game's
 * onTouch reports a change, the view plays the game's animation on release or cancel, then calls
 * doInvalidate to force a re-render.
 */
package net.garvavex.spider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.garvavex.solitaire.game.BaseGame;

public class GameCanvas extends View {

	public GameCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClearCanvas(boolean clearCanvas) {
		m_clearCanvas = clearCanvas;
	}
	
	public void setGame(BaseGame game) {
		m_game = game;
	}
	
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (m_drawingCache != null)
			m_drawingCache.recycle();
		// The cache always matches the current view size; the old one is recycled, and the new one
		// needs a full re-render.
		m_drawingCache = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);		
		m_dirty = true;
	}
	

	@Override public void draw(Canvas canvas) {
		if (m_drawingCache == null)
			return;
		
		if (m_dirty) {
			Canvas c = new Canvas(m_drawingCache);
			// When clearing is enabled, the game draws over a solid fill instead of over the
			// previous frame.
			if (m_clearCanvas)
				c.drawColor(0xff008000);

			if ( m_game != null )
				m_game.draw(c);
			m_dirty = false;
		}
		
		if ( canvas != null )
			canvas.drawBitmap(m_drawingCache, 0, 0, new Paint());
	}

	/**
	 * Setting dirty before invalidating makes the next draw re-render the game; invalidate alone
	 * would only recopy the stale cache.
	 */
	public void doInvalidate() {
		m_dirty = true;
		super.invalidate();
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) {
		if (m_game != null) {
			
			boolean doubleTap = false;
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				long t = System.currentTimeMillis();
				// Two ACTION_DOWN events within 1000 ms make a double tap. Resetting m_lastDown to
				// 0 makes a third quick tap start a new pair, so downs at 5000, 5600 and 6200 give
				// single, double, single.
				if ( t - m_lastDown <= 1000 ) {
					doubleTap = true;
					m_lastDown = 0;
				} else {
					m_lastDown = t;
				}
			}
			
			if (m_game.onTouch((int) event.getX(), (int) event.getY(),
					event.getAction() == MotionEvent.ACTION_DOWN,
					event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP, doubleTap)) { 
				if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
					m_game.playAnimation();
				
				doInvalidate();
			}
		}
		// Returning true even without a game keeps the view receiving the rest of each gesture.
		return true;
	}

	private BaseGame m_game;
	private Bitmap m_drawingCache;
	private boolean m_dirty;
	private boolean m_clearCanvas = true;
	private long m_lastDown;
}
