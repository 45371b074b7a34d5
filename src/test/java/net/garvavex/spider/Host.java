package net.garvavex.spider;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part under Robolectric: the device's system click sound that SpiderActivity plays.
 */
public final class Host {

	public static final String SYSTEM_CLICK = "/system/media/audio/ui/KeypressStandard.ogg";

	private Host() {
	}

	public static void registerSystemSound() {
		// Without media info for this path, ShadowMediaPlayer cannot prepare the file; 50 ms long,
		// with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SYSTEM_CLICK),
				new ShadowMediaPlayer.MediaInfo(50, 0));
	}
}
