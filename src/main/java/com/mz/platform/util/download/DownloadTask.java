/*
 * Runs one HTTP request as a background task and reports start, progress, failure and success to a
 * ResponseCallback through numbered progress events. runRequest reads the request and optional
 * file settings. performRequest adds a resume Range header and checks the string cache.
 * handleResponse then saves the body to a file, parses it into text, follows a redirect or reports
 * an error code. The file writer calls back into shouldContinue, which throttles progress events.
 * onProgressUpdate turns each event into a listener call and a TaskState, and once cancel sets
 * CANCELLED, later events and reads stop.
 */
package com.mz.platform.util.download;

import android.os.SystemClock;
import android.text.TextUtils;

import com.mz.platform.util.download.http.HttpCall;
import com.mz.platform.util.download.http.HttpRequest;
import com.mz.platform.util.download.http.Response;
import com.mz.platform.util.download.http.ResponseBody;

import java.io.File;

/**
 * Event codes passed to publishProgress: 1 started, 2 progress with total and current size, 3
 * failure with a cause and a message, 4 success with the result.
 */
public class DownloadTask<T> extends AsyncTaskBase implements ProgressHandler {
    /**
     * Once cancel sets CANCELLED it is never reset, and runRequest, onProgressUpdate and
     * shouldContinue all stop on it.
     */
    private TaskState state = TaskState.WAITING;
    private boolean rangeSupported = false;
    /**
     * Passed with every onProgress call; it becomes false as soon as a 2xx body is read, so
     * progress during the body transfer carries false.
     */
    private boolean showProgress = true;
    private boolean hasLocalPath = false;
    private boolean overwriteFlag = false;
    private String savePath;
    private String taskKey;
    /**
     * Uptime of the last published progress event, used by shouldContinue to throttle.
     */
    private long lastProgressTime;
    private String localPath = null;
    private String cacheKey;
    private String url;
    private boolean cacheEnabled;
    private HttpRequest request;
    private ResponseCallback<T> listener;
    private HttpCall connection;

    @Override
    protected Object doInBackground(Object[] params) {
        // Results reach the listener only through progress events; runRequest returns null.
        return runRequest(params);
    }

    public DownloadTask(HttpCall connection, String savePath, ResponseCallback<T> listener, String key, boolean cache) {
        this.connection = connection;
        this.listener = listener;
        this.savePath = savePath;
        this.taskKey = key;
        cacheEnabled = cache;
    }

    /**
     * params[0] must be the HttpRequest. With more than three params, params[1] is the local path,
     * and params[2] and params[3] must be non-null Booleans for resume and overwrite, because
     * unboxing null throws before the try. With three or fewer params these settings keep their
     * defaults and the body is parsed to text rather than saved.
     */
    protected Void runRequest(Object... params) {
        if (state == TaskState.CANCELLED || params == null || params.length == 0) {
            return null;
        }
        if (params.length > 3) {
            localPath = params[1] == null ? null : String.valueOf(params[1]);
            // A null local path stays null, so this is true only when a path is actually given.
            hasLocalPath = localPath != null;
            rangeSupported = (Boolean) params[2];
            overwriteFlag = (Boolean) params[3];
        }

        try {
            if (state != TaskState.CANCELLED) {
                request = (HttpRequest) params[0];
                // The cache key also becomes the listener's tag.
                cacheKey = request.getCacheKey();
                if (listener != null) {
                    listener.setTag(cacheKey);
                }
                publishProgress(1);
                // Reset here so the first throttled progress event waits a full interval after the
                // start event.
                lastProgressTime = SystemClock.uptimeMillis();
                DownloadResult<T> result = performRequest(request);

                // A null result means the task was cancelled, a redirect had no Location, or an
                // error code was already reported, so no success event follows.
                if (result != null) {
                    publishProgress(4, result);
                }
            }
        } catch (Exception e) {
            // Any failure, including those wrapped by performRequest, becomes event 3 carrying the
            // exception, which the listener receives as code -1000.
            publishProgress(3, e, e.getMessage());
        }

        return null;
    }

