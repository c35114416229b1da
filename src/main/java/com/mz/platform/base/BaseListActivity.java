package com.mz.platform.base;

import com.mz.mall.R;
import com.mz.mall.enterprise.business.consultation.BusinessConsultationActivity;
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
        // The consultation list's rows swipe to their delete; no other list's do.
        addView(this instanceof BusinessConsultationActivity ? R.layout.base_swipe_list_activity : R.layout.base_list_activity);
        init();
    }

    public abstract void init();
}
