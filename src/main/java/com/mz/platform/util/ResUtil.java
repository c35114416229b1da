/*
 * Static accessors over one Resources object stored by init. Every getter dereferences it, so init
 * must run before the first call or a NullPointerException follows. A later init call replaces it
 * for all callers.
 */
package com.mz.platform.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * 资源读取工具类，应用启动时由 {@link #init(Resources)} 设置资源。
 */
public class ResUtil {
    private static Resources resources;

    public static void init(Resources res) {
        resources = res;
    }

    public static String getString(int resId) {
        return resources.getString(resId);
    }

    /** 按格式串资源填入参数 */
    public static String formatString(int resId, Object... args) {
        // args are applied to the string resource as with String.format.
        return resources.getString(resId, args);
    }

    public static String[] getStringArray(int resId) {
        return resources.getStringArray(resId);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int resId) {
        // Uses the overload without a theme; the annotation only silences its deprecation warning.
        return resources.getColor(resId);
    }

    @SuppressWarnings("deprecation")
    public static ColorStateList getColorStateList(int resId) {
        return resources.getColorStateList(resId);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int resId) {
        return resources.getDrawable(resId);
    }

    public static Bitmap getBitmap(int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    /** 尺寸资源的像素值（取整） */
    public static int getDimen(int resId) {
        // Rounds to the nearest pixel and gives at least 1 for a non-zero size, whereas
        // getDimension returns the raw float.
        return resources.getDimensionPixelSize(resId);
    }

    public static float getDimension(int resId) {
        return resources.getDimension(resId);
    }

    public static int getScreenWidth() {
        return resources.getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return resources.getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5 +
        // 0.5 = 5 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()) + 0.5f);
    }
}
