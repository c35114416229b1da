/*
 * Adjusts one activity's status bar: the translucent window flag, dark status-bar icons on API 23
 * and up, and a colored strip added to the decor view behind a translucent bar. The strip is kept
 * in tintView, so repeated color changes reuse the same view instead of adding new ones.
 */
package com.mz.platform.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏：透明、浅色图标模式，以及透明状态栏下在其后方铺一层颜色。
 */
public class StatusBarHelper {
    private final Activity activity;
    private View tintView;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    public void setTranslucent(boolean translucent) {
        Window window = activity.getWindow();
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** 浅色模式：状态栏图标用深色 */
    @SuppressWarnings("deprecation")
    public void setLightMode(boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Reads the current flags and changes only the light-status-bar bit, so other system UI
        // flags are kept.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public void setTintColor(int color) {
        if (tintView == null) {
            // Only the first call adds the strip, and its height is read only here, so later calls
            // just recolor it.
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            tintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight());
            // FrameLayout params with top gravity pin the strip to the top edge, under the bar.
            params.gravity = android.view.Gravity.TOP;
            decor.addView(tintView, params);
        }
        tintView.setBackgroundColor(color);
    }

    private int statusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the system dimension is not found, the strip gets height 0 and shows nothing.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
