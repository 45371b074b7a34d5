/*
 * Abstract base for a solitaire game: subclasses supply the rules, scoring, drawing, touch
 * handling and saving, and the base keeps the elapsed-time clock. deal restarts that clock from
 * GameTime.Now, so GameTime.updateNow must have run for the time to be current. The move callbacks
 * and undo throw unless a subclass overrides them.
 */
package net.garvavex.solitaire.game;

import net.garvavex.monoHelper.Rectangle;
import net.garvavex.solitaire.game.actions.moves.BaseCardsMove;

public abstract class BaseGame {

	protected long m_gameStart;
	protected int m_timeShift;
	protected float m_scale;
	
	/**
	 * Milliseconds since the last deal plus the shift; right after deal, Now equals m_gameStart,
	 * so this returns 1000.
	 */
	public int getTime(){
		return (int)(GameTime.Now - m_gameStart) + m_timeShift;
	}

	public float getScale() {
		return m_scale;
	}
	
	public abstract void setScoreMode(int newValue);
	public abstract int getScoreMode();
	public abstract int getScore();

	public abstract void setTimerMode(boolean newValue);
	public abstract boolean getTimerMode();

	public abstract boolean isFinished();

	public abstract void setSaveScore(boolean value);

	public abstract Rectangle getDragRectangle();

	public abstract Rectangle draw(Object canvas);

	public abstract boolean playAnimation();

	public abstract boolean isPlayingAnimation();

	public abstract boolean onTouch(int x, int y, boolean down, boolean up, boolean twice);

	public abstract void checkFinished();

	public abstract void save();

	public void deal(boolean isStackSelectionInterest) {
		m_gameStart = GameTime.Now;
		m_timeShift = 1000;
	}

	public void onCardsMoveDone(BaseCardsMove move) {
		throw new UnsupportedOperationException("onCardsMoveDone is not implemented for " + getClass());
	}

	public void onCardsMoveUndone(BaseCardsMove move) {
		throw new UnsupportedOperationException("onCardsMoveUndone is not implemented for " + getClass());
	}

	public void undoLastMove(){
		throw new UnsupportedOperationException("undoLastMove is not supported");
	}
}
