/*
 * Adds the layout from getListLayout to the content area, then calls init(), so the adapter is
 * attached only after the layout exists. Any replacement layout must keep the list_view id.
 */
package com.mz.platform.base;

import com.mz.mall.R;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

/**
 * 列表界面：内容区只有一个下拉刷新列表，子类在 init() 中设置适配器。
 */
public abstract class BaseListActivity extends BaseActivity {

    @ViewInject(R.id.list_view)
    protected PullToRefreshSwipeListView mListView;

    @Override
    public void addViewIntoContent() {
        addView(getListLayout());
        init();
    }

    /** 内容布局，含 id 为 list_view 的列表；行可滑动删除的界面换成 base_swipe_list_activity */
    protected int getListLayout() {
        return R.layout.base_list_activity;
    }

    public abstract void init();
}