    private DownloadResult<T> performRequest(HttpRequest request) throws Exception {
        DownloadResult<T> result = null;

        // Resume applies only when ranges are allowed and a path was given: an existing 1024-byte
        // file sends RANGE: bytes=1024- so the server sends only what follows byte 1024.
        if (rangeSupported && hasLocalPath) {
            File file = new File(localPath);
            long loadSize = 0;
            if (file.isFile() && file.exists()) {
                // 对于支持断点传输的地址,如果本地文件已存在,则设置Ranage
                loadSize = file.length();
            }

            if (loadSize > 0) {
                request.addHeader("RANGE", "bytes=" + loadSize + "-");
            }
        }
        try {
            url = this.request.getUrl();
            // With caching on for this task and the method enabled in the handler, a non-empty
            // cached string is returned as a result marked cached, with no response and no network
            // call.
            if (cacheEnabled && NetworkClient.defaultHandler.isEnabled(request.getMethod())) {
                String content = NetworkClient.defaultHandler.get(cacheKey);

                if (!TextUtils.isEmpty(content)) {
                    return new DownloadResult<T>(null, content, true);
                }
            }

            // Checked after the cache lookup so a task cancelled meanwhile opens no connection.
            if (!isCancelled()) {
                result = handleResponse(connection.execute(request));
            }
        } catch (Throwable e) {
            // Any Throwable, including Errors, is rethrown as an Exception with the original as
            // its cause so runRequest's catch can report it.
            Exception ie = new Exception(e.getMessage());
            ie.initCause(e);
            ie.printStackTrace();
            throw ie;
        }

        return result;
    }

    private DownloadResult<T> handleResponse(Response response) throws Exception {
        DownloadResult<T> result = null;

        if (response == null) {
            throw new Exception("response is null");
        }

        if (!isCancelled()) {
            // Codes below 300 succeed, 301 and 302 redirect, and every other code, including 304,
            // is reported as an error.
            int code = response.getCode();
            ResponseBody body = response.getBody();
            T content = null;

            if (code < 300) {
                if (body != null) {
                    showProgress = false;
                    if (hasLocalPath) {
                        // Appending stays on only if the response advertises byte ranges;
                        // otherwise the saver rewrites the file from the start, which suits a
                        // server that ignored Range and resent the whole body.
                        rangeSupported = rangeSupported && acceptsRanges(response);
                        if (overwriteFlag) {
                        }
                        content = (T) new ResponseFileSaver().saveToFile(body, this, localPath, rangeSupported, null);
                    } else {
                        // Without a local path the body is parsed to text and, when caching
                        // applies, cached under the request's key; the cast there means T must be
                        // String on this path.
                        content = (T) new ResponseParser().parse(body, this, savePath);
                        if (cacheEnabled && NetworkClient.defaultHandler.isEnabled(request.getMethod())) {
                            NetworkClient.defaultHandler.put(cacheKey, (String) content);
                        }
                    }
                }

                // A 2xx response with no body still succeeds, with null content.
                result = new DownloadResult<T>(response, content, false);
            } else if (code == 301 || code == 302) {
                String newUrl = response.getHeader("Location");

                if (newUrl != null) {
                    // The same request is reused with the new URL and performRequest runs again,
                    // repeating the Range and cache steps; each further 301 or 302 recurses once
                    // more.
                    request.setUrl(newUrl);
                    result = performRequest(request);
                }
            } else {
                // The error body is parsed for a message, the HTTP status message is used when
                // that is empty, and event 3 carries the status code.
                String errString = new ResponseParser().parse(body, this, savePath);
                if (TextUtils.isEmpty(errString)) {
                    errString = response.getMessage();
                }
                publishProgress(3, code, errString);
            }
        }

        return result;
    }

