/*
 * Pairs an Android Context with the ShareDataBean fetched by key; both are final fields set once
 * by the constructor.
 */
package com.mz.platform.util.sharesdk;

import android.content.Context;

/**
 * 按 key 取得的分享所带的来源数据（key、引用编码与类型）。
 */
public class ShareCallback {
    public final Context context;
    public final ShareDataBean data;

    public ShareCallback(Context context, ShareDataBean data) {
        this.context = context;
        this.data = data;
    }
}
