/*
 * Turns ShareSDK's complete, error and cancel callbacks for a share into a matching toast for each
 * outcome. Every toast is posted through a Handler bound to the main looper, so the callbacks may
 * arrive on any thread.
 */
package com.mz.platform.util.sharesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mz.mall.R;
import com.mz.platform.util.ToastUtil;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 分享结果：成功、失败、取消时提示用户（在主线程）。
 */
public class ShareCallback2 implements PlatformActionListener {
    private final Context context;
    /**
     * Bound to the main looper at construction, so posted toasts run on the UI thread whichever
     * thread built this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ShareCallback2(Context context) {
        this.context = context;
    }

    private void toast(final int textRes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(context, textRes);
            }
        });
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        toast(R.string.share_done);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        toast(R.string.share_failed);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        toast(R.string.share_cancelled);
    }
}
