/*
 * Declares a single callback that takes the request code, result code and result intent of an
 * activity result.
 */
package com.zf;

import android.content.Intent;

/**
 * Receives activity results through ZView; returning true stops the result from reaching the
 * listeners after it.
 */
public interface ZOnActivityResultListener {
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
