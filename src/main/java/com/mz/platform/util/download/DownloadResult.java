/*
 * Carries a download's data, with its HTTP status copied into code, statusCode and response.
 */
package com.mz.platform.util.download;

import com.mz.platform.util.download.http.Response;

public class DownloadResult<T> {
    public T data;
    /**
     * HTTP 状态码，三个名字同一个值；取自缓存时为 200。
     */
    public int code;
    public int statusCode;
    public int response;

    @SuppressWarnings("unchecked")
    public DownloadResult(Response response, Object data, boolean fromCache) {
        this.data = (T) data;
        // A null response gives 200. The cast of data to T is unchecked, so a wrong type only
        // shows up where data is read.
        code = statusCode = this.response = response == null ? 200 : response.getCode();
    }
}
