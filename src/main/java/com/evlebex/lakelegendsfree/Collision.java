package com.evlebex.lakelegendsfree;

/**
 * Triangle/triangle intersection without divisions (Moeller 1997). Each array is an x, y, z
 * point; coplanar triangles are tested in the plane they share.
 */
public class Collision {

	private static final float EPSILON = 0.000001f;

	// scratch of NoDivTriTriIsect, so calls must not run at the same time
	private static float[] E1 = new float[3], E2 = new float[3], N1 = new float[3], N2 = new float[3], D = new float[3];
	private static float[] iv = new float[5], iu = new float[5];

	private static void sub(float[] a, float[] b, float[] out) {
		out[0] = a[0] - b[0];
		out[1] = a[1] - b[1];
		out[2] = a[2] - b[2];
	}

	private static void cross(float[] a, float[] b, float[] out) {
		out[0] = a[1] * b[2] - a[2] * b[1];
		out[1] = a[2] * b[0] - a[0] * b[2];
		out[2] = a[0] * b[1] - a[1] * b[0];
	}

	private static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	/**
	 * The plane of the triangle as n.x + d = 0: fills n and returns d.
	 */
	private static float plane(float[] p0, float[] p1, float[] p2, float[] n) {
		sub(p1, p0, E1);
		sub(p2, p0, E2);
		cross(E1, E2, n);
		return -dot(n, p0);
	}

	/**
	 * Signed distance of p from the plane n.x + d = 0, zero when within EPSILON.
	 */
	private static float dist(float[] n, float d, float[] p) {
		float r = dot(n, p) + d;
		return Math.abs(r) < EPSILON ? 0.0f : r;
	}

	/**
	 * Fills out with a, b, c, x0, x1 of the triangle's interval on the line where the planes meet,
	 * scaled so that no division is needed. False when the triangle lies in the other's plane.
	 */
	private static boolean intervals(float vv0, float vv1, float vv2, float d0, float d1, float d2, float d0d1, float d0d2, float[] out) {
		if (d0d1 > 0.0f) {
			// d0 and d1 on one side, d2 on the other
			fill(out, vv2, (vv0 - vv2) * d2, (vv1 - vv2) * d2, d2 - d0, d2 - d1);
		} else if (d0d2 > 0.0f) {
			fill(out, vv1, (vv0 - vv1) * d1, (vv2 - vv1) * d1, d1 - d0, d1 - d2);
		} else if (d1 * d2 > 0.0f || d0 != 0.0f) {
			fill(out, vv0, (vv1 - vv0) * d0, (vv2 - vv0) * d0, d0 - d1, d0 - d2);
		} else if (d1 != 0.0f) {
			fill(out, vv1, (vv0 - vv1) * d1, (vv2 - vv1) * d1, d1 - d0, d1 - d2);
		} else if (d2 != 0.0f) {
			fill(out, vv2, (vv0 - vv2) * d2, (vv1 - vv2) * d2, d2 - d0, d2 - d1);
		} else {
			return false;
		}
		return true;
	}

	private static void fill(float[] out, float a, float b, float c, float x0, float x1) {
		out[0] = a;
		out[1] = b;
		out[2] = c;
		out[3] = x0;
		out[4] = x1;
	}

