/*
 * Hands out cached image display options keyed by an int type code, and decodes bitmaps from a
 * stream or a file. The file decoder first reads only the image size, picks a power-of-two sample
 * size from it, decodes at that size, then rotates the result if asked.
 */
package com.mz.platform.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.SparseArray;

import com.mz.mall.R;
import com.mz.platform.util.image.DisplayOptions;

import java.io.InputStream;

/**
 * 按类型码取图片显示选项，以及图片解码。
 */
public class DisplayOptionsFactory {
    /**
     * Filled lazily by getOptions, and only accessed inside that synchronized method because
     * SparseArray is not thread-safe.
     */
    private static final SparseArray<DisplayOptions> OPTIONS = new SparseArray<DisplayOptions>();

    /** 类型码对应的显示选项（加载中 / 失败占位图），同一类型码返回同一对象 */
    public static synchronized DisplayOptions getOptions(int type) {
        DisplayOptions options = OPTIONS.get(type);
        if (options == null) {
            options = new DisplayOptions(R.drawable.image_loading, R.drawable.image_failed);
            OPTIONS.put(type, options);
        }
        return options;
    }

    public static Bitmap decodeBitmap(InputStream in) {
        return in == null ? null : BitmapFactory.decodeStream(in);
    }

    /**
     * 解码图片文件，按 2 的幂缩小到不超过 maxSize（宽、高），再顺时针旋转 rotate 度。
     * 文件不存在或无法解码时返回 null。
     */
    public static Bitmap decodeBitmap(String path, int[] maxSize, int rotate) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // The bounds-only pass returns no bitmap but sets outWidth and outHeight; a missing or
        // undecodable file leaves them non-positive.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (maxSize != null && maxSize.length >= 2 && maxSize[0] > 0 && maxSize[1] > 0) {
            // Example: a 4000x3000 image with maxSize {1080, 1920} tries 1 and 2 (still 2000
            // wide), then stops at 4, giving about 1000x750.
            while (bounds.outWidth / sample > maxSize[0] || bounds.outHeight / sample > maxSize[1]) {
                sample *= 2;
            }
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // Any multiple of 360, including 0 and -360, returns the decoded bitmap unrotated;
        // negative angles rotate counterclockwise.
        if (bitmap == null || rotate % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
