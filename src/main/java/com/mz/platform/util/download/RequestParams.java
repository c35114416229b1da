package com.mz.platform.util.download;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数。GET 时放在查询串里；POST 时作为 JSON 对象发送（setBody 给出的 JSON 原样发送），
 * 带文件时按 multipart/form-data 发送。值为 null 的参数不发送。
 */
public class RequestParams implements Serializable {
    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
    private final List<FilePart> files = new ArrayList<FilePart>();
    private String body;

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public void add(String key, Object value) {
        put(key, value);
    }

    public void put(String name, File file, String mimeType) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        files.add(new FilePart(name, file, mimeType));
    }

    public void addFile(String name, File file) throws FileNotFoundException {
        put(name, file, "application/octet-stream");
    }

    public Object get(String key) {
        return params.get(key);
    }

    public void remove(String key) {
        params.remove(key);
    }

    public void setBody(Object json) {
        body = json == null ? null : json.toString();
    }

    public boolean hasFiles() {
        return !files.isEmpty();
    }

    public String toQueryString(String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
        }
        return sb.toString();
    }

    public String toJson() throws JSONException {
        if (body != null) {
            return body;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json.toString();
    }

    public void writeMultipart(OutputStream out, String boundary, String charset) throws IOException {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) continue;
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(charset));
        }
        for (FilePart part : files) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name
                    + "\"; filename=\"" + part.file.getName() + "\"\r\nContent-Type: " + part.mimeType
                    + "\r\n\r\n").getBytes(charset));
            InputStream in = new FileInputStream(part.file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
    }

    private static class FilePart implements Serializable {
        final String name;
        final File file;
        final String mimeType;

        FilePart(String name, File file, String mimeType) {
            this.name = name;
            this.file = file;
            this.mimeType = mimeType;
        }
    }
}
