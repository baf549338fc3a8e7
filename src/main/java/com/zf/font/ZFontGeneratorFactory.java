/*
 * Builds font generators by mapping a font key to a font size and sizing it for the game width,
 * then pre-registering the period character.
 */
package com.zf.font;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ZFontGeneratorFactory {
	static private final String charsRequired = ".";
	static private final Map<String, ZFontConfigs.FONT> fontAssoc;
	static
	{
		Map<String, ZFontConfigs.FONT> temp = new HashMap<String, ZFontConfigs.FONT>();
		temp.put("FONT_BIG", ZFontConfigs.FONT.BIG);
		temp.put("FONT_SMALL", ZFontConfigs.FONT.SMALL);
		fontAssoc = Collections.unmodifiableMap(temp);
	}
	
	public ZFontGeneratorFactory()
	{
	}

	public ZFontGenerator getFontGenerator(int gameWidth, String fontName) throws Exception
	{
		// An unknown fontName maps to null, which is passed on to getConfig.
		ZFontGenerator fg = new ZFontGenerator(ZFontConfigs.getConfig(fontAssoc.get(fontName), gameWidth));
		fg.registerLetters(charsRequired);
		return fg;
	}
}
