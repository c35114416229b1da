/*
 * Stores one Java-serialized object per file, using StorageUtil.resolvePath to turn the key into a
 * path; save and load must use the same key.
 */
package com.mz.platform.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化的对象保存到文件（绝对路径或缓存名）并读回。保存 null 删除缓存。
 */
public class CacheStore<T> {

    public boolean save(T value, String key) {
        File file = new File(StorageUtil.resolvePath(key));
        if (value == null) {
            // Saving null deletes the file; the result is false if there was no file to delete.
            return file.delete();
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(value);
            return true;
        } catch (Exception e) {
            // A failed write deletes the partial file, so load later finds nothing instead of a
            // broken stream.
            file.delete();
            return false;
        } finally {
            IoUtil.closeSilently(out);
        }
    }

    /** 读回保存的对象，没有或读取失败时为 null */
    @SuppressWarnings("unchecked")
    public T load(String key) {
        File file = new File(StorageUtil.resolvePath(key));
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return (T) in.readObject();
        } catch (Exception e) {
            // A corrupt file, or a class that can no longer be deserialized, also gives null.
            return null;
        } finally {
            IoUtil.closeSilently(in);
        }
    }
}
