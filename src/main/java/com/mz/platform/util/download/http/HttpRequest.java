package com.mz.platform.util.download.http;

import com.mz.platform.util.download.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class HttpRequest {
    /**
     * 请求方法，按序号取名称：0 GET，1 POST。
     */
    public enum Key {
        GET, POST;

        public static String fromIndex(int index) {
            return values()[index].name();
        }
    }

    private final String method;
    private String url;
    private RequestParams params;
    private int timeout;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    protected HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestParams getParams() {
        return params;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    /**
     * 添加一个请求参数（调试参数等）
     */
    public void put(String key, String value) {
        if (params == null) {
            params = new RequestParams();
        }
        params.put(key, value);
    }

    public void remove(String key) {
        if (params != null) {
            params.remove(key);
        }
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public boolean containsHeader(String name) {
        return headers.containsKey(name);
    }

    public void removeHeader(String name) {
        headers.remove(name);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 地址加上查询串，GET 请求即发往此地址。
     */
    public String getCacheKey() {
        String query = null;
        try {
            query = params == null ? null : params.toQueryString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (query == null || query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + query;
    }
}
