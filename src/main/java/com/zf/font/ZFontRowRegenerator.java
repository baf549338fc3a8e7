/*
 * Callback that regenerates the contents of a given font row.
 */
package com.zf.font;

public interface ZFontRowRegenerator {
	void regenerateRow(final ZFontRow row);
}
