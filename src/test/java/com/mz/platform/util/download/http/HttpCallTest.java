/*
 * Runs HttpCall against a JDK HttpServer bound to a free loopback port, started fresh before each
 * test and stopped after it. /echo returns as JSON the method, raw query, selected headers and
 * body it received, sets a token cookie, and gzips its reply when asked. /flaky drops its first
 * two exchanges, and /fail answers 500. newCall adds headers, a timeout and stored cookies before
 * each request through a request interceptor, and saves Set-Cookie headers afterwards through a
 * response interceptor. The CookieManager2 singleton is the only state shared between requests and
 * tests, which is why startServer empties it.
 */
package com.mz.platform.util.download.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.download.ResponseParser;
import com.mz.platform.util.session.CookieManager2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/**
 * HttpCall against a loopback server, wired the way NetworkClient wires it.
 */
public class HttpCallTest {
    /**
     * Recreated in startServer and stopped in stopServer, so every test gets its own server.
     */
    private HttpServer server;
    /**
     * Holds the scheme, host and the port the OS picked, and is filled only after the server is
     * bound.
     */
    private String base;
    /**
     * An instance field, so each test starts at zero, because JUnit 4 makes a new instance for
     * every test method.
     */
    private final AtomicInteger flakyHits = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        // Port 0 makes the OS choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes what it got; sets a cookie; gzips when asked to.
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    JSONObject echo = new JSONObject();
                    echo.put("method", ex.getRequestMethod());
                    // The raw query is echoed so the test can check the exact encoding, such as
                    // "+" for a space.
                    echo.put("query", ex.getRequestURI().getRawQuery());
                    // getFirst gives null for an absent header, and org.json's put with a null
                    // value leaves the key out, so isNull later reports the header as missing.
                    echo.put("xTest", ex.getRequestHeaders().getFirst("X-Test"));
                    echo.put("cookie", ex.getRequestHeaders().getFirst("Cookie"));
                    echo.put("contentType", ex.getRequestHeaders().getFirst("Content-Type"));
                    // Decoded as UTF-8 so that non-ASCII JSON values and multipart text can be
                    // compared as strings.
                    echo.put("body", new String(readAll(ex.getRequestBody()), "UTF-8"));
                    // Sent on every reply, so the response interceptor always has a cookie to
                    // save.
                    ex.getResponseHeaders().add("Set-Cookie", "token=abc; Path=/");
                    // This is an exact match, so a value such as "gzip, deflate" would get a plain
                    // reply. The interceptor sends exactly "gzip".
                    boolean gzip = "gzip".equals(ex.getRequestHeaders().getFirst("Accept-Encoding"));
                    if (gzip) ex.getResponseHeaders().add("Content-Encoding", "gzip");
                    // A length of 0 selects chunked transfer, because the gzipped size is not
                    // known before the body is written.
                    ex.sendResponseHeaders(200, 0);
                    OutputStream out = gzip ? new GZIPOutputStream(ex.getResponseBody()) : ex.getResponseBody();
                    out.write(echo.toString().getBytes("UTF-8"));
                    // Closing the GZIPOutputStream writes the gzip trailer and closes the exchange
                    // body, and without it the client reads a truncated stream.
                    out.close();
                } catch (Exception e) {
                    // Wraps any failure, such as one from building the JSON, into the IOException
                    // that the handler may throw.
                    throw new IOException(e);
                }
            }
        });
        // Drops the first two connections without answering.
        server.createContext("/flaky", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The counter is incremented first, so hits 1 and 2 are dropped and hit 3 is
                // answered.
                if (flakyHits.incrementAndGet() <= 2) {
                    // Closing before sendResponseHeaders ends the connection with no status line,
                    // which is the failure the retry test needs.
                    ex.close();
                    return;
                }
                // A length of 2 matches the two bytes of "ok".
                ex.sendResponseHeaders(200, 2);
                ex.getResponseBody().write("ok".getBytes());
                ex.close();
            }
        });
        server.createContext("/fail", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // A length of 4 matches the four bytes of "boom".
                ex.sendResponseHeaders(500, 4);
                ex.getResponseBody().write("boom".getBytes());
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The singleton keeps cookies between tests, so this clear is what lets the GET test
        // expect no Cookie header on its first request.
        CookieManager2.getInstance().clearAll();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Reads until read returns -1, 4096 bytes at a time, and keeps the whole body in memory.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        return out.toByteArray();
    }

    private static HttpCall newCall() {
        HttpCall call = new HttpCall();
        // retriesAfterDroppedConnection depends on this count, since /flaky needs three attempts
        // before it answers.
        call.setRetryCount(3);
        call.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void onRequest(HttpRequest request) {
                // Asking for gzip makes /echo compress its reply, so every send also checks that
                // HttpCall decompresses it before the JSON is parsed.
                request.addHeader("Accept-Encoding", "gzip");
                request.addHeader("X-Test", "from-interceptor");
                request.setTimeout(5000);
                try {
                    // Looks up the stored cookies for the request URL. An empty string means there
                    // are none, and then no Cookie header is added.
                    String cookie = CookieManager2.getInstance().getCookieHeader(new URL(request.getUrl()));
                    if (!cookie.equals("")) request.addHeader("Cookie", cookie);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        call.setResponseInterceptor(new ResponseInterceptor() {
            @Override
            public void onResponse(Response response, HttpURLConnection connection) {
                // Saves the cookies from the connection's headers under its final URL. This is how
                // token=abc from the first GET reaches the second.
                CookieManager2.getInstance().saveCookies(connection.getURL(), connection.getHeaderFields());
            }
        });
        return call;
    }

    /**
     * Asserts 200 before parsing, so a failed exchange is reported as a status mismatch and not as
     * a JSON error.
     */
    private static JSONObject send(HttpRequest request) throws Exception {
        Response response = newCall().execute(request);
        assertEquals(200, response.getCode());
        return new JSONObject(new ResponseParser().parse(response.getBody(), null, "UTF-8"));
    }

    @Test
    public void getSendsQueryAndInterceptorHeadersKeepsCookiesAndDecodesGzip() throws Exception {
        // The echoed query shows the expected encoding: insertion order kept, the space sent as
        // "+", the integer sent as text and the null CaptchaCode left out, which gives
        // "Phone=138+0000&Type=8".
        RequestParams params = new RequestParams();
        params.put("Phone", "138 0000");
        params.put("Type", 8);
        params.put("CaptchaCode", null);
        // The test expects method code 0 to produce a GET and code 1 a POST.
        HttpRequest request = new SimpleRequest(0, base + "/echo");
        request.setParams(params);

        JSONObject first = send(request);
        assertEquals("GET", first.getString("method"));
        assertEquals("Phone=138+0000&Type=8", first.getString("query"));
        assertEquals("from-interceptor", first.getString("xTest"));
        // The store was cleared in startServer, so nothing can be sent yet.
        assertTrue(first.isNull("cookie"));
        // Path=/ makes the saved cookie match any path on the same host, as "/any" shows.
        assertEquals("abc", CookieManager2.getInstance().getCookieValue(new URL(base + "/any"), "token"));

        // A new HttpCall still sends the cookie, because the cookie store is the singleton and not
        // the call.
        JSONObject second = send(new SimpleRequest(0, base + "/echo"));
        assertEquals("token=abc", second.getString("cookie"));
    }

    @Test
    public void postSendsParamsAsJsonRawBodyAsIsAndFilesAsMultipart() throws Exception {
        // Params are expected to go out as a JSON body with their types kept: a number, a boolean
        // and a nested array.
        RequestParams params = new RequestParams();
        params.put("Name", "张三");
        params.put("Count", 3);
        params.put("Flag", true);
        params.put("Ids", new JSONArray("[1,2]"));
        HttpRequest request = new SimpleRequest(1, base + "/echo");
        request.setParams(params);
        JSONObject echo = send(request);
        assertEquals("POST", echo.getString("method"));
        assertTrue(echo.getString("contentType").startsWith("application/json"));
        JSONObject body = new JSONObject(echo.getString("body"));
        assertEquals("张三", body.getString("Name"));
        // get returns an Integer here, so the comparison with the boxed 3 passes only if the value
        // arrived as a number and not as a string.
        assertEquals(3, body.get("Count"));
        assertEquals(true, body.get("Flag"));
        assertEquals(2, body.getJSONArray("Ids").getInt(1));

        RequestParams raw = new RequestParams();
        // A raw body set on the params is expected to be sent unchanged, in place of the JSON
        // built from params.
        raw.setBody("{\"Id\":7}");
        request = new SimpleRequest(1, base + "/echo");
        request.setParams(raw);
        assertEquals("{\"Id\":7}", send(request).getString("body"));

        File file = File.createTempFile("crash", ".cr");
        // The temp file is removed when the JVM exits.
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write("stack trace".getBytes("UTF-8"));
        out.close();
        RequestParams upload = new RequestParams();
        // The field name is empty, and the part header is expected to carry it as name="" along
        // with the file's own name.
        upload.addFile("", file);
        // The query in the URL is expected to survive a POST, as the assertion on "platform=1"
        // checks.
        request = new SimpleRequest(1, base + "/echo?platform=1");
        request.setParams(upload);
        echo = send(request);
        assertEquals("platform=1", echo.getString("query"));
        assertTrue(echo.getString("contentType").startsWith("multipart/form-data; boundary="));
        assertTrue(echo.getString("body").contains("name=\"\"; filename=\"" + file.getName() + "\""));
        // CRLF CRLF ends the part headers, and the CRLF after the content comes before the next
        // boundary.
        assertTrue(echo.getString("body").contains("\r\n\r\nstack trace\r\n"));
    }

    @Test
    public void retriesAfterDroppedConnection() throws Exception {
        Response response = newCall().execute(new SimpleRequest(0, base + "/flaky"));
        assertEquals(200, response.getCode());
        assertEquals("ok", new ResponseParser().parse(response.getBody(), null, "UTF-8"));
        // Three hits are the two dropped exchanges plus the one that is answered.
        assertEquals(3, flakyHits.get());
    }

    @Test
    public void httpErrorCodeAndBodyAreSurfaced() throws Exception {
        // A 500 is expected to come back as a Response holding its code and body, not as an
        // exception.
        Response response = newCall().execute(new SimpleRequest(0, base + "/fail"));
        assertEquals(500, response.getCode());
        assertEquals("boom", new ResponseParser().parse(response.getBody(), null, "UTF-8"));
    }
}
