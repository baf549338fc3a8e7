/*
 * Has only a no-argument constructor and no state; ZFileStorage keeps an instance of it as its
 * delegate.
 */
package com.zf.cloudstorage;

/**
 * Native side of the save storage; its calls are made by the engine.
 */
public class ZNativeCloudStorageDelegate {
	public ZNativeCloudStorageDelegate() {
	}
}
