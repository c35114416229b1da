package com.mz.platform.util.download.http;

import java.io.InputStream;

public class ResponseBody {
    private final InputStream stream;
    private final long length;

    ResponseBody(InputStream stream, long length) {
        this.stream = stream;
        this.length = length;
    }

    public InputStream byteStream() {
        return stream;
    }

    /**
     * -1 when unknown (gzip, chunked).
     */
    public long contentLength() {
        return length;
    }
}
