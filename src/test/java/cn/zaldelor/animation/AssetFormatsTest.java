package cn.zaldelor.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxNativesLoader;

/** .xmod, .xani and .xmap files read through GameAssetManager's loaders (GL calls go nowhere). */
public class AssetFormatsTest {
	private static File data;

	@BeforeClass
	public static void files() throws IOException {
		// The natives are needed for Pixmap and for writing PNGs.
		GdxNativesLoader.load();
		final File root = Files.createTempDirectory("assets").toFile();
		// Every Gdx.files call resolves its first argument under the temp root, so
		// "data/atlas.png" finds the file written below.
		Gdx.files = proxy(com.badlogic.gdx.Files.class, (p, m, a) -> new FileHandle(new File(root, (String) a[0])));
		// Returns 0, false or null for every call, so GL, application and graphics calls have no
		// effect.
		java.lang.reflect.InvocationHandler nowhere = (p, m, a) -> m.getReturnType() == int.class ? 0
				: m.getReturnType() == boolean.class ? false : null;
		Gdx.gl = Gdx.gl20 = proxy(GL20.class, nowhere);
		Gdx.app = proxy(com.badlogic.gdx.Application.class, nowhere);
		Gdx.graphics = proxy(Graphics.class, nowhere);
		data = new File(root, "data");
		data.mkdir();
		// atlas.png is opaque white. clear.png is never filled, so it has no opaque pixel for the
		// outline test.
		Pixmap png = new Pixmap(64, 32, Pixmap.Format.RGBA8888);
		png.setColor(1, 1, 1, 1);
		png.fill();
		PixmapIO.writePNG(new FileHandle(new File(data, "atlas.png")), png);
		PixmapIO.writePNG(new FileHandle(new File(data, "clear.png")), new Pixmap(64, 32, Pixmap.Format.RGBA8888));
		// two regions: 20x12 at (0,0) and 32x32 at (32,0), then the ignored trailer
		write("A.xmod", 0, 0, str("atlas.png"), s16(2), s16(0), s16(0), s16(20), s16(12), s16(32), s16(0), s16(32),
				s16(32), 0, s32(0));
		// sequence 0 draws region 0; sequence 1 draws region 1 in orientation 2. Animation 0 shows
		// sequence 0 for 2 ticks, then sequence 1 for 1 tick; its hit box (-4,-6,8,12) is on frame 1.
		byte[] xani = cat(0, str("A.xmod"), s16(2), s16(1), s16(0), s16(-10), s16(-6), s16(1), s16(2 << 13 | 1),
				s16(0), s16(0), s16(1), 0, 1, s64(2), s64(box(-4, -6, 8, 12)), s16(2), s16(0), 2, s16(1), 1);
		// In the bytes above, s16(2 << 13 | 1) is 0x4001: orientation 2 in the bits from 13 up,
		// and region 1 below them.
		write("A.xani", xani);
		// The same animation under another name. This is the copy that is loaded with LoadParams.
		write("B.xani", xani);
		write("D.xmod", 0, 0, str("clear.png"), s16(2), s16(0), s16(0), s16(20), s16(12), s16(32), s16(0), s16(32),
				s16(32), 0, s32(0));
		// Skips A.xani's leading byte, its name-length byte and "A.xmod", 2 + 6 = 8 bytes in all.
		// The rest is the same, behind a header naming D.xmod.
		write("D.xani", cat(0, str("D.xmod")), java.util.Arrays.copyOfRange(xani, 2 + "A.xmod".length(), xani.length));
		// 33 frames of one tick each; the hit box is on frame 0 only
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		// Each frame is sequence 0 with a delay of one tick.
		for (int i = 0; i < 33; i++) {
			frames.write(cat(s16(0), 1));
		}
		// Same header as A.xani, but the hit-box mask is 1 (frame 0 only) and there are 33 frames.
		write("C.xani", 0, str("A.xmod"), s16(2), s16(1), s16(0), s16(-10), s16(-6), s16(1), s16(2 << 13 | 1), s16(0),
				s16(0), s16(1), 0, 1, s64(1), s64(box(-4, -6, 8, 12)), s16(33), frames.toByteArray());
		// one layer of 2x3 tiles of 16x8, then a 4x5 mask whose size wins
		write("M.xmap", 1, s16(8), s16(16), s16(2), s16(3), str("atlas.png"), s16(0), s16(1), s16(-1), s16(2),
				s16(0x2000 | 3), s16(4), 1, s16(8), s16(16), s16(4), s16(5), new byte[20]);
	}

