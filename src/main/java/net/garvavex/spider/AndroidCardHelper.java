/*
 * Loads card images from the app's assets, scales each one to a requested width on a white face
 * with a rounded black border, and caches the results by card id for drawing onto an Android
 * Canvas. init must run before drawCard. init stores the context and width that drawCard later
 * reuses to rebuild a recycled bitmap, and it reads the card size from the loaded images. Each
 * cache entry keeps its asset path beside the bitmap so a lost bitmap can be reloaded. The
 * constructor records itself in the inherited Instance field, and playSound starts the MediaPlayer
 * supplied by the last init.
 */
package net.garvavex.spider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;

import net.garvavex.solitaire.game.CardHelper;

public class AndroidCardHelper extends CardHelper {
	/**
	 * Both sizes stay 0 until init has loaded the bitmap under id 194; after that the width equals
	 * the target width passed to init.
	 */
	public int getCardWidth() {
		return m_cardWidth;
	}

	public int getCardHeight() {
		return m_cardHeight;
	}

	public AndroidCardHelper() {
		Instance = this;
	}

	/**
	 * Does nothing until init has received a non-null MediaPlayer.
	 */
	@Override public void playSound() {
		if ( m_soundPlayer != null )
			m_soundPlayer.start();
	}

	@Override
	public void drawCard(int id, Object canvas, int x, int y) {
		Pair<Bitmap,String> p = m_cards.get(id);
		// An id that init never loaded has no entry, so the call logs an error and draws nothing.
		if ( p == null ) {
			Log.e("Spider", "Asked to draw invalid card " + id);
			return;
		}

		Bitmap b = p.first;
		// A cached bitmap that was recycled or is empty is rebuilt from its stored asset path,
		// using the context and width from the last init. loadBitmap also replaces the cache
		// entry, so the rebuild happens once per lost bitmap.
		if ( b == null || b.isRecycled() || b.getWidth() == 0 ) {
			Log.d("Spider", "Recrating bitmap for card " + id);
			b = loadBitmap(id, m_context, p.second, m_targetWidth); 
		}
		
		((Canvas)canvas).drawBitmap(b, x, y, s_bitmapPaint);
	}

	public void init(Context context, int targetWidth, boolean useHd, MediaPlayer soundPlayer ) {
		m_soundPlayer = soundPlayer;
		m_context = context;
		
		// The sound player and context are replaced on every call, but the images reload only when
		// the width or the HD flag differs from the previous call.
		if ( m_targetWidth == targetWidth && m_useHd == useHd )
			return;

		final long msec = System.currentTimeMillis();
		m_useHd = useHd;
		m_targetWidth = targetWidth;

		// Clearing first drops the entries sized for the previous width, so every card below is
		// loaded afresh at the new size.
		m_cards.clear();
		String path = "images/";

		// Each card id is paired with its asset file here; drawCard looks cards up by these same
		// ids.
		loadBitmap(194, context, path + "c2.png", targetWidth);
		loadBitmap(195, context, path + "c3.png", targetWidth);
		loadBitmap(196, context, path + "c4.png", targetWidth);
		loadBitmap(197, context, path + "c5.png", targetWidth);
		loadBitmap(198, context, path + "c6.png", targetWidth);
		loadBitmap(199, context, path + "c7.png", targetWidth);
		loadBitmap(200, context, path + "c8.png", targetWidth);
		loadBitmap(201, context, path + "c9.png", targetWidth);
		loadBitmap(202, context, path + "ct.png", targetWidth);
		loadBitmap(193, context, path + "ca.png", targetWidth);
		loadBitmap(203, context, path + "cj.png", targetWidth);
		loadBitmap(205, context, path + "ck.png", targetWidth);
		loadBitmap(204, context, path + "cq.png", targetWidth);

		loadBitmap(210, context, path + "d2.png", targetWidth);
		loadBitmap(211, context, path + "d3.png", targetWidth);
		loadBitmap(212, context, path + "d4.png", targetWidth);
		loadBitmap(213, context, path + "d5.png", targetWidth);
		loadBitmap(214, context, path + "d6.png", targetWidth);
		loadBitmap(215, context, path + "d7.png", targetWidth);
		loadBitmap(216, context, path + "d8.png", targetWidth);
		loadBitmap(217, context, path + "d9.png", targetWidth);
		loadBitmap(218, context, path + "dt.png", targetWidth);
		loadBitmap(209, context, path + "da.png", targetWidth);
		loadBitmap(219, context, path + "dj.png", targetWidth);
		loadBitmap(221, context, path + "dk.png", targetWidth);
		loadBitmap(220, context, path + "dq.png", targetWidth);

		loadBitmap(226, context, path + "h2.png", targetWidth);
		loadBitmap(227, context, path + "h3.png", targetWidth);
		loadBitmap(228, context, path + "h4.png", targetWidth);
		loadBitmap(229, context, path + "h5.png", targetWidth);
		loadBitmap(230, context, path + "h6.png", targetWidth);
		loadBitmap(231, context, path + "h7.png", targetWidth);
		loadBitmap(232, context, path + "h8.png", targetWidth);
		loadBitmap(233, context, path + "h9.png", targetWidth);
		loadBitmap(234, context, path + "ht.png", targetWidth);
		loadBitmap(225, context, path + "ha.png", targetWidth);
		loadBitmap(235, context, path + "hj.png", targetWidth);
		loadBitmap(237, context, path + "hk.png", targetWidth);
		loadBitmap(236, context, path + "hq.png", targetWidth);

		loadBitmap(242, context, path + "s2.png", targetWidth);
		loadBitmap(243, context, path + "s3.png", targetWidth);
		loadBitmap(244, context, path + "s4.png", targetWidth);
		loadBitmap(245, context, path + "s5.png", targetWidth);
		loadBitmap(246, context, path + "s6.png", targetWidth);
		loadBitmap(247, context, path + "s7.png", targetWidth);
		loadBitmap(248, context, path + "s8.png", targetWidth);
		loadBitmap(249, context, path + "s9.png", targetWidth);
		loadBitmap(250, context, path + "st.png", targetWidth);
		loadBitmap(241, context, path + "sa.png", targetWidth);
		loadBitmap(251, context, path + "sj.png", targetWidth);
		loadBitmap(253, context, path + "sk.png", targetWidth);
		loadBitmap(252, context, path + "sq.png", targetWidth);

		// The card back is stored under the inherited BACK_BEACH id.
		loadBitmap(BACK_BEACH, context, path + "back_spider.png", targetWidth);
		Log.d("Solitaire", "All finished in " + (System.currentTimeMillis()-msec));
		// Card dimensions come from the bitmap stored under id 194. Every card shares the target
		// width, and this one's height follows its image's aspect ratio.
		Bitmap c2 = m_cards.get(194).first; 
		m_cardHeight = c2.getHeight();
		m_cardWidth = c2.getWidth();
	}

