/*
 * Checks that a rectangle holds its left and top edges but not its right and bottom ones, both for
 * points and for overlaps.
 */
package net.garvavex.monoHelper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectangleTest {

	@Test
	public void rightAndBottomEdgesLieOutside() {
		// Spans x 10 to 82 and y 20 to 116, so 83 and 117 lie just outside.
		Rectangle rect = new Rectangle(10, 20, 73, 97);

		assertTrue(rect.contains(10, 20));
		assertTrue(rect.contains(82, 116));
		assertFalse(rect.contains(83, 50));
		assertFalse(rect.contains(50, 117));
		assertFalse(rect.contains(9, 50));

		assertTrue(rect.intersectsWith(new Rectangle(82, 116, 10, 10)));
		assertFalse(rect.intersectsWith(new Rectangle(83, 20, 10, 10)));
		assertFalse(rect.intersectsWith(new Rectangle(10, 117, 10, 10)));
		assertTrue(rect.intersectsWith(new Rectangle(0, 0, 200, 200)));
	}
}
