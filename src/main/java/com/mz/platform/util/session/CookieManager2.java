package com.mz.platform.util.session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpCookie;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 接口请求用的 cookie 存储：保存响应的 Set-Cookie，按域名和路径回送，flush 时写入临时目录
 * （在 Android 上即应用的缓存目录）下的文件，init 时读回。
 */
public class CookieManager2 {
    private static CookieManager2 instance;

    private final List<Cookie> cookies = new ArrayList<Cookie>();
    private File file;

    public static synchronized CookieManager2 getInstance() {
        if (instance == null) {
            instance = new CookieManager2();
        }
        return instance;
    }

    /**
     * 读入上次保存的 cookie
     */
    public synchronized void init() {
        file = new File(System.getProperty("java.io.tmpdir"), "cookies");
        cookies.clear();
        if (!file.isFile()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.split("\t", -1);
                    if (f.length == 6) {
                        Cookie c = new Cookie(f[0], f[1], f[2], f[3], Long.parseLong(f[4]), Boolean.parseBoolean(f[5]));
                        if (!c.isExpired()) {
                            cookies.add(c);
                        }
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveCookies(URL url, Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            for (String header : entry.getValue()) {
                List<HttpCookie> parsed;
                try {
                    parsed = HttpCookie.parse(header);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                for (HttpCookie hc : parsed) {
                    String domain = hc.getDomain() == null ? url.getHost() : hc.getDomain();
                    String reqHost = url.getHost().toLowerCase();
                    String cookieDomain = domain.replaceFirst("^\\.", "").toLowerCase();
                    if (!reqHost.equals(cookieDomain) && !reqHost.endsWith("." + cookieDomain)) {
                        continue;
                    }
                    long expires = hc.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + hc.getMaxAge() * 1000;
                    Cookie c = new Cookie(hc.getName(), hc.getValue(), domain.replaceFirst("^\\.", "").toLowerCase(),
                            hc.getPath() == null ? "/" : hc.getPath(), expires, hc.getSecure());
                    for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
                        Cookie old = it.next();
                        if (old.name.equals(c.name) && old.domain.equals(c.domain) && old.path.equals(c.path)) {
                            it.remove();
                        }
                    }
                    // Max-Age=0 或已过期的 Expires 表示删除
                    if (!c.isExpired()) {
                        cookies.add(c);
                    }
                }
            }
        }
    }

    /**
     * @return "a=1; b=2"，没有时为 ""
     */
    public synchronized String getCookieHeader(URL url) {
        StringBuilder sb = new StringBuilder();
        for (Cookie c : cookies) {
            if (c.matches(url)) {
                if (sb.length() > 0) sb.append("; ");
                sb.append(c.name).append('=').append(c.value);
            }
        }
        return sb.toString();
    }

    public synchronized String getCookieValue(URL url, String name) {
        for (Cookie c : cookies) {
            if (c.name.equals(name) && c.matches(url)) {
                return c.value;
            }
        }
        return null;
    }

    public synchronized void flush() {
        if (file == null) {
            return;
        }
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                for (Cookie c : cookies) {
                    writer.write(c.name + "\t" + c.value + "\t" + c.domain + "\t" + c.path + "\t" + c.expires + "\t" + c.secure + "\n");
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void clearAll() {
        cookies.clear();
        flush();
    }

    private static class Cookie {
        final String name, value, domain, path;
        final long expires;
        final boolean secure;

        Cookie(String name, String value, String domain, String path, long expires, boolean secure) {
            this.name = name;
            this.value = value;
            this.domain = domain;
            this.path = path;
            this.expires = expires;
            this.secure = secure;
        }

        boolean isExpired() {
            return expires >= 0 && expires <= System.currentTimeMillis();
        }

        boolean matches(URL url) {
            String host = url.getHost().toLowerCase();
            String path = url.getPath().length() == 0 ? "/" : url.getPath();
            return !isExpired() && (host.equals(domain) || host.endsWith("." + domain))
                    && path.startsWith(this.path) && (!secure || "https".equalsIgnoreCase(url.getProtocol()));
        }
    }
}
