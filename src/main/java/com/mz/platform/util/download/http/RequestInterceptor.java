package com.mz.platform.util.download.http;

public interface RequestInterceptor {
    void onRequest(HttpRequest request);
}
