package net.garvavex.monoHelper;

/**
 * Rectangle as the .NET value type of the same name: the right and bottom edges lie outside it.
 */
public final class Rectangle {

	public static final Rectangle Empty = new Rectangle(0, 0, 0, 0);

	public final int X;
	public final int Y;
	public final int Width;
	public final int Height;

	public Rectangle(int x, int y, int width, int height) {
		X = x;
		Y = y;
		Width = width;
		Height = height;
	}

	public boolean contains(int x, int y) {
		// Half-open on each axis: x = 10 with width 73 covers 10 to 82, and 83 is outside.
		return (x >= X) && (x < X + Width) && (y >= Y) && (y < Y + Height);
	}

	public boolean intersectsWith(Rectangle rect) {
		// Strict comparisons, so rectangles that only share an edge do not intersect.
		return (rect.X < X + Width) && (X < rect.X + rect.Width) && (rect.Y < Y + Height)
				&& (Y < rect.Y + rect.Height);
	}
}
