/*
 * Renders strings into alpha-only bitmaps with a white anti-aliased paint in one of a few system
 * typefaces. The constructor fixes the paint and the font's vertical metrics. Each draw call
 * replaces the bitmap, width and height, so the getters reflect only the latest string.
 */
package com.zf.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class ZGlyphDrawer {	
	protected Canvas canvas = new Canvas();
	private Paint letterPaint;
	private Paint.FontMetrics metrics;
	float height;
	float width;
	float ascender;
	float descender;
	float lineHeight;
	protected Bitmap bitmap;
	
	public ZGlyphDrawer(String fontName, int size)
	{
		Typeface typeface;
		// Names are matched case-insensitively, and unrecognized names fall back to the default
		// typeface.
		if(fontName.equalsIgnoreCase("bold"))
		{
			typeface = Typeface.DEFAULT_BOLD;
		}
		else if(fontName.equalsIgnoreCase("monospace"))
		{
			typeface = Typeface.MONOSPACE;
		}
		else if(fontName.equalsIgnoreCase("serif"))
		{
			typeface = Typeface.SERIF;
		}
		else if(fontName.equalsIgnoreCase("sans_serif"))
		{
			typeface = Typeface.SANS_SERIF;
		}
		else
		{
			typeface = Typeface.DEFAULT;
		}

		letterPaint = new Paint();
		letterPaint.setAntiAlias(true);
		letterPaint.setColor(Color.WHITE);
		letterPaint.setStyle(Paint.Style.FILL);
		letterPaint.setTextSize(size);
		letterPaint.setTypeface(typeface);
		letterPaint.setSubpixelText(true);
		
		metrics = new Paint.FontMetrics();
		letterPaint.getFontMetrics(metrics);
		// top is negative above the baseline, so ascender is positive, while descender comes out
		// negative, and lineHeight adds both magnitudes plus leading.
		ascender = -metrics.top;
		descender = -metrics.bottom;
		lineHeight = ascender - descender + metrics.leading;
	}
	
	public void draw(String str)
	{		
		width = letterPaint.measureText(str);
		height = metrics.bottom-metrics.top;
		// Truncating and adding one covers fractional sizes: a width of 10.3 gives 11 pixels.
		final int w = (int)width+1;
		final int h = (int)height+1;
		bitmap =
          Bitmap.createBitmap(w,
                              h,
                              Bitmap.Config.ALPHA_8);
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		canvas.setBitmap(bitmap);
		// Placing the baseline at -top puts the tallest glyph part at the bitmap's top edge.
		canvas.drawText(str, 0, -metrics.top, letterPaint);
	}
	
	public float getWidth() { return width; }
	public float getHeight() { return height; }
	public Bitmap getBitmap() { return bitmap; }
	public float getAscender() { return ascender; }
	public float getDescender() { return descender; }
	public float getLineHeight() { return lineHeight; }
}
