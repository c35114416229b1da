package com.mz.platform.util.download.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class Response {
    private final HttpURLConnection connection;
    private final int code;
    private final String message;
    private final ResponseBody body;

    Response(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        code = connection.getResponseCode();
        message = connection.getResponseMessage();
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        long length = connection.getContentLength();
        // Accept-Encoding 是手动设置的，HttpURLConnection 不会自动解压
        if (in != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            in = new GZIPInputStream(in);
            length = -1;
        }
        body = in == null ? null : new ResponseBody(in, length);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResponseBody getBody() {
        return body;
    }

    public String getHeader(String name) {
        return connection.getHeaderField(name);
    }
}
