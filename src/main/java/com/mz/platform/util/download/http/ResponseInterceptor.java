package com.mz.platform.util.download.http;

import java.net.HttpURLConnection;

public interface ResponseInterceptor {
    void onResponse(Response response, HttpURLConnection connection);
}
