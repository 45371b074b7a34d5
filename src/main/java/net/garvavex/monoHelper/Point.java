package net.garvavex.monoHelper;

/**
 * Mutable point, as the .NET value type of the same name.
 */
public class Point {

	/**
	 * Fields are public and mutable, so whoever holds this instance sees any change made to X or
	 * Y.
	 */
	public int X;
	public int Y;

	public Point(int x, int y) {
		X = x;
		Y = y;
	}
}
