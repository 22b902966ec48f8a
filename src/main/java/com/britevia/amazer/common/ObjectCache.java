/*
 * Holds one process-wide, eagerly created map from string keys to any objects; get returns null
 * for a missing key, and the map has no synchronisation.
 */
package com.britevia.amazer.common;

import java.util.HashMap;
import java.util.Map;

public class ObjectCache {
	private static ObjectCache instance = new ObjectCache();
	private final Map<String, Object> store = new HashMap<>();

	private ObjectCache() {
	}

	public static ObjectCache getInstance() {
		return instance;
	}

	public void clear(){
		store.clear();
	}

	public Object get(String k) {
		return store.get(k);
	}

	public void put(String k, Object v) {
		store.put(k, v);
	}
}
