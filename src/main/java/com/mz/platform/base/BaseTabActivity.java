/*
 * Builds a tab screen from one layout that holds both tab bars, the pager, a fixed top area and a
 * bottom tool bar. Page work goes to a TabPages object created just before init(). addViews reads
 * the tab style once, so changing the style afterwards does not change which bar is used. Most of
 * the remaining methods forward straight to TabPages, several of them under more than one name.
 */
package com.mz.platform.base;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.mz.mall.R;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.LazyViewPager;

import java.util.List;
import java.util.Map;

/**
 * 标签页界面：标签栏 + 可切换的 Fragment 页面。子类在 init() 中调用 addViews(...)。
 * setters 为 {标签序号 -> {Fragment 的 setter 名 -> 值}}，创建页面时按名调用。
 */
public abstract class BaseTabActivity extends BaseActivity implements TabPages.Host {

    /** 标签放在底部（带图标的主导航） */
    public static final int TAB_STYLE_BOTTOM = 4;

    @ViewInject(R.id.tab_top_fixed)
    private LinearLayout topFixedContainer;
    @ViewInject(R.id.tab_bar_top)
    private LinearLayout topTabBar;
    @ViewInject(R.id.tab_bar_bottom)
    private LinearLayout bottomTabBar;
    @ViewInject(R.id.tab_pager)
    private LazyViewPager viewPager;
    @ViewInject(R.id.tab_bottom_tool_bar)
    private LinearLayout bottomToolBar;

    private TabPages pages;
    /**
     * Defaults to 0, so the tabs sit on top unless TAB_STYLE_BOTTOM is set.
     */
    private int tabStyle;

    /**
     * 子类覆写时须先调用 super
     */
    @Override
    public void addViewIntoContent() {
        addView(R.layout.base_tab_activity);
        // Created after the layout is added and before init(), so addViews called from init()
        // finds pages ready. It starts on the top bar.
        pages = new TabPages(getSupportFragmentManager(), viewPager, topTabBar, this);
        init();
    }

    public abstract void init();

    public void addViews(String[] titles, List<?> fragments) throws Exception {
        addViews(titles, null, null, fragments, null);
    }

    public void addViews(String[] titles, List<?> fragments, Map<?, ? extends Map<?, ?>> setters) throws Exception {
        addViews(titles, null, null, fragments, setters);
    }

    public void addViews(String[] titles, Object reserved, int[] tabIcons, List<?> fragments) throws Exception {
        addViews(titles, reserved, tabIcons, fragments, null);
    }

    /**
     * @param reserved 调用方都传 null，未使用
     * @param tabIcons 标签图标，可为 null
     */
    public void addViews(String[] titles, Object reserved, int[] tabIcons, List<?> fragments,
                         Map<?, ? extends Map<?, ?>> setters) throws Exception {
        // Example: after setTabStyle(4), bottom is true, so the top bar becomes GONE, the bottom
        // bar becomes VISIBLE and pages is pointed at the bottom bar. Any other style does the
        // reverse.
        boolean bottom = tabStyle == TAB_STYLE_BOTTOM;
        topTabBar.setVisibility(bottom ? View.GONE : View.VISIBLE);
        bottomTabBar.setVisibility(bottom ? View.VISIBLE : View.GONE);
        pages.setTabBar(bottom ? bottomTabBar : topTabBar);
        pages.build(titles, tabIcons, fragments, setters);
    }

    /**
     * 是否允许切换到该页（点击标签或滑动时询问）
     */
    @Override
    public boolean canChange(int position) {
        // Returning true lets every switch through; override this to refuse a position.
        return true;
    }

    /**
     * 切换到新页面后调用
     */
    @Override
    public void onPageChanged(int position) {
    }

    public Fragment getFragment(int position) {
        return pages.getFragment(position);
    }

    public int getPos() {
        return pages.getPos();
    }

    /** -1 表示保持当前页 */
    public void setCurrentTab(int position) {
        pages.setCurrentTab(position);
    }

    /** 在 addViews 之前设置初始页 */
    public void setInitPosition(int position) {
        pages.setInitPosition(position);
    }

    public void changeText(int position) {
        pages.changeText(position);
    }

    /** TAB_STYLE_BOTTOM 把标签放到底部，其余放在顶部；在 addViews 之前设置 */
    public void setTabStyle(int style) {
        tabStyle = style;
    }

    /** 标签栏背景透明度 0~255 */
    public void setTabBgAlpha(int alpha) {
        for (LinearLayout bar : new LinearLayout[] {topTabBar, bottomTabBar}) {
            Drawable background = bar.getBackground();
            if (background != null) {
                // mutate() gives this bar its own drawable state, so changing the alpha does not
                // affect other views that share the same background resource.
                background.mutate().setAlpha(alpha);
            }
        }
    }

    /** 页数不超过 limit 时，切走的页面不销毁 */
    public void setTabLimit(int limit) {
        pages.setKeepLimit(limit);
    }

    public void setMaxTabCount(int count) {
        // Same as setTabLimit; count is the keep-alive limit, not a cap on the number of tabs.
        setTabLimit(count);
    }

    /** 各标签上的提示点 */
    public void setTabTips(List<Boolean> visible) {
        pages.showDots(visible);
    }

    public void showTabBadges(List<Boolean> visible) {
        // Same call as setTabTips and showTabDots.
        pages.showDots(visible);
    }

    public void showTabDots(List<Boolean> visible) {
        pages.showDots(visible);
    }

    /**
     * 禁止左右滑动切换页面（仍可点标签）
     *
     * @param flag 调用方传 4，未使用
     */
    public void setTabNoScrollable(int flag) {
        // Nothing in this class turns swiping back on.
        viewPager.setScrollable(false);
    }

    public void setTopTabVisibility(int visibility) {
        // Affects only the top bar, and a later addViews resets its visibility from the tab style.
        topTabBar.setVisibility(visibility);
    }

    /** 标签栏上方的固定区域，默认隐藏 */
    public LinearLayout getTopFixedContainer() {
        return topFixedContainer;
    }

    /** 页面下方的工具栏 */
    public LinearLayout getBottomToolBar() {
        return bottomToolBar;
    }
}
