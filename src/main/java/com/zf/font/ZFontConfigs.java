/*
 * Keeps a set of three size configs per font in a static map, and each config builds its own
 * paints from its size and bold fields. getConfig picks s, m or l by game width.
 */
package com.zf.font;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.EnumMap;
import java.util.Map;

/**
 * The fonts' configurations, each in three sizes; the one used is picked by the game's width.
 */
public class ZFontConfigs {
	public enum FONT {
		BIG, SMALL
	}

	/**
	 * Game widths up to these use the S and M configs; wider games use L.
	 */
	static final int MAX_WIDTH_S = 480;
	static final int MAX_WIDTH_M = 800;

	/**
	 * Empty until redefineConfig fills it, so each font needs defining before getConfig is asked
	 * for it.
	 */
	private static final Map<FONT, FontConfigSet> configs = new EnumMap<FONT, FontConfigSet>(FONT.class);

	public static class ZFontConfig {
		public float size;
		public float o_top;
		public float o_bottom;
		public float o_xTotal;
		public boolean bold;
		public float charoff;
		public float lineoff;
		public float spacewidth;

		public Paint backgroundPaint;
		public Paint strokePaint;
		public Paint letterPaint;

		public void generateBackgroundPaint() {
			backgroundPaint = new Paint();
			backgroundPaint.setColor(Color.TRANSPARENT);
			backgroundPaint.setStyle(Paint.Style.FILL);
		}

		/**
		 * An outline of the given colour and width, with a shadow of that colour.
		 */
		public void generateStrokePaint(int color, float strokeWidth, float shadowDx, float shadowDy, float shadowRadius) {
			// size and bold are read when a paint is made, so they must be set before any generate
			// method runs; later changes don't reach a paint that already exists.
			strokePaint = generateTextPaint(color);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(strokeWidth);
			// The shadow uses the stroke's own colour; setShadowLayer takes the radius first, then
			// the two offsets.
			strokePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
		}

		public void generateLetterPaint(int color) {
			letterPaint = generateTextPaint(color);
			letterPaint.setStyle(Paint.Style.FILL);
		}

		private Paint generateTextPaint(int color) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(color);
			paint.setTextSize(size);
			paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			return paint;
		}
	}

	public static class FontConfigSet {
		public final ZFontConfig s;
		public final ZFontConfig m;
		public final ZFontConfig l;

		public FontConfigSet(ZFontConfig s, ZFontConfig m, ZFontConfig l) {
			this.s = s;
			this.m = m;
			this.l = l;
		}
	}

	public static void redefineConfig(FONT font, FontConfigSet set) {
		// Replaces the whole set for that font.
		configs.put(font, set);
	}

	public static ZFontConfig getConfig(FONT font, int gameWidth) {
		FontConfigSet set = configs.get(font);
		// E.g. width 480 gives s, 600 gives m and 1024 gives l; both bounds are inclusive.
		if (gameWidth <= MAX_WIDTH_S) {
			return set.s;
		}
		return gameWidth <= MAX_WIDTH_M ? set.m : set.l;
	}
}
