/*
 * Resolves the app's storage directories and reads, writes and deletes files in them. init picks a
 * base directory from rootPath and cachePath. Each path getter goes through dir, which runs init
 * on first use, creates the directory and returns it with a trailing separator. Cache names passed
 * to the text file methods and openFile resolve under the cache subdirectory.
 */
package com.mz.platform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地存储工具类。外部存储可写时数据放在 rootPath/mzmall 下，否则放在应用缓存目录
 * （cachePath，由应用启动时设置）下。目录路径都以分隔符结尾，便于直接拼接文件名。
 */
public class StorageUtil {
    private static final String APP_DIR = "mzmall";
    private static final String SPLASH_SCREEN_KEY = "cache_splash_screen";

    /** 存储根目录（外部存储） */
    public static String rootPath = externalRoot();
    /** 应用缓存目录 */
    public static String cachePath = "";

    /**
     * Chosen by init and reused by every path getter; changing rootPath or cachePath afterwards
     * has no effect until init runs again.
     */
    private static String basePath;

    private static String externalRoot() {
        try {
            // Any exception from the storage query also falls back to "".
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /** 按当前的 rootPath / cachePath 确定存储目录 */
    public static synchronized void init() {
        String base;
        File root = TextUtils.isEmpty(rootPath) ? null : new File(rootPath);
        // Example: a writable "/sdcard" gives "/sdcard/mzmall". Otherwise cachePath is used as it
        // stands, and with neither, the base falls back to mzmall under java.io.tmpdir.
        if (root != null && root.isDirectory() && root.canWrite()) {
            base = new File(root, APP_DIR).getAbsolutePath();
        } else if (!TextUtils.isEmpty(cachePath)) {
            base = cachePath;
            rootPath = cachePath;
        } else {
            base = new File(System.getProperty("java.io.tmpdir"), APP_DIR).getAbsolutePath();
        }
        basePath = base;
    }

    private static synchronized String dir(String name) {
        if (basePath == null) {
            init();
        }
        File dir = name == null ? new File(basePath) : new File(basePath, name);
        // The directory is created on every call, so a directory removed by clearCache comes back
        // on the next request.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getStoragePath() {
        return dir(null);
    }

    public static String getCachePath() {
        return dir("cache");
    }

    public static String getDataPath() {
        return dir("data");
    }

    public static String getImageCacheDir() {
        return dir("image");
    }

    /** 崩溃日志目录（不带结尾分隔符） */
    public static String getCrashDir() {
        String crash = dir("crash");
        return crash.substring(0, crash.length() - 1);
    }

    /** 当前用户缓存键的前缀（登录账号），未登录时为 "" */
    public static String getCachePrefix() {
        PreferenceStore store = PreferenceStore.peek();
        // Reads the "userName" key from the store last opened through PreferenceStore.getInstance;
        // before any such call there is no store and the prefix is "".
        return store == null ? "" : store.getString("userName", "");
    }

    public static String getSplashScreenKey() {
        return SPLASH_SCREEN_KEY;
    }

    /** 绝对路径原样返回，缓存名解析到缓存目录下 */
    public static String resolvePath(String pathOrName) {
        // Only a leading separator marks a path as absolute; for example, "home.json" becomes
        // <base>/cache/home.json.
        if (pathOrName.startsWith(File.separator)) {
            return pathOrName;
        }
        return getCachePath() + pathOrName;
    }

    /** 写入文本（覆盖），pathOrName 为绝对路径或缓存名 */
    public static boolean writeFile(String content, String pathOrName) {
        File file = new File(resolvePath(pathOrName));
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A null content writes an empty file; text is encoded as UTF-8.
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtil.closeSilently(out);
        }
    }

    /** 读取文本，文件不存在或读取失败时返回 "" */
    public static String readFile(String pathOrName) {
        File file = new File(resolvePath(pathOrName));
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized once from the file length, and read may return fewer bytes per
            // call. The loop therefore advances off until the buffer is full or read returns -1 at
            // end of file, and only the off bytes actually read are decoded.
            byte[] buf = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
                off += n;
            }
            return new String(buf, 0, off, "UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            IoUtil.closeSilently(in);
        }
    }

    public static FileInputStream openFile(String path) throws IOException {
        return new FileInputStream(resolvePath(path));
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return false;
        }
        // Unlike the text methods, path is used as given and is not resolved under the cache
        // directory.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Always JPEG, so transparency is lost; quality runs from 0 to 100, and the compress
            // result becomes the return value.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            IoUtil.closeSilently(out);
        }
    }

    /** 文件或目录（递归）的字节数 */
    public static long getDirSize(String path) {
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for entries that are unreadable or are not directories, so they
        // add nothing to the total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /** 删除文件或整个目录 */
    public static void deleteDir(String path) {
        if (!TextUtils.isEmpty(path)) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        // Children are deleted first because File.delete fails on a directory that still has
        // entries.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** 删除图片缓存 */
    public static void clearCache() {
        // Deletes the image directory itself; the next getImageCacheDir call recreates it empty.
        deleteDir(getImageCacheDir());
    }

    /** 清空应用配置 */
    public static void clearPreferences(Context context) {
        PreferenceStore.getInstance(context).clear();
    }

    /** 删除目录下修改时间早于 expiry 毫秒之前的文件 */
    public static void clearExpired(String path, long expiry) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        // Example: an expiry of 86,400,000 ms deletes files last modified more than one day ago;
        // subdirectories are walked but never deleted themselves.
        long deadline = System.currentTimeMillis() - expiry;
        for (File child : children) {
            if (child.isDirectory()) {
                clearExpired(child.getAbsolutePath(), expiry);
            } else if (child.lastModified() < deadline) {
                child.delete();
            }
        }
    }
}
