package com.mz.platform.util.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片加载过程回调，在主线程调用。
 */
public interface ImageLoadListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap bitmap);

    void onLoadingCancelled(String imageUri, View view);
}
