/*
 * Base layout for home-page sections that can reload themselves. autoRefresh reads the section's
 * FrameItemBean and, once its Refresh interval in minutes has passed since lastRefreshTime, calls
 * refresh() or loadData(true). Subclasses set frameItem, itemId and lastRefreshTime when they bind
 * data, and override these two hooks, which do nothing here.
 */
package com.mz.mall.main.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * @text 可以自动刷新的view 应该继承此类
 */
public class BaseItemView extends LinearLayout {

    protected FrameItemBean frameItem;
    protected String itemId;
    protected long lastRefreshTime;

    public BaseItemView(Context context) {
        super(context);
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void autoRefresh() {
        if (frameItem == null) {
            return;
        }

        // A Refresh of zero or less turns automatic reload off for this section.
        if (frameItem.Refresh > 0) {

            long now = System.currentTimeMillis();

            // Refresh is in minutes. With Refresh = 5 the limit is 5 * 60 * 1000 = 300000 ms, so a
            // reload happens only after more than five minutes.
            if (now - lastRefreshTime > frameItem.Refresh * 60 * 1000) {
                // ExtraAction Type 1 reloads the current data and Type 2 fetches more. Any other
                // Type does nothing, and no ExtraAction means a plain refresh.
                if (frameItem.ExtraAction != null) {

                    // 点击列表 刷新
                    // 点击更多 ： 刷新去加载更多，再刷新
                    if (frameItem.ExtraAction.Type == 1) {

                        refresh();

                    } else if (frameItem.ExtraAction.Type == 2) {

                        loadData(true);

                    }
                } else {

                    refresh();

                }
            }
        }
    }

    public void refresh() {

    }

    /**
     * 加载更多 供子类具体实现
     *
     * @param more true：刷出更多数据 false 刷新当前数据
     */
    public void loadData(boolean more) {

    }
}
