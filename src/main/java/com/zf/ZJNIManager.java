/*
 * Maps string keys to service objects; a later put under the same key replaces the earlier object,
 * and get returns null for a key never put.
 */
package com.zf;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the Java services that native code looks up by name (the keys in ZView).
 */
public class ZJNIManager {
	private final Map<String, Object> objects = Collections.synchronizedMap(new HashMap<String, Object>());

	public void put(String key, Object object) {
		objects.put(key, object);
	}

	public Object get(String key) {
		return objects.get(key);
	}
}
