package com.mz.platform.util.download;

import com.mz.platform.util.IoUtil;
import com.mz.platform.util.download.http.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseParser {
    /**
     * 按 charset 读出响应文本并报告进度；没有内容时返回 null，中途取消时返回 null。
     */
    public String parse(ResponseBody body, ProgressHandler handler, String charset) throws IOException {
        if (body == null || body.byteStream() == null) {
            return null;
        }
        InputStream in = body.byteStream();
        long total = body.contentLength();
        long current = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (handler != null && !handler.shouldContinue(total, current, true)) {
                return null;
            }
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                if (handler != null && !handler.shouldContinue(total, current, false)) {
                    return null;
                }
            }
            if (handler != null) {
                handler.shouldContinue(total, current, true);
            }
        } finally {
            IoUtil.closeSilently(in);
        }
        return out.toString(charset == null ? "UTF-8" : charset);
    }
}