	@Test
	public void animationReadsFramesAndHitBoxesWithItsAtlas() {
		GameAssetManager manager = new GameAssetManager();
		AnimationData animation = manager.getBlocking("A.xani", AnimationData.class);
		SpriteAtlas atlas = manager.get("A.xmod", SpriteAtlas.class);
		// The atlas path is read relative to "data/".
		assertEquals("data/atlas.png", atlas.getPath());
		assertEquals(32, atlas.getWidth(1));
		assertEquals(12, atlas.getHeight(0));
		// Without LoadParams there are no pages: the frame region is the atlas texture itself.
		assertSame(manager.get("data/atlas.png", Texture.class), animation.getFrameRegion(0));

		animation.restart(0);
		assertNull(animation.getHitBox(0));
		// Each update(0.1F) is one tick here. Sequence 0 lasts 2 ticks, so after two updates the
		// animation is still on frame 0 with no hit box.
		animation.update(0.1F);
		animation.update(0.1F);
		assertNull(animation.getHitBox(0));
		animation.update(0.1F);
		// frame 1; y turns into the far edge: -(y + h)
		assertArrayEquals(new float[] { -4, -6, 8, 12 }, animation.getHitBox(0), 0);
		assertTrue(animation.isFinished(0));
		// Scale 2 doubles the box to x -8..8 and y -12..12 around (100, 50). Offset (-7, +11) is
		// inside it, but would be outside at scale 1.
		assertTrue(animation.getPolygon(0, 100, 50, 2, 2).contains(100 - 7, 50 + 11));

		// the frame mask is 64 bits wide: frame 32 is not frame 0
		AnimationData longer = manager.getBlocking("C.xani", AnimationData.class);
		longer.restart(0);
		// After 33 updates the animation is on frame 32. In int arithmetic 1 << 32 is 1 again, so
		// a 32-bit mask would give frame 32 frame 0's box.
		assertArrayEquals(new float[] { -4, -6, 8, 12 }, longer.getHitBox(0), 0);
		for (int i = 0; i < 33; i++) { // frame 0 lasts its delay plus one tick
			longer.update(0.1F);
		}
		assertNull(longer.getHitBox(0));
	}

	@Test
	public void loadParamsBuildPagesAndOutlines() {
		GameAssetManager manager = new GameAssetManager();
		AnimationData animation = manager.getBlockingWithParams("B.xani", AnimationData.class, new LoadParams());
		// region 0 (20x12) is copied onto a 32x16 page, and its opaque part is traced
		assertEquals(32, animation.getFrameRegion(0).getWidth());
		assertEquals(16, animation.getFrameRegion(0).getHeight());
		assertTrue(animation.getOutline(0).size >= 3);
		animation.restart(0);
		for (int i = 0; i < 3; i++) {
			animation.update(0.1F);
		}
		// After three updates the frame is region 1, which is 32x32, so its page is 32 high.
		assertEquals(32, animation.getFrameRegion(0).getHeight());

		// a frame with no opaque pixel has an empty outline
		AnimationData clear = manager.getBlockingWithParams("D.xani", AnimationData.class, new LoadParams());
		assertEquals(0, clear.getOutline(0).size);
	}

	@Test
	public void tileMapReadsLayersAndMask() {
		TileMap map = new GameAssetManager().getBlocking("M.xmap", TileMap.class);
		// The 4x5 mask gives the size: 5 columns × 16 = 80 wide, 4 rows × 8 = 32 high. The 2x3
		// layer alone would give only 48 × 16.
		assertEquals(80, map.getWidth());
		assertEquals(32, map.getHeight());
		TileLayer layer = map.getLayers()[0];
		assertEquals("data/atlas.png", layer.path);
		assertEquals(2, layer.rowCount);
		assertEquals(3, layer.columnCount);
		// The cell keeps the flag bits 0x2000 together with tile 3, exactly as written.
		assertEquals(0x2000 | 3, layer.cells[1][1]);
		map.setOffsets(true, null);

		// wrapped, the column left of the screen edge repeats the last one
		final List<Float> drawnAt = new ArrayList<Float>();
		// The batch only records the x of each draw. Empty shader sources are enough because GL
		// calls do nothing.
		map.draw(new OrthographicCamera(), new SpriteBatch(8, new ShaderProgram("", "")) {
			@Override
			public void draw(Texture texture, float x, float y, float originX, float originY, float width, float height,
					float scaleX, float scaleY, float rotation, int srcX, int srcY, int srcWidth, int srcHeight,
					boolean flipX, boolean flipY) {
				drawnAt.add(x);
			}
		});
		// -16 is one tile width to the left of the screen edge.
		assertTrue(drawnAt.toString(), drawnAt.contains(-16f));
	}

	private static long box(int x, int y, int w, int h) {
		// Packs four signed 16-bit values with x in the top bits. Masking keeps a negative value
		// to 16 bits, for example -4 becomes 0xFFFC.
		return (x & 0xFFFFL) << 48 | (y & 0xFFFFL) << 32 | (w & 0xFFFFL) << 16 | (h & 0xFFFFL);
	}

	private static byte[] str(String s) {
		// One length byte, then the bytes. This is only correct for ASCII names shorter than 256
		// characters.
		return cat(s.length(), s.getBytes());
	}

	private static byte[] s16(int v) {
		// Big-endian: high byte first.
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	private static byte[] s32(int v) {
		return cat(s16(v >> 16), s16(v));
	}

	private static byte[] s64(long v) {
		return cat(s32((int) (v >> 32)), s32((int) v));
	}

	/** Integers are single bytes; byte arrays are copied as they are. */
	private static byte[] cat(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof byte[]) {
				out.write((byte[]) part, 0, ((byte[]) part).length);
			} else {
				// write(int) keeps only the low 8 bits, so wider values must go through s16, s32
				// or s64.
				out.write((Integer) part);
			}
		}
		return out.toByteArray();
	}

	private static void write(String name, Object... parts) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(data, name)))) {
			out.write(cat(parts));
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler);
	}
}
