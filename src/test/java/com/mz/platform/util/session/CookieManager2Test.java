/*
 * Drives the CookieManager2 singleton directly, with header maps shaped like those from
 * HttpURLConnection.getHeaderFields. Before each test, java.io.tmpdir points at a fresh JUnit
 * temporary folder while init runs, and it is restored afterwards because the property is
 * JVM-wide. One test covers matching by host and path, replacing a value and deleting on
 * Max-Age=0. The other covers flush followed by init, the dropping of an already expired cookie,
 * and clearAll.
 */
package com.mz.platform.util.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CookieManager2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String oldTmpDir;
    /**
     * The same instance serves every test, so its state depends on the init call in
     * pointStoreAtTempFolder.
     */
    private final CookieManager2 cookies = CookieManager2.getInstance();

    @Before
    public void pointStoreAtTempFolder() {
        oldTmpDir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
        cookies.init();
    }

    @After
    public void restoreTmpDir() {
        System.setProperty("java.io.tmpdir", oldTmpDir);
    }

    /**
     * Maps "Set-Cookie" to all the given values, the way a response header map holds a repeated
     * header.
     */
    private static Map<String, List<String>> setCookie(String... values) {
        return Collections.singletonMap("Set-Cookie", Arrays.asList(values));
    }

    @Test
    public void sendsBackByHostAndPathAndDeletesOnMaxAgeZero() throws Exception {
        URL login = new URL("http://127.0.0.1:8080/api/login");
        cookies.saveCookies(login, setCookie("token=abc; Path=/", "sid=1; Path=/api", "ad=x; Domain=example.org; Path=/"));

        // /api/list matches both paths, and the values are joined with "; " in the order they were
        // saved.
        assertEquals("token=abc; sid=1", cookies.getCookieHeader(new URL("http://127.0.0.1:8080/api/list")));
        assertEquals("token=abc", cookies.getCookieHeader(new URL("http://127.0.0.1:8080/home")));
        assertEquals("", cookies.getCookieHeader(new URL("http://m.example.org/")));
        assertEquals("abc", cookies.getCookieValue(login, "token"));

        // token is replaced with a new value, and Max-Age=0 removes sid, so /api/login gets only
        // token=def.
        cookies.saveCookies(login, setCookie("token=def; Path=/", "sid=; Max-Age=0; Path=/api"));
        assertEquals("token=def", cookies.getCookieHeader(login));
    }

    @Test
    public void flushPersistsAcrossInitAndClearAllEmptiesTheStore() throws Exception {
        URL url = new URL("http://127.0.0.1/");
        // The cookie whose Expires date is in the past must not come back after the reload.
        cookies.saveCookies(url, setCookie("token=abc; Path=/", "old=1; Expires=Thu, 01 Jan 2015 00:00:00 GMT"));
        cookies.flush();

        cookies.init();
        assertEquals("token=abc", cookies.getCookieHeader(url));

        // Running init after clearAll gives an empty store, so clearing also reaches what flush
        // wrote.
        cookies.clearAll();
        cookies.init();
        assertEquals("", cookies.getCookieHeader(url));
        assertNull(cookies.getCookieValue(url, "token"));
    }
}
