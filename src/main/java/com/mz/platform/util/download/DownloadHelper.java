/*
 * Holds a concurrent table of enabled keys and an in-memory KeyValueStore for cached text.
 * isEnabled reports whether a string, upper-cased, is marked true in the table, and put and get
 * reach the store only with non-null keys and values.
 */
package com.mz.platform.util.download;

import android.text.TextUtils;

import com.mz.platform.util.cache.KeyValueStore;
import com.mz.platform.util.download.http.HttpRequest;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadHelper {
    private static final ConcurrentHashMap<String, Boolean> enabledKeys = new ConcurrentHashMap<String, Boolean>(10);

    static {
        // Seeds the table with a single key taken from HttpRequest.Key.
        enabledKeys.put(HttpRequest.Key.fromIndex(0), true);
    }

    private final KeyValueStore store = new KeyValueStore();

    public DownloadHelper(){

    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            store.put(key, value);
        }
    }

    public String get(String key) {
        return key != null ? store.get(key) : null;
    }

    public boolean isEnabled(String url) {
        boolean enabled = false;

        if (!TextUtils.isEmpty(url)) {
            // The argument is upper-cased before the lookup, so a stored key matches only if it
            // was stored in upper case.
            Boolean value = enabledKeys.get(url.toUpperCase());
            enabled = value == null ? false : value.booleanValue();
        }

        return enabled;
    }
}
