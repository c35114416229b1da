package com.mz.platform.util.download.http;

public class SimpleRequest extends HttpRequest {
    /**
     * @param method 0 GET，1 POST
     */
    public SimpleRequest(int method, String url) {
        super(Key.fromIndex(method), url);
    }
}
