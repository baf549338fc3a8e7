/*
 * Stores one config and collects the distinct characters registered across all calls.
 */
package com.zf.font;

import java.util.Set;
import java.util.TreeSet;

/**
 * Generates a font's letters with one configuration; registerLetters names the letters it must
 * be able to draw.
 */
public class ZFontGenerator {
	protected final ZFontConfigs.ZFontConfig config;
	/**
	 * TreeSet drops repeats and keeps characters in code order, so registering "bab" and then "ca"
	 * leaves a, b, c.
	 */
	protected final Set<Character> letters = new TreeSet<Character>();

	public ZFontGenerator(ZFontConfigs.ZFontConfig config) {
		this.config = config;
	}

	public void registerLetters(String chars) {
		for (int i = 0; i < chars.length(); i++) {
			letters.add(chars.charAt(i));
		}
	}
}