	/**
	 * Passes false for the last flag.
	 */
	public Bitmap loadBitmap(int card, Context context, String path, int targetWidth) {
		return loadBitmap(card, context, path, targetWidth, false);
	}
	
	/**
	 * loadBitmap pre-scales every bitmap, so drawCard copies them unscaled with filtering,
	 * dithering and anti-aliasing turned off.
	 */
	private static final Paint s_bitmapPaint;
	static {
		s_bitmapPaint = new Paint();
		s_bitmapPaint.setFilterBitmap(false);
		s_bitmapPaint.setDither(false);
		s_bitmapPaint.setAntiAlias(false);
	}

	/**
	 * Decodes the asset at path and renders it into a new bitmap of the target width. The result
	 * and the path are stored in m_cards under card, replacing any earlier entry. If the asset
	 * cannot be opened, it returns null and leaves the cache untouched.
	 */
	public Bitmap loadBitmap(int card, Context context, String path, int targetWidth, boolean special) {
		Bitmap img;
		try {
			InputStream stream = context.getResources().getAssets().open(path);
			img = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		final int width = targetWidth;
		// Height keeps the source aspect ratio using integer division: a 500x726 image at
		// targetWidth 146 gives 146*726/500 = 211.
		final int height = targetWidth * img.getHeight() / img.getWidth();
		// Ids for which isCard returns true use the 16-bit ARGB_4444 format; all others use 32-bit
		// ARGB_8888.
		Bitmap b = Bitmap.createBitmap(width, height, isCard(card) ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Unless isNoBorderTransparent(card) is true, the bitmap is cleared and given a black
		// rounded rectangle with a white one inset by r on top. The image drawn afterwards then
		// sits on this bordered white face.
		if (!isNoBorderTransparent(card)) {
			Paint paint = new Paint(); 
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setStyle(Paint.Style.FILL);
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// r scales the border with the width. At width 146, r is 2, so the black corner radius
			// is 6 and the white face is inset 2 px with a radius of 4.5.
			float r = width / 73.0f;

			paint.setColor(Color.BLACK);
			c.drawRoundRect(new RectF(0, 0 , width, height), 3*r, 3*r, paint);
			paint.setColor(Color.WHITE);
			c.drawRoundRect(new RectF(r, r, width-r, height-r), 2.25f*r, 2.25f*r, paint);
		}

		Paint p = new Paint();
		p.setFilterBitmap(true);
		p.setDither(true);
		// A null source rect stretches the whole decoded image over the full destination bitmap.
		c.drawBitmap(img, null, new Rect(0, 0, width, height), p);
		m_cards.put(card, new Pair<Bitmap,String>(b, path));
		
		return b;
	}

	/**
	 * Immutable holder that pairs a cached bitmap with the asset path it was loaded from.
	 */
	private class Pair<T, K> {
		public Pair(T first, K second) {
			this.first = first;
			this.second = second;
		}

		public final T first;
		public final K second;
	}

	/**
	 * Keyed by card id.
	 */
	private final SparseArray<Pair<Bitmap,String>> m_cards = new SparseArray<Pair<Bitmap,String>>();
	private MediaPlayer m_soundPlayer;
	private boolean m_useHd;
	/**
	 * Starts at 0, so the first init with a nonzero width always loads the images.
	 */
	private int m_targetWidth;
	private int m_cardWidth;
	private int m_cardHeight;
	
	private Context m_context;
}
