/*
 * Checks Collision.NoDivTriTriIsect against one right triangle in z = 0. The other triangles cross
 * its plane, lie wholly to one side of it, touch its face at a vertex, or lie in the same plane.
 */
package com.evlebex.lakelegendsfree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollisionTest {

	// a right triangle in the plane z = 0
	private static final float[] V0 = {0, 0, 0}, V1 = {2, 0, 0}, V2 = {0, 2, 0};

	private static boolean meets(float[] u0, float[] u1, float[] u2) {
		return Collision.NoDivTriTriIsect(V0, V1, V2, u0, u1, u2);
	}

	@Test
	public void trianglesOnCrossingPlanesMeetOnlyWhereTheirSpansOverlap() {
		// The vertical triangle at x 0.5 spans y 0.2 to 1 on the line where the planes cross,
		// inside V's span of 0 to 1.5 there. Moved to y 3 to 4, it misses.
		assertTrue(meets(new float[] {0.5f, 0.2f, -1}, new float[] {0.5f, 0.2f, 1}, new float[] {0.5f, 1, 0}));
		assertFalse(meets(new float[] {0.5f, 3, -1}, new float[] {0.5f, 3, 1}, new float[] {0.5f, 4, 0}));
	}

	@Test
	public void triangleOnOneSideOfThePlaneMisses() {
		assertFalse(meets(new float[] {0, 0, 1}, new float[] {2, 0, 1}, new float[] {0, 2, 1}));
	}

	@Test
	public void vertexTouchingTheFaceMeets() {
		// The first vertex lies exactly on the plane, so its distance snaps to zero and the
		// triangle is not counted as lying to one side.
		assertTrue(meets(new float[] {0.5f, 0.5f, 0}, new float[] {1, 0.5f, 1}, new float[] {0.5f, 1, 1}));
	}

	@Test
	public void coplanarTrianglesMeetByCrossingEdgesOrContainment() {
		// The first triangle crosses V's edges. The second lies wholly inside V, so only the
		// containment test finds it. The third lies apart from V.
		assertTrue(meets(new float[] {0.5f, -1, 0}, new float[] {1.5f, -1, 0}, new float[] {1, 1, 0}));
		assertTrue(meets(new float[] {0.2f, 0.2f, 0}, new float[] {0.6f, 0.2f, 0}, new float[] {0.2f, 0.6f, 0}));
		assertFalse(meets(new float[] {3, 3, 0}, new float[] {4, 3, 0}, new float[] {3, 4, 0}));
	}
}
