/*
 * Tests two geometry routines against shapes whose answers are known ahead. ContourTracer turns a
 * pixel grid into a polygon outline, and PolygonUtils measures that outline's signed area and
 * orientation. PolygonUtils also splits a concave polygon into convex pieces. The area, winding
 * and turn signs it reports are what both tests use to check the results.
 */
package cn.zaldelor.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class GeometryTest {

	@Test
	public void traceGivesSimplifiedClosedOutlineOfLargestShape() {
		int w = 48, h = 48, filled = 0;
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Marks a disc of radius 20 (400 = 20²) centred on 24.5, 24.5, and counts its
				// pixels so that the traced outline's area can be compared with them.
				if ((x - 24.5f) * (x - 24.5f) + (y - 24.5f) * (y - 24.5f) <= 400) {
					pixels[y * w + x] = 0xff0000ff;
					filled++;
				}
			}
		}
		pixels[0] = 0xffffffff; // a stray opaque pixel, not part of the disc
		pixels[1] = 0xffffff40; // too transparent to count

		Array<Vector2> contour = ContourTracer.trace(pixels, w, h);

		assertTrue(contour.size >= 8 && contour.size < 60);
		// The outline's enclosed area must match the pixel count within 3%, whichever way it
		// winds.
		assertEquals(filled, Math.abs(PolygonUtils.getArea(contour)), filled * 0.03f);
		for (int i = 0; i < contour.size; i++) {
			Vector2 a = contour.get(i), b = contour.get((i + 1) % contour.size), c = contour.get((i + 2) % contour.size);
			// Every vertex must sit near the disc's rim, between 18 and 22 from the centre, so the
			// stray pixel at 0,0 is left out.
			assertTrue(a.dst(24.5f, 24.5f) < 22 && a.dst(24.5f, 24.5f) > 18);
			// A zero cross product would mean three vertices in a row lie on one line; the outline
			// must be simplified enough that no such run remains.
			assertNotEquals(0f, (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x), 0f);
		}
		boolean ccw = PolygonUtils.isCounterClockwise(contour);
		// Reversing the vertex order must flip the reported winding.
		contour.reverse();
		assertEquals(!ccw, PolygonUtils.isCounterClockwise(contour));
	}

	@Test
	public void decomposeGivesSmallConvexPiecesCoveringTheConcavePolygon() {
		// A comb: concave, 16 vertices.
		float[] xy = { 0, 0, 10, 0, 10, 6, 8, 6, 8, 2, 6, 2, 6, 6, 4, 6, 4, 2, 2, 2, 2, 6, 0, 6 };
		Array<Vector2> polygon = new Array<Vector2>();
		for (int i = 0; i < xy.length; i += 2) {
			polygon.add(new Vector2(xy[i], xy[i + 1]));
		}

		Array<Array<Vector2>> pieces = PolygonUtils.decompose(polygon);

		float sum = 0;
		for (Array<Vector2> piece : pieces) {
			assertTrue(piece.size >= 3 && piece.size <= 8);
			float area = PolygonUtils.getArea(piece);
			sum += Math.abs(area);
			for (int i = 0; i < piece.size; i++) {
				Vector2 a = piece.get(i), b = piece.get((i + 1) % piece.size), c = piece.get((i + 2) % piece.size);
				// Each turn must have the same sign as the piece's signed area, which makes every
				// piece strictly convex.
				assertTrue(((b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x)) * area > 0);
			}
		}
		// The comb's area is 60 minus two notches of 2 by 4, so 44. It is positive as listed, and
		// the pieces must add up to it with no gap or overlap.
		assertEquals(PolygonUtils.getArea(polygon), sum, 1e-3f);
		assertTrue(pieces.size < 10);
	}
}
