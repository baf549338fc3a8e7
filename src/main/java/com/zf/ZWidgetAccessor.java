/*
 * Holds the intent interpreter set from outside; the field stays null until setIntentInterpreter
 * is called.
 */
package com.zf;

/**
 * Gives native code access to the intent interpreter of the home screen widget.
 */
public class ZWidgetAccessor {
	protected AbstractIntentInterpreter intentInterpreter;

	public void setIntentInterpreter(AbstractIntentInterpreter intentInterpreter) {
		this.intentInterpreter = intentInterpreter;
	}
}
