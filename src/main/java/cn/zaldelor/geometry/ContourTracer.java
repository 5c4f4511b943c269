package cn.zaldelor.geometry;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Traces the outline of the opaque pixels of an image.
 */
public final class ContourTracer {
	/** Pixels with an alpha of at least this are opaque. */
	private static final int ALPHA_THRESHOLD = 128;
	/** Douglas-Peucker tolerance in pixels. */
	private static final float TOLERANCE = 1f;
	// Directions east, south, west, north (y grows downward).
	private static final int[] DX = { 1, 0, -1, 0 };
	private static final int[] DY = { 0, 1, 0, -1 };

	private ContourTracer() {
	}

	/**
	 * Returns the closed outer contour of the largest 4-connected group of opaque pixels, in pixel
	 * corner coordinates (y down), simplified and without a repeated closing point. Pixels are
	 * RGBA8888 ints, row-major, alpha in the low byte.
	 */
	public static Array<Vector2> trace(int[] pixels, int w, int h) {
		// Label the 4-connected groups and keep the largest.
		int[] label = new int[w * h];
		// Each pixel enters the queue at most once, so w * h slots suffice. Label 0 means
		// transparent or not yet visited.
		int[] queue = new int[w * h];
		int best = 0, bestSize = 0, bestStart = -1, groups = 0;
		for (int start = 0; start < w * h; start++) {
			// Alpha is the low byte: 127 is transparent, 128 is opaque.
			if (label[start] != 0 || (pixels[start] & 0xff) < ALPHA_THRESHOLD) {
				continue;
			}
			label[start] = ++groups;
			int head = 0, tail = 0;
			queue[tail++] = start;
			while (head < tail) {
				int p = queue[head++];
				int x = p % w, y = p / w;
				for (int d = 0; d < 4; d++) {
					int nx = x + DX[d], ny = y + DY[d];
					if (nx >= 0 && ny >= 0 && nx < w && ny < h) {
						int n = ny * w + nx;
						if (label[n] == 0 && (pixels[n] & 0xff) >= ALPHA_THRESHOLD) {
							label[n] = groups;
							queue[tail++] = n;
						}
					}
				}
			}
			// Strictly larger, so on a tie the group found first in row-major order wins.
			if (tail > bestSize) {
				best = groups;
				bestSize = tail;
				bestStart = start;
			}
		}
		// Also thrown when w or h is 0.
		if (bestStart < 0) {
			throw new IllegalArgumentException("no opaque pixels");
		}

		// Walk the pixel edges with the group on the right, from the top-left corner of its first
		// pixel, keeping the corners where the walk turns.
		int x0 = bestStart % w, y0 = bestStart / w;
		// bestStart is the group's first pixel in row-major order, so its top-left corner lies on
		// the outer boundary.
		Array<Vector2> corners = new Array<Vector2>();
		corners.add(new Vector2(x0, y0));
		// Heading east (d 0) along that pixel's top edge, the group lies on the right, below the
		// edge.
		int cx = x0, cy = y0, d = 0;
		do {
			cx += DX[d];
			cy += DY[d];
			int nd;
			// With no group pixel ahead on the right, turn right so the edge stays followed.
			if (!inside(label, w, h, best, cx + aheadRightX(d), cy + aheadRightY(d))) {
				nd = (d + 1) % 4;
			} else if (inside(label, w, h, best, cx + aheadRightX(d) + DY[d], cy + aheadRightY(d) - DX[d])) {
				// The pixel ahead on the left is in the group, so turn left to keep the group on
				// the right.
				nd = (d + 3) % 4;
			} else {
				nd = d;
			}
			// The start corner is already the first entry, so it is not added again when the walk
			// closes.
			if (nd != d && (cx != x0 || cy != y0)) {
				corners.add(new Vector2(cx, cy));
			}
			d = nd;
		} while (cx != x0 || cy != y0);

		Array<Vector2> result = simplify(corners);
		// Simplifying can shrink the ring below a polygon; in that case the raw corners are
		// returned.
		return result.size >= 3 ? result : corners;
	}

	// The pixel ahead of corner (cx, cy) on the right of direction d is (cx + these, cy + these);
	// the one ahead on the left is one step further to the left.
	private static int aheadRightX(int d) {
		// e.g. heading west (d 2) from corner (5, 3), the pixel ahead on the right is (4, 2).
		return d == 0 || d == 3 ? 0 : -1;
	}

	private static int aheadRightY(int d) {
		return d == 0 || d == 1 ? 0 : -1;
	}

	private static boolean inside(int[] label, int w, int h, int group, int x, int y) {
		return x >= 0 && y >= 0 && x < w && y < h && label[y * w + x] == group;
	}

	/** Douglas-Peucker on the closed ring, then drops collinear neighbours. */
	private static Array<Vector2> simplify(Array<Vector2> ring) {
		int n = ring.size;
		boolean[] keep = new boolean[n];
		// Split the ring at its first point and the point farthest from it.
		int far = 0;
		// Corners are distinct, so far ends above 0 whenever the ring has two or more points. Ties
		// keep the earlier index.
		for (int i = 1; i < n; i++) {
			if (ring.get(i).dst2(ring.get(0)) > ring.get(far).dst2(ring.get(0))) {
				far = i;
			}
		}
		keep[0] = true;
		keep[far] = true;
		reduce(ring, keep, 0, far);
		// to = n closes the ring back to point 0.
		reduce(ring, keep, far, n);

		Array<Vector2> kept = new Array<Vector2>();
		for (int i = 0; i < n; i++) {
			if (keep[i]) {
				kept.add(ring.get(i));
			}
		}
		// A zero cross product means prev, p and next are collinear. After removing p, the walk
		// steps back to recheck the previous point with its new neighbour.
		for (int i = 0; i < kept.size && kept.size > 2;) {
			Vector2 prev = kept.get((i + kept.size - 1) % kept.size);
			Vector2 next = kept.get((i + 1) % kept.size);
			Vector2 p = kept.get(i);
			if ((p.x - prev.x) * (next.y - p.y) - (p.y - prev.y) * (next.x - p.x) == 0) {
				kept.removeIndex(i);
				i = Math.max(i - 1, 0);
			} else {
				i++;
			}
		}
		return kept;
	}

	// Keeps the farthest point of (from, to) from the segment when it lies beyond the tolerance;
	// index n stands for point 0 again.
	private static void reduce(Array<Vector2> ring, boolean[] keep, int from, int to) {
		// to % ring.size maps index n back to point 0.
		Vector2 a = ring.get(from), b = ring.get(to % ring.size);
		int far = -1;
		// Starting at TOLERANCE drops every point within 1 pixel of the segment.
		float farDist = TOLERANCE;
		for (int i = from + 1; i < to; i++) {
			float dist = Intersector.distanceSegmentPoint(a, b, ring.get(i));
			if (dist > farDist) {
				far = i;
				farDist = dist;
			}
		}
		if (far >= 0) {
			keep[far] = true;
			reduce(ring, keep, from, far);
			reduce(ring, keep, far, to);
		}
	}
}
