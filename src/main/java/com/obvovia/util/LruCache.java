package com.obvovia.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most maxEntries values; when full, put drops the entry least recently used. Safe to
 * use from several threads at once.
 */
public class LruCache<K, V> {
	private final LinkedHashMap<K, V> mMap;

	public LruCache(final int maxEntries) {
		mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxEntries;
			}
		};
	}

	public synchronized V get(K key) {
		return mMap.get(key);
	}

	public synchronized void put(K key, V value) {
		mMap.put(key, value);
	}

	public synchronized void clear() {
		mMap.clear();
	}
}
