package com.mz.platform.util.download.http;

import com.mz.platform.util.download.RequestParams;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 基于 HttpURLConnection 的一次请求：GET 参数放在查询串，POST 参数作为 JSON 对象（或 setBody 的原始 JSON），
 * 带文件时为 multipart/form-data。连接失败时重试；GET 任何 IO 错误都重试。
 */
public class HttpCall {
    private static final String CHARSET = "UTF-8";

    private int retryCount;
    private SSLSocketFactory sslSocketFactory;
    private RequestInterceptor requestInterceptor;
    private ResponseInterceptor responseInterceptor;
    private volatile HttpURLConnection connection;
    private volatile boolean cancelled;

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public void setRequestInterceptor(RequestInterceptor requestInterceptor) {
        this.requestInterceptor = requestInterceptor;
    }

    public void setResponseInterceptor(ResponseInterceptor responseInterceptor) {
        this.responseInterceptor = responseInterceptor;
    }

    public Response execute(HttpRequest request) throws IOException {
        if (requestInterceptor != null) {
            requestInterceptor.onRequest(request);
        }
        IOException failure = new IOException("Canceled");
        for (int i = 0; i <= retryCount && !cancelled; i++) {
            try {
                return connect(request);
            } catch (IOException e) {
                failure = e;
                // POST 只在未连上时重发，避免重复提交
                if (!"GET".equals(request.getMethod()) && !(e instanceof ConnectException)) {
                    break;
                }
            }
        }
        throw failure;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private Response connect(HttpRequest request) throws IOException {
        boolean isGet = "GET".equals(request.getMethod());
        HttpURLConnection conn = (HttpURLConnection) new URL(isGet ? request.getCacheKey()
                : request.getUrl()).openConnection();
        connection = conn;
        if (conn instanceof HttpsURLConnection && sslSocketFactory != null) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
        }
        conn.setRequestMethod(request.getMethod());
        conn.setConnectTimeout(request.getTimeout());
        conn.setReadTimeout(request.getTimeout());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            if (header.getValue() != null) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (!isGet) {
            RequestParams params = request.getParams() == null ? new RequestParams() : request.getParams();
            conn.setDoOutput(true);
            if (params.hasFiles()) {
                String boundary = UUID.randomUUID().toString();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = conn.getOutputStream();
                try {
                    params.writeMultipart(out, boundary, CHARSET);
                    out.close();
                } catch (IOException e) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                    conn.disconnect();
                    throw e;
                }
            } else {
                if (!request.containsHeader("Content-Type")) {
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                }
                byte[] body;
                try {
                    body = params.toJson().getBytes(CHARSET);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
        }
        Response response = new Response(conn);
        if (responseInterceptor != null) {
            responseInterceptor.onResponse(response, conn);
        }
        return response;
    }
}
