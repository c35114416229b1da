/*
 * Holds string pairs in memory for concurrent callers; nothing is persisted.
 */
package com.mz.platform.util.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内的键值缓存。
 */
public class KeyValueStore {
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

    public void put(String key, String value) {
        // ConcurrentHashMap rejects a null key or value with a NullPointerException.
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }
}
