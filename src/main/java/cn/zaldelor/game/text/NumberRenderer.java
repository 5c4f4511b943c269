/*
 * Draws an integer as a row of digit glyphs from I_System.xani. size, from 0 to 2, picks the glyph
 * frame base and width, and align picks where the row starts. The font is fetched on first use and
 * kept until release.
 */
package cn.zaldelor.game.text;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class NumberRenderer {
	private static AnimationData		font		= null;
	private static final int[]			glyphBases	= { 40, 50, 60 };
	private static final float[]		glyphWidths	= { 16.0F * BaseScreen.scaleX, 24.0F * BaseScreen.scaleX,
			10.0F * BaseScreen.scaleX };

	public static void release() {
		BaseScreen.getAssetManager().unloadObject(font);
		font = null;
	}

	public static void drawNumber(int size, int val, SpriteBatch batch, float x, float y, float scale,
			int align) {
		// Slot 0 is a placeholder: the digits are at 1..length-1.
		String[] digits = (" " + val).split("");
		if (digits != null) {
			float startX = glyphWidths[size] / 2.0F * scale + x;
			// With w as the scaled glyph width and val 123 (digits length 4), align 1 starts at x
			// - 2.5w, so the last digit lands at x - 0.5w. align 2 starts at x - w, centring the
			// digits on x. Any other align starts at x + w/2.
			if (align == 1) {
				startX = x - (digits.length - 1.5F) * glyphWidths[size]
						* scale;
			}
			else if (align == 2) {
				startX = x
						- (((digits.length - 1) / 2.0F) - 0.5F)
								* glyphWidths[size] * scale;
			}
			if (font == null) {
				font = BaseScreen.getAssetManager().getBlocking("I_System.xani",
						AnimationData.class);
			}
			for (int i = 1; i < digits.length; ++i) {
				font.draw(
						glyphBases[size] + Integer.parseInt(digits[i]),
						batch, startX + (i - 1) * glyphWidths[size] * scale, y, scale,
						scale, 0.0F, false);
			}
		}
	}

	public static void drawNumber(int val, SpriteBatch batch, float x, float y, int align) {
		drawNumber(0, val, batch, x, y, 1.0F, align);
	}
}
