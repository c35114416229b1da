package com.mz.platform.util.image;

/**
 * 图片显示选项：加载中与加载失败时显示的图片（0 表示不显示）。
 */
public class DisplayOptions {
    final int loadingRes;
    final int failRes;

    public DisplayOptions(int loadingRes, int failRes) {
        this.loadingRes = loadingRes;
        this.failRes = failRes;
    }
}
