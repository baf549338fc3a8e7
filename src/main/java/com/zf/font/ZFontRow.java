package com.zf.font;

/**
 * One row of a font's letter texture, rebuilt through ZFontRowRegenerator.
 */
public class ZFontRow {
}