	public static boolean NoDivTriTriIsect(float[] V0, float[] V1, float[] V2, float[] U0, float[] U1, float[] U2) {
		// plane of V; U wholly on one side of it misses
		float d1 = plane(V0, V1, V2, N1);
		float du0 = dist(N1, d1, U0), du1 = dist(N1, d1, U1), du2 = dist(N1, d1, U2);
		float du0du1 = du0 * du1, du0du2 = du0 * du2;
		if (du0du1 > 0.0f && du0du2 > 0.0f) return false;

		// plane of U; V wholly on one side of it misses
		float d2 = plane(U0, U1, U2, N2);
		float dv0 = dist(N2, d2, V0), dv1 = dist(N2, d2, V1), dv2 = dist(N2, d2, V2);
		float dv0dv1 = dv0 * dv1, dv0dv2 = dv0 * dv2;
		if (dv0dv1 > 0.0f && dv0dv2 > 0.0f) return false;

		// the line where the planes meet, projected on its largest axis
		cross(N1, N2, D);
		int index = 0;
		float max = Math.abs(D[0]);
		if (Math.abs(D[1]) > max) { max = Math.abs(D[1]); index = 1; }
		if (Math.abs(D[2]) > max) index = 2;

		if (!intervals(V0[index], V1[index], V2[index], dv0, dv1, dv2, dv0dv1, dv0dv2, iv)) {
			return coplanarTriTri(N1, V0, V1, V2, U0, U1, U2);
		}
		intervals(U0[index], U1[index], U2[index], du0, du1, du2, du0du1, du0du2, iu);

		float xx = iv[3] * iv[4], yy = iu[3] * iu[4], xxyy = xx * yy;
		float tmp = iv[0] * xxyy;
		float a0 = tmp + iv[1] * iv[4] * yy, a1 = tmp + iv[2] * iv[3] * yy;
		tmp = iu[0] * xxyy;
		float b0 = tmp + iu[1] * xx * iu[4], b1 = tmp + iu[2] * xx * iu[3];
		if (a0 > a1) { tmp = a0; a0 = a1; a1 = tmp; }
		if (b0 > b1) { tmp = b0; b0 = b1; b1 = tmp; }
		return !(a1 < b0 || b1 < a0);
	}

	/**
	 * Both triangles in one plane: projected on the axis plane where they are largest, they meet
	 * when an edge crosses an edge or one holds the other.
	 */
	private static boolean coplanarTriTri(float[] n, float[] V0, float[] V1, float[] V2, float[] U0, float[] U1, float[] U2) {
		float a0 = Math.abs(n[0]), a1 = Math.abs(n[1]), a2 = Math.abs(n[2]);
		int i0, i1;
		if (a0 > a1) {
			if (a0 > a2) { i0 = 1; i1 = 2; }
			else { i0 = 0; i1 = 1; }
		} else {
			if (a2 > a1) { i0 = 0; i1 = 1; }
			else { i0 = 0; i1 = 2; }
		}

		if (edgeAgainstTriEdges(V0, V1, U0, U1, U2, i0, i1)) return true;
		if (edgeAgainstTriEdges(V1, V2, U0, U1, U2, i0, i1)) return true;
		if (edgeAgainstTriEdges(V2, V0, U0, U1, U2, i0, i1)) return true;

		return pointInTri(V0, U0, U1, U2, i0, i1) || pointInTri(U0, V0, V1, V2, i0, i1);
	}

	private static boolean edgeAgainstTriEdges(float[] V0, float[] V1, float[] U0, float[] U1, float[] U2, int i0, int i1) {
		float ax = V1[i0] - V0[i0];
		float ay = V1[i1] - V0[i1];
		return edgeEdge(ax, ay, V0, U0, U1, i0, i1) || edgeEdge(ax, ay, V0, U1, U2, i0, i1) || edgeEdge(ax, ay, V0, U2, U0, i0, i1);
	}

	/**
	 * Does the edge from V0 along (ax, ay) cross the edge U0-U1?
	 */
	private static boolean edgeEdge(float ax, float ay, float[] V0, float[] U0, float[] U1, int i0, int i1) {
		float bx = U0[i0] - U1[i0];
		float by = U0[i1] - U1[i1];
		float cx = V0[i0] - U0[i0];
		float cy = V0[i1] - U0[i1];
		float f = ay * bx - ax * by;
		float d = by * cx - bx * cy;
		if ((f > 0 && d >= 0 && d <= f) || (f < 0 && d <= 0 && d >= f)) {
			float e = ax * cy - ay * cx;
			if (f > 0) return e >= 0 && e <= f;
			return e <= 0 && e >= f;
		}
		return false;
	}

	/**
	 * Is P on the same side of all three edges of U0, U1, U2?
	 */
	private static boolean pointInTri(float[] P, float[] U0, float[] U1, float[] U2, int i0, int i1) {
		float d0 = side(P, U0, U1, i0, i1);
		float d1 = side(P, U1, U2, i0, i1);
		float d2 = side(P, U2, U0, i0, i1);
		return d0 * d1 > 0.0f && d0 * d2 > 0.0f;
	}

	private static float side(float[] P, float[] A, float[] B, int i0, int i1) {
		float a = B[i1] - A[i1];
		float b = -(B[i0] - A[i0]);
		float c = -a * A[i0] - b * A[i1];
		return a * P[i0] + b * P[i1] + c;
	}
}
