/*
 * Checks under Robolectric, with real native drawing, how the game's font code behaves. It takes
 * the font generator factory from the running game's services and checks that it picks a font
 * config by screen width and font name. It then reuses one glyph drawer for several strings and
 * checks that the bitmap it renders and its metrics follow the last string drawn.
 */
package com.zf.font;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zf.Host;
import com.zf.ZActivity;
import com.zf.ZView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Fonts for the engine: generators with the game's font configs, and glyphs drawn to bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontTest {
	@Test
	public void fonts() throws Exception {
		ZActivity game = Host.game().get();
		ZFontGeneratorFactory factory = (ZFontGeneratorFactory) Host.service(game, ZView.FontGeneratorFactoryJNIKey);
		ZFontGenerator generator = factory.getFontGenerator(320, "FONT_BIG");
		// assertSame requires the very object held by ZFontConfigs, so the factory must hand out
		// the shared config rather than build its own.
		assertSame(ZFontConfigs.getConfig(ZFontConfigs.FONT.BIG, 320), generator.config);
		// The sizes depend on both inputs: BIG gives 21 at width 320 and 65.5 at 1024, and SMALL
		// gives 35 at 640.
		assertEquals(21f, generator.config.size, 0);
		assertTrue(generator.letters.contains('.'));
		assertEquals(35f, factory.getFontGenerator(640, "FONT_SMALL").config.size, 0);
		assertEquals(65.5f, factory.getFontGenerator(1024, "FONT_BIG").config.size, 0);

		ZGlyphDrawer drawer = new ZGlyphDrawer("bold", 24);
		drawer.draw("Hi");
		float shorter = drawer.getWidth();
		drawer.draw("Hello");
		assertTrue(drawer.getWidth() > shorter);
		Bitmap bitmap = drawer.getBitmap();
		assertEquals(Bitmap.Config.ALPHA_8, bitmap.getConfig());
		// The bitmap is the truncated metric plus one pixel, so a width of 40.7 gives a bitmap 41
		// pixels wide.
		assertEquals((int) drawer.getWidth() + 1, bitmap.getWidth());
		assertEquals((int) drawer.getHeight() + 1, bitmap.getHeight());
		// A 2-pixel tolerance is allowed between the line height and ascender minus descender.
		assertEquals(drawer.getAscender() - drawer.getDescender(), drawer.getLineHeight(), 2f);
		assertTrue(inked(bitmap));
		// Redrawing an empty string on the same drawer must leave a bitmap with no pixel that has
		// any alpha.
		drawer.draw("");
		assertFalse(inked(drawer.getBitmap()));
	}

	/**
	 * Scans column by column and stops at the first pixel with nonzero alpha, so a bitmap with
	 * zero width or height counts as blank.
	 */
	private static boolean inked(Bitmap bitmap) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
					return true;
				}
			}
		}
		return false;
	}
}
