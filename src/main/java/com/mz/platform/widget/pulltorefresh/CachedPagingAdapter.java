/*
 * List adapter that shows a cached copy of a whole list first and then refreshes it from the
 * network, without paging. loadCache reads the cache file off the main thread, shows any parsed
 * rows, then starts the remote request. A successful reply's Data text is written back to the file
 * and reaches cacheHandler, which reports the current keys to the CacheListener, removes state
 * views and shows the parsed rows or the retry view. Rows are parsed only by the subclass's
 * parseItems.
 */
package com.mz.platform.widget.pulltorefresh;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.DownloadTask;
import com.mz.platform.util.download.NetworkClient;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public abstract class CachedPagingAdapter<B, H> extends BasePagingAdapter<B, H> {
    public interface CacheListener {
        /**
         * 异步请求开始
         * 
         * @param cacheKey
         */
        public void onRequestStarted(String cacheKey);

        /**
         * 异步的cacheKey发生变化
         * 
         * @param cacheKey
         */
        public void onCacheKeyChanged(String cacheKey, String asyncCacheKey);

        /**
         * 设置Empty状态
         * 
         * @param close Empty状态是否需要关闭
         */
        public void onEmptyChanged(boolean close);

        /**
         * 读取缓存
         * 
         * @param cacheKey cacheKey
         */
        public void onCacheLoaded(String cacheKey);
    }

    private String cacheFileName;
    private CacheListener cacheListener;
    /**
     * Fresh random id per cache load, passed to onRequestStarted and later to onCacheKeyChanged.
     */
    private String requestId;
    /**
     * Key of the in-flight remote request, used to cancel it when another is started.
     */
    private String pendingRequestKey;

    /**
     * Handles the network outcome on the constructing thread's looper: arg1 -1 means failure, any
     * other value means obj holds the Data text.
     */
    private Handler cacheHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 回调当前的requestId和pendingRequestKey
            if (cacheListener != null) {
                cacheListener.onCacheKeyChanged(requestId, pendingRequestKey);
            }

            removeStateViews();
            if (msg.arg1 == -1) {
                showRetry();
            } else {
                String data = (String) msg.obj;
                List<B> items = parseItems(data);
                applyCachedItems(items);
            }
        }
    };

    /**
     * The base constructor binds the list before url is set here, so no paged load starts; pulling
     * is then disabled and the cache load begins at once.
     */
    public CachedPagingAdapter(Context context, PullToRefreshSwipeListView listview,
            AdapterConfig config) {
        super(context, listview);
        this.params = config.params;
        this.url = config.url;
        this.cacheFileName = config.cacheFileName;
        this.cacheListener = config.listener;

        this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
        loadCache(this.cacheFileName);
    }

    /**
     * Reads the cache file in an AsyncTask, applies any non-empty parsed rows on the main thread,
     * then always requests fresh data and reports its key through onCacheLoaded.
     */
    private void loadCache(final String fileName) {
        requestId = UUID.randomUUID().toString();
        if (cacheListener != null) {
            cacheListener.onRequestStarted(requestId);
        }
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return readFromDisk(params);
            }

            @Override
            protected void onPostExecute(String result) {
                applyCachedData(result);
            }

            protected String readFromDisk(Void... params) {
                return StorageUtil.readFile(fileName);
            }

            protected void applyCachedData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    List<B> items = parseItems(data);
                    if (items != null && !items.isEmpty()) {
                        applyCachedItems(parseItems(data));
                    }
                }

                pendingRequestKey = requestRemote(url);
                if (cacheListener != null) {
                    cacheListener.onCacheLoaded(pendingRequestKey);
                }
            }
        };
        task.execute(new Void[0]);
    }

    /**
     * Cancels the previous request, then GETs url with params; returns the new key, or null when
     * url is empty.
     */
    private String requestRemote(final String requestUrl) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            // 取消请求
            if (!TextUtils.isEmpty(pendingRequestKey)) {
                DownloadTask task = NetworkClient.pendingRequests.get(pendingRequestKey);
                if (task != null) {
                    task.cancel();
                    NetworkClient.pendingRequests.remove(pendingRequestKey);
                }
            }
        }

        return NetworkClient.getInstance(context).get(url, params, new ApiHandler<JSONObject>(context) {
            @Override
            public void onLoginSuccess() {
                CachedPagingAdapter.this.pendingRequestKey = requestRemote(url);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The Data text is cached before the rows are shown, so the next loadCache starts
                // from this reply.
                Object obj = jsonObject == null ? null : jsonObject.opt("Data");
                String data = obj == null ? null : obj.toString();
                StorageUtil.writeFile(data, cacheFileName);

                Message msg = Message.obtain();
                msg.obj = data;
                msg.arg1 = 0;
                cacheHandler.sendMessage(msg);
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
                Message msg = Message.obtain();
                msg.arg1 = -1;
                cacheHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 请求更多数据
     */
   @Override
    protected void loadPage() {
        // Pull-up re-requests the whole list rather than a next page.
        requestRemote(url);
    }

    /**
     * 刷新数据
     */
    @Override
    public void reload() {
        // Reload re-reads the cache and then requests the network again.
        loadCache(this.cacheFileName);
    }

    /**
     * Parses the JSON text of a Data value into rows; used for both cached and fresh data.
     */
    public abstract List<B> parseItems(String json);

    private void removeStateViews() {
        // 移除空视图和重试视图
        listView.removeStateView(getEmptyView());
        listView.removeStateView(getRetryView());
    }

    @Override
    protected void onDataParsed(String json) {

    }

    /**
     * Tells the listener whether the empty state should close (rows present) and, only then,
     * replaces all rows with the end flag set so no further pages are sought; an empty or null
     * result keeps the current rows.
     */
    private void applyCachedItems(List<B> items) {
        boolean removeEmpty = false;
        if (items == null || items.isEmpty()) {
            removeEmpty = false;
        } else {
            removeEmpty = true;
        }

        if (cacheListener != null) {
            cacheListener.onEmptyChanged(removeEmpty);
        }
        if(removeEmpty){
            setItems(items,true);
        }
    }

}
