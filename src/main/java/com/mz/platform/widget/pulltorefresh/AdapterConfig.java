/*
 * Carries the params, url, cache file name and listener that a CachedPagingAdapter copies when
 * constructed.
 */
package com.mz.platform.widget.pulltorefresh;

import com.mz.platform.util.download.RequestParams;

public class AdapterConfig {

    public RequestParams params;
    public String url;
    public String cacheFileName;
    public CachedPagingAdapter.CacheListener listener;
}
