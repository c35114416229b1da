/*
 * Stream helpers for quiet closing, draining, whole-stream copying with a long byte count, and a
 * buffered copy that reports progress to a callback that may stop it.
 */
package com.mz.platform.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO操作相关工具类。
 */
public class IoUtil {
    /** 静默关闭。 */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            // Any Throwable from close is swallowed.
            c.close();
        } catch (Throwable e) {
        }
    }

    /** 复制进度回调。 */
    public interface ProgressCallback {
        /**
         * @param progress Processed bytes.
         * @param total Total bytes.
         * @return True if continue.
         */
        boolean onProgress(int progress, int total);
    }
    /**
     * Returns true once the stream is fully copied and flushed, false when the callback aborts;
     * neither stream is closed here.
     */
    public static boolean copyWithProgress(InputStream is, OutputStream os, ProgressCallback cb,
            int bufferSize) throws IOException {
        // available() is only an estimate; at 0 or below, total falls back to 512000, so progress
        // can exceed total.
        int total = is.available();
        if (total <= 0)
            total = 500 * 1024;
        byte[] buffer = new byte[bufferSize];
        int len;
        int progress = 0;
        // The callback is asked once with progress 0 before any read, so it can cancel up front.
        if (shouldAbortCopy(cb, progress, total))
            return false;
        while (true) {
            len = is.read(buffer, 0, bufferSize);
            if (len == -1)
                break;
            progress += len;
            os.write(buffer, 0, len);
            if (shouldAbortCopy(cb, progress, total))
                return false;
        }
        os.flush();
        return true;
    }

    /** 回调要求停止且进度未达75%时中止复制。 */
    private static boolean shouldAbortCopy(ProgressCallback cb, int progress, int total) {
        if (cb == null)
            return false;
        if (cb.onProgress(progress, total))
            return false;
        // With total 512000, a stop request at 300000 bytes (58%) aborts, but at 400000 bytes
        // (78%) copying continues. The long cast keeps progress*100 from overflowing int.
        return (long) progress * 100 / total < 75;
    }

    public static void drain(InputStream in) {
        try {
            // Reads and discards to end of stream; an IOException ends it early, and the stream is
            // closed either way.
            byte[] buffer = new byte[32768];
            while (true) {
                int bytesRead = in.read(buffer, 0, buffer.length);
                if (bytesRead == -1)
                    break;
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(in);
        }
    }

    public static void closeQuietly(Closeable entity) {
        if (entity != null) {
            try {
                entity.close();
            } catch (Exception e) {
            }
        }
    }

    public static ByteArrayOutputStream readToStream(InputStream is) throws IOException,
            OutOfMemoryError {
        final ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // The whole stream is held in memory; the -1 that copyAsInt returns for an oversized
        // stream is discarded here.
        copyAsInt(is, bs);
        return bs;
    }

    public static byte[] readAllBytes(InputStream is) throws IOException, OutOfMemoryError {
        return readToStream(is).toByteArray();
    }

    public static int copyAsInt(final InputStream from, final OutputStream to) throws IOException,
            OutOfMemoryError {
        long l = copy(from, to);
        // Counts above Integer.MAX_VALUE become -1, the same value copy returns for a null source.
        if (l > Integer.MAX_VALUE)
            return -1;
        return (int) l;
    }

    public static long copy(final InputStream from, final OutputStream to) throws IOException,
            OutOfMemoryError {
        // A null source returns -1 without touching the output.
        if (from != null) {
            byte[] buf = new byte[4096];
            long total = 0;
            while (true) {
                int r = from.read(buf);
                if (r == -1) {
                    break;
                }
                to.write(buf, 0, r);
                total += r;
            }
            return total;
        } else {
            return -1;
        }
    }
}