    /**
     * True when Accept-Ranges is exactly "bytes", or, if that header is absent, when Content-Range
     * starts with "bytes", as in "bytes 1024-2047/4096"; "none" gives false.
     */
    private boolean acceptsRanges(Response info) {
        boolean accepts = false;

        if (info != null) {
            String ranges = info.getHeader("Accept-Ranges");

            if (ranges != null) {
                accepts = "bytes".equals(ranges);
            } else {
                // In case Accept-Ranges is not available, we try to check "Content-Range"
                String contentRange = info.getHeader("Content-Range");
                if (contentRange != null) {
                    accepts = contentRange.startsWith("bytes");
                }
            }
        }

        return accepts;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Events arriving after cancel are dropped, so the listener hears nothing more after
        // onFinish.
        if (state == TaskState.CANCELLED || values == null || values.length == 0) return;
        if (listener != null) {
            switch ((Integer) values[0]) {
                case 1: {
                    state = TaskState.STARTED;
                    // handle task started event
                    listener.onStart();
                    break;
                }

                case 2: {
                    if (values.length == 3) {
                        state = TaskState.LOADING;
                        long totalSize;
                        // values[1] is the total and values[2] the current size, as in
                        // publishProgress(2, totalSize, currentSize); the listener receives them
                        // as (current, total).
                        totalSize = Long.valueOf(String.valueOf(values[1]));
                        listener.onProgress(Long.valueOf(String.valueOf(values[2])), totalSize, showProgress);
                    }
                    break;
                }

                case 3: {
                    if (values.length == 3) {
                        state = TaskState.FAILURE;

                        // The second value picks the error form: an Integer is an HTTP status
                        // code, and an Exception becomes code -1000 with its message.
                        if (values[1] instanceof DownloadResult) {
                            listener.onError(((DownloadResult) values[1]).response, (String) values[2]);
                        } else if (values[1] instanceof Integer) {
                            listener.onError(Integer.parseInt(values[1].toString()), (String) values[2]);
                        } else if (values[1] instanceof Exception) {
                            listener.onError(-1000, ((Exception) values[1]).getMessage());
                        }
                        // After failure, and after success below, the entry under taskKey in
                        // NetworkClient.pendingRequests is cancelled and removed.
                        if (NetworkClient.pendingRequests.get(taskKey) != null) {
                            NetworkClient.pendingRequests.get(taskKey).cancel();
                            NetworkClient.pendingRequests.remove(taskKey);
                        }
                    }
                    break;
                }

                case 4: {
                    if (values.length == 2) {
                        state = TaskState.SUCCESS;

                        // pass result data to callback listener
                        listener.onResponse((DownloadResult<T>) values[1]);
                        if (NetworkClient.pendingRequests.get(taskKey) != null) {
                            NetworkClient.pendingRequests.get(taskKey).cancel();
                            NetworkClient.pendingRequests.remove(taskKey);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean shouldContinue(long totalSize, long currentSize, boolean forceUpdateUI) {
        // Progress is published only while a listener exists and the task is not cancelled; the
        // return value tells ResponseFileSaver whether to keep reading.
        boolean continuing = listener != null && state != TaskState.CANCELLED;

        if (continuing) {
            if (forceUpdateUI) {
                publishProgress(2, totalSize, currentSize);
            } else {
                long currentTime = SystemClock.uptimeMillis();
                // listener.getTimeout() sets the minimum gap in milliseconds between unforced
                // events: with 500 and a last event at 1000, a chunk at 1400 is skipped and one at
                // 1500 is published. Forced calls always publish.
                if (currentTime - lastProgressTime >= listener.getTimeout()) {
                    lastProgressTime = currentTime;
                    publishProgress(2, totalSize, currentSize);
                }
            }
        }

        return state != TaskState.CANCELLED;
    }

    @Override
    public void cancel() {
        // Set first so queued events and later shouldContinue calls already see the cancellation.
        state = TaskState.CANCELLED;
        if (connection != null) {
            try {
                connection.cancel();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Cancels the underlying async task only if it is not already cancelled, allowing
        // interruption.
        if (!isCancelled()) {
            try {
                cancel(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (listener != null) {
            // onFinish runs on every call to cancel, including a repeated one.
            listener.onFinish();
        }

        // Cleared so a second cancel skips the connection.
        connection = null;

    }

    /**
     * Defines task request/response states.
     */
    public enum TaskState {
        WAITING(0),
        STARTED(1),
        LOADING(2),
        FAILURE(3),
        CANCELLED(4),
        SUCCESS(5);

        private TaskState(int code) {
            this.code = code;
        }

        private int code = 0;
    }
}
