package cn.zaldelor.geometry;

import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ShortArray;

/**
 * Polygon helpers. Areas use the shoelace sign: positive means counter-clockwise.
 */
public final class PolygonUtils {
	/** Most vertices a piece may have (the Box2D polygon limit). */
	private static final int MAX_VERTICES = 8;

	private PolygonUtils() {
	}

	/** Signed shoelace area. */
	public static float getArea(Array<Vector2> polygon) {
		// e.g. (0,0), (1,0), (1,1), (0,1) sum to 2, giving area 1.
		float sum = 0;
		for (int i = 0; i < polygon.size; i++) {
			Vector2 a = polygon.get(i), b = polygon.get((i + 1) % polygon.size);
			sum += a.x * b.y - b.x * a.y;
		}
		return sum / 2;
	}

	/**
	 * A zero area, including an empty polygon, counts as not counter-clockwise.
	 */
	public static boolean isCounterClockwise(Array<Vector2> polygon) {
		return getArea(polygon) > 0;
	}

	/**
	 * Splits a simple polygon into convex pieces of at most 8 vertices: ear clipping, then adjacent
	 * pieces are merged while the result stays convex and small enough. The pieces hold copies of
	 * the points.
	 */
	public static Array<Array<Vector2>> decompose(Array<Vector2> polygon) {
		float[] coords = new float[polygon.size * 2];
		for (int i = 0; i < polygon.size; i++) {
			coords[i * 2] = polygon.get(i).x;
			coords[i * 2 + 1] = polygon.get(i).y;
		}
		// The polygon's winding sign. Every piece is wound to match it, and convexity is judged
		// against it.
		float sign = Math.signum(getArea(polygon));
		// Returns index triples into coords, which are also indices into polygon.
		ShortArray triangles = new EarClippingTriangulator().computeTriangles(coords);

		// Pieces as vertex indices, all wound like the polygon; flat triangles are left out.
		Array<IntArray> pieces = new Array<IntArray>();
		for (int i = 0; i < triangles.size; i += 3) {
			int a = triangles.get(i), b = triangles.get(i + 1), c = triangles.get(i + 2);
			float turn = cross(polygon, a, b, c);
			// A zero turn means collinear points, a triangle with no area.
			if (turn != 0) {
				pieces.add(turn * sign > 0 ? IntArray.with(a, b, c) : IntArray.with(a, c, b));
			}
		}

		boolean merged = true;
		// Each merge restarts the scan because removeIndex shifts indices. The loop ends after a
		// full pass with no merge.
		while (merged) {
			merged = false;
			for (int i = 0; i < pieces.size && !merged; i++) {
				for (int j = i + 1; j < pieces.size && !merged; j++) {
					IntArray joined = join(pieces.get(i), pieces.get(j));
					// A merged piece may reach 8 vertices and must turn strictly the polygon's way
					// at every vertex.
					if (joined != null && joined.size <= MAX_VERTICES && isConvex(polygon, joined, sign)) {
						pieces.set(i, joined);
						pieces.removeIndex(j);
						merged = true;
					}
				}
			}
		}

		Array<Array<Vector2>> result = new Array<Array<Vector2>>(pieces.size);
		for (IntArray piece : pieces) {
			Array<Vector2> points = new Array<Vector2>(piece.size);
			for (int k = 0; k < piece.size; k++) {
				// cpy() keeps the pieces from sharing Vector2 objects with the input.
				points.add(polygon.get(piece.get(k)).cpy());
			}
			result.add(points);
		}
		return result;
	}

	/** The union of two pieces sharing an edge, or null if they share none. */
	private static IntArray join(IntArray a, IntArray b) {
		// Both pieces wind the same way, so a shared edge runs from→to in a and to→from in b.
		for (int k = 0; k < a.size; k++) {
			int from = a.get(k), to = a.get((k + 1) % a.size);
			for (int m = 0; m < b.size; m++) {
				if (b.get(m) == to && b.get((m + 1) % b.size) == from) {
					// The two shared vertices count once, e.g. two triangles join into a quad of
					// 4.
					IntArray joined = new IntArray(a.size + b.size - 2);
					// Walk a from to round to from, then add b's vertices strictly between from
					// and to.
					for (int i = 1; i <= a.size; i++) {
						joined.add(a.get((k + i) % a.size));
					}
					for (int i = 2; i < b.size; i++) {
						joined.add(b.get((m + i) % b.size));
					}
					return joined;
				}
			}
		}
		return null;
	}

	private static boolean isConvex(Array<Vector2> polygon, IntArray piece, float sign) {
		for (int i = 0; i < piece.size; i++) {
			int a = piece.get(i), b = piece.get((i + 1) % piece.size), c = piece.get((i + 2) % piece.size);
			// A collinear vertex (cross 0) also fails, so no piece keeps a straight angle.
			if (cross(polygon, a, b, c) * sign <= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Cross product of a→b and b→c. Its sign is the direction of the turn at b.
	 */
	private static float cross(Array<Vector2> polygon, int a, int b, int c) {
		Vector2 p = polygon.get(a), q = polygon.get(b), r = polygon.get(c);
		return (q.x - p.x) * (r.y - q.y) - (q.y - p.y) * (r.x - q.x);
	}
}
