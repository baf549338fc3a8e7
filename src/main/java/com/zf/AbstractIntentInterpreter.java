/*
 * Contract for turning launch intents and event names into integer ids, and ids back into names.
 */
package com.zf;

import android.content.Intent;

public abstract class AbstractIntentInterpreter {
	public abstract int processIntent(Intent intent);
	public abstract int getIdForString(String string);
	public abstract String getStringForId(int id);
}
