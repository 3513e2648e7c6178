/*
 * With capacity 2, reading "a" after putting "a" and "b" makes "b" the least recently used, so
 * putting "c" evicts "b" and keeps "a". clear then empties the cache.
 */
package com.obvovia.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** Eviction order and clearing of the thumbnail cache. */
public class LruCacheTest {

	@Test
	public void dropsLeastRecentlyUsedAndClears() {
		LruCache<String, Integer> cache = new LruCache<String, Integer>(2);
		cache.put("a", 1);
		cache.put("b", 2);
		assertEquals(Integer.valueOf(1), cache.get("a"));
		cache.put("c", 3);
		assertNull(cache.get("b"));
		assertEquals(Integer.valueOf(1), cache.get("a"));
		assertEquals(Integer.valueOf(3), cache.get("c"));
		cache.clear();
		assertNull(cache.get("a"));
		assertNull(cache.get("c"));
	}
}
