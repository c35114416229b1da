/*
 * Streams a response body into the file at the given path, either truncating it or appending to
 * the bytes already there. Progress goes to a ProgressHandler that can stop the copy. The finished
 * file can be renamed to a name not yet taken. Returns the file, or null when the body or path is
 * missing.
 */
package com.mz.platform.util.download;

import android.text.TextUtils;

import com.mz.platform.util.IoUtil;
import com.mz.platform.util.download.http.ResponseBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResponseFileSaver {
    public ResponseFileSaver() {
    }

    public File saveToFile(ResponseBody body, ProgressHandler handler, String path, boolean appendMode, String rename) throws IOException {
        File file = null;
        if (body != null && !TextUtils.isEmpty(path)) {
            file = new File(path);
            // A missing file is created after its parent directories; if they cannot be made,
            // opening the stream below throws instead.
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (dir.exists() || dir.mkdirs()) {
                    file.createNewFile();
                }
            }

            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;

            try {
                FileOutputStream fos;
                long loadSize = 0;
                // In append mode counting starts at the bytes on disk: 1000 existing bytes plus a
                // 500-byte body gives totalCount 1500 and a first report of 1000.
                if (appendMode) {
                    loadSize = file.length();
                    fos = new FileOutputStream(path, true);
                } else {
                    fos = new FileOutputStream(path);
                }
                long totalCount = loadSize + body.contentLength();

                bis = new BufferedInputStream(body.byteStream());
                bos = new BufferedOutputStream(fos);

                // a cancelled transfer returns the file as it is, without flushing or renaming
                if (handler != null && !handler.shouldContinue(totalCount, loadSize, true)) {
                    return file;
                }

                // Copies in 4096-byte chunks and asks the handler after each one; a false answer
                // stops the copy and leaves the partial file.
                byte[] buffer = new byte[4096];
                int len;

                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                    loadSize += len;

                    if (handler != null && !handler.shouldContinue(totalCount, loadSize, false)) {
                        return file;
                    }
                }

                bos.flush();

                // A final forced report, so listeners see the finished size even when the last
                // chunk's report was throttled.
                if (handler != null) {
                    handler.shouldContinue(totalCount, loadSize, true);
                }
            } finally {
                // Both streams close even when copying throws; closing bos also closes the
                // FileOutputStream it wraps.
                IoUtil.closeSilently((Closeable) bis);
                IoUtil.closeSilently(bos);
            }

            if (file.exists() && !TextUtils.isEmpty(rename)) {
                File newFile = new File(file.getParent(), rename);

                // While the target name is taken, the current time in milliseconds is prefixed to
                // the requested name and checked again.
                while (newFile.exists()) {
                    newFile = new File(file.getParent(), "" + System.currentTimeMillis() + rename);
                }

                // If renaming fails, the file keeps its original path and that file is returned.
                if (file.renameTo(newFile)) {
                    file = newFile;
                }
            }
        }

        return file;
    }
}
