/*
 * Declares a single flush operation that save stores implement.
 */
package com.zf.cloudstorage;

/**
 * Save storage; flush writes out the saves that are still pending.
 */
public interface ZCloudStorageInterface {
	public void flush();
}
