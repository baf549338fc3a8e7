/*
 * Keeps the view and delegate given at construction and passes each flush straight to nativeFlush
 * with no Java logic.
 */
package com.zf.cloudstorage;

import com.zf.ZView;

/**
 * Saves kept in local files by the engine. flush asks the engine to write out what is pending.
 */
public class ZFileStorage implements ZCloudStorageInterface {
	protected ZView view;
	protected ZNativeCloudStorageDelegate delegate;

	public ZFileStorage(ZView view, ZNativeCloudStorageDelegate delegate) {
		this.view = view;
		this.delegate = delegate;
	}

	@Override
	public void flush() {
		nativeFlush();
	}

	private native void nativeFlush();
}
