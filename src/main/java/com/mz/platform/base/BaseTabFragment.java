/*
 * Hosts tab pages inside a fragment and keeps them in the child FragmentManager, so they follow
 * this fragment's lifecycle. getContainerView inflates the layout and builds TabPages on the top
 * bar. It runs init() there, during onCreateView, rather than in initData, which is left empty.
 */
package com.mz.platform.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mz.mall.R;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.LazyViewPager;

import java.util.List;
import java.util.Map;

/**
 * 带标签页的 Fragment，页面放在子 FragmentManager 中。子类在 init() 中调用 addViews(...)。
 */
public abstract class BaseTabFragment extends BaseFragment implements TabPages.Host {

    @ViewInject(R.id.tab_bar_top)
    protected View tabContainer;
    @ViewInject(R.id.tab_pager)
    protected LazyViewPager viewPager;

    private TabPages pages;
    /**
     * Stored so that a setNeedCache call made before the view exists still reaches TabPages once
     * it is built.
     */
    private boolean needCache;

    public abstract void init();

    @Override
    public View getContainerView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.base_tab_fragment, null);
        ViewUtils.inject(this, view);
        pages = new TabPages(getChildFragmentManager(), viewPager, (LinearLayout) tabContainer, this);
        pages.setNeedCache(needCache);
        init();
        return view;
    }

    @Override
    public void initData() {
    }

    public void addViews(String[] titles, List<?> fragments, Map<?, ? extends Map<?, ?>> setters) throws Exception {
        pages.build(titles, null, fragments, setters);
    }

    @Override
    public boolean canChange(int position) {
        return true;
    }

    @Override
    public void onPageChanged(int position) {
    }

    public Fragment getFragment(int position) {
        return pages.getFragment(position);
    }

    /** 切走的页面保留视图 */
    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
        // pages stays null until getContainerView runs; after that, the setting is applied at
        // once.
        if (pages != null) {
            pages.setNeedCache(needCache);
        }
    }

    /** 页面高度随内容（放在可滚动的容器中时） */
    public void setNeedWrapContent(boolean wrap) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        // Wrapping gives height WRAP_CONTENT and weight 0. Otherwise height 0 with weight 1 makes
        // the pager fill the remaining space. The cast requires a LinearLayout parent.
        params.height = wrap ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        params.weight = wrap ? 0 : 1;
        viewPager.setLayoutParams(params);
    }
}
