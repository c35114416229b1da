/*
 * Inflates the shared list layout, injects its list, empty, header and filter views by id, and
 * returns it as the fragment's view. BaseFragment then calls initData, where subclasses set the
 * adapter.
 */
package com.mz.platform.base;

import android.view.LayoutInflater;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

/**
 * 列表 Fragment：列表上方有头部和筛选区（默认为空），列表为空时可显示 emptyView。
 * 子类在 initData() 中设置适配器。
 */
public abstract class BaseListFragment extends BaseFragment {

    @ViewInject(R.id.list_view)
    protected PullToRefreshSwipeListView mListView;
    /** 与 mListView 为同一个列表 */
    protected PullToRefreshSwipeListView listView;
    @ViewInject(R.id.list_empty)
    protected View emptyView;
    @ViewInject(R.id.list_header)
    protected View mHeaderView;
    @ViewInject(R.id.list_filter)
    protected View mFilterView;

    @Override
    public View getContainerView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.base_list_fragment, null);
        ViewUtils.inject(this, view);
        // Copied after injection so both names point to the injected list; reassigning one of them
        // later does not update the other.
        listView = mListView;
        return view;
    }
}
