/*
 * Gives the current wall-clock time in milliseconds, which GameTime measures from.
 */
package net.garvavex.monoHelper;

public final class Environment {

	public static long TickCount(){
		return System.currentTimeMillis();
	}
}
