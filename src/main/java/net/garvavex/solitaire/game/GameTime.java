/*
 * Keeps a game clock in milliseconds since the class loaded, minus time spent paused. Now changes
 * only in updateNow, reset and resume, so it must be refreshed before it is read. pause marks the
 * start once, and resume adds the paused span to the shift.
 */
package net.garvavex.solitaire.game;

import net.garvavex.monoHelper.Environment;

public final class GameTime {

	private static final long s_startTime = Environment.TickCount();
	private static long s_pauseStart = 0;
	private static long s_pauseShift = 0;

	public static long Now = 0;
	public static final long MaxValue = Long.MAX_VALUE;

	private GameTime(){
		
	}
	
	public static void updateNow(){
		Now = Environment.TickCount() - s_startTime - s_pauseShift;
	}

	public static void reset(){
		s_pauseStart = 0;
		s_pauseShift = 0;
		updateNow();
	}
	
	public static void pause(){
		if (s_pauseStart == 0){
			s_pauseStart = Environment.TickCount();
		}
	}
	
	public static void resume(){
		if (s_pauseStart != 0){
			s_pauseShift += (Environment.TickCount() - s_pauseStart);
			s_pauseStart = 0;
		}
		updateNow();
	}
	
}
