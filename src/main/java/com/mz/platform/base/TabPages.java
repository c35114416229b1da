/*
 * Keeps a tab bar and a LazyViewPager in step. build creates one fragment per class, inflates one
 * tab per title and installs a new adapter, then removes the previous build's fragments. Tab
 * clicks and swipes both ask the Host's canChange before switching, and a refused swipe sends the
 * pager back to pos. pos is the one record of the selected page, shared by the click handler, the
 * swipe listener and setCurrentTab. initPosition is read only at the next build, while keepLimit
 * and needCache are read each time the adapter destroys a page.
 */
package com.mz.platform.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * BaseTabActivity 与 BaseTabFragment 共用的标签页：标签栏 + LazyViewPager + 各页 Fragment。
 */
final class TabPages {

    /**
     * Lets the owning screen refuse a switch (canChange) and hear about an accepted one
     * (onPageChanged); tab clicks and swipes both go through it.
     */
    interface Host {
        boolean canChange(int position);

        void onPageChanged(int position);
    }

    private final FragmentManager fragmentManager;
    private final LazyViewPager pager;
    private final Host host;
    private LinearLayout tabBar;
    private final List<View> tabs = new ArrayList<View>();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<Boolean> dots;
    /**
     * Counts builds; each adapter keeps the value current when it was made and folds it into its
     * item ids.
     */
    private int generation;
    /**
     * Index of the selected page; new positions are compared against it so that picking the
     * current page again does nothing.
     */
    private int pos;
    private int initPosition;
    /**
     * Read by destroyItem on every page removal; with the default 0 and needCache false, pages are
     * destroyed normally whenever there is at least one.
     */
    private int keepLimit;
    private boolean needCache;

    TabPages(FragmentManager fragmentManager, LazyViewPager pager, LinearLayout tabBar, Host host) {
        this.fragmentManager = fragmentManager;
        this.pager = pager;
        this.tabBar = tabBar;
        this.host = host;
        // Swipes come back through onSwiped, so they pass the same canChange check as tab clicks.
        pager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onSwiped(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    void setTabBar(LinearLayout tabBar) {
        this.tabBar = tabBar;
    }

    /**
     * 建立（或重建）标签与页面：每页按类新建 Fragment，并调用 setters 中该页的 {setter 名 -> 值}。
     */
    void build(String[] titles, int[] icons, List<?> classes, Map<?, ? extends Map<?, ?>> setters) throws Exception {
        // All fragments are created before anything is torn down, so if FragmentArgs.create
        // throws, the previous tabs, fragments and adapter stay as they were.
        List<Fragment> created = new ArrayList<Fragment>();
        for (int i = 0; i < classes.size(); i++) {
            created.add(FragmentArgs.create((Class<?>) classes.get(i), setters == null ? null : setters.get(i)));
        }
        List<Fragment> old = fragments;
        fragments = created;
        // The new generation gives the new adapter its own id range, so FragmentManager does not
        // hand back a fragment from the previous build.
        generation++;

        tabBar.removeAllViews();
        tabs.clear();
        LayoutInflater inflater = LayoutInflater.from(tabBar.getContext());
        // The tab count follows titles, not classes; a null titles array leaves the bar empty
        // while the pages are still created.
        for (int i = 0; titles != null && i < titles.length; i++) {
            View tab = inflater.inflate(R.layout.base_tab_item, tabBar, false);
            ((TextView) tab.findViewById(R.id.tab_title)).setText(titles[i]);
            if (icons != null && i < icons.length) {
                ImageView icon = (ImageView) tab.findViewById(R.id.tab_icon);
                icon.setImageResource(icons[i]);
                icon.setVisibility(View.VISIBLE);
            }
            // Each click listener needs its own final copy of i; a click on the current tab, or on
            // one the host refuses, does nothing.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index != pos && host.canChange(index)) {
                        setCurrentTab(index);
                    }
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the bar.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);
        }
        // Applies the last dot list again to the newly inflated tabs, so the dots survive a
        // rebuild.
        showDots(dots);

        // An out-of-range initPosition falls back to 0; for example, initPosition 5 with 3 classes
        // starts on page 0. pos is set before setCurrentItem, so any selection event for this page
        // matches pos and onSwiped ignores it.
        pos = initPosition >= 0 && initPosition < created.size() ? initPosition : 0;
        pager.setAdapter(new Adapter(fragmentManager, created, setters, generation));
        pager.setCurrentItem(pos);
        changeText(pos);
        // Old fragments are removed only after the new adapter is installed.
        removeFragments(old);
    }

    /**
     * Removes only fragments that are still added, and begins a transaction only if there is one;
     * commitAllowingStateLoss lets a rebuild run even after state has been saved.
     */
    private void removeFragments(List<Fragment> old) {
        FragmentTransaction transaction = null;
        for (Fragment fragment : old) {
            if (fragment.isAdded()) {
                if (transaction == null) {
                    transaction = fragmentManager.beginTransaction();
                }
                transaction.remove(fragment);
            }
        }
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Handles pager selections. The current page is ignored, an allowed page goes through select,
     * and a refused page sends the pager back to pos, whose own callback then returns early here.
     */
    private void onSwiped(int position) {
        if (position == pos) {
            return;
        }
        if (host.canChange(position)) {
            select(position);
        } else {
            pager.setCurrentItem(pos);
        }
    }

    /** -1（或越界）时保持当前页 */
    void setCurrentTab(int position) {
        // Positions outside 0 to page count minus 1, including -1, leave everything unchanged;
        // this path does not ask canChange.
        if (position < 0 || position >= fragments.size()) {
            return;
        }
        if (position != pos) {
            // pos is updated before setCurrentItem, so the pager's selection callback finds
            // position == pos in onSwiped and does not run canChange or select a second time.
            pos = position;
            pager.setCurrentItem(position);
            select(position);
        } else {
            changeText(position);
        }
    }

    /**
     * Shared end of every accepted switch: records pos, marks the tab, then tells the host.
     */
    private void select(int position) {
        pos = position;
        changeText(position);
        host.onPageChanged(position);
    }

    /** 标出选中的标签 */
    void changeText(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
        }
    }

    /** 各标签上的提示点，重建标签后保留 */
    void showDots(List<Boolean> visible) {
        dots = visible;
        for (int i = 0; i < tabs.size(); i++) {
            // A dot shows only for a TRUE entry at that index; a null list, a short list, or a
            // null or false entry hides it.
            boolean show = visible != null && i < visible.size() && Boolean.TRUE.equals(visible.get(i));
            tabs.get(i).findViewById(R.id.tab_dot).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    int getPos() {
        return pos;
    }

    Fragment getFragment(int position) {
        // Out-of-range positions give null; a fragment restored by the adapter replaces the built
        // one in this same list.
        return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }

    void setInitPosition(int position) {
        initPosition = position;
    }

    /** 页数不超过 limit 时，切走的页面保留视图 */
    void setKeepLimit(int limit) {
        keepLimit = limit;
    }

    void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }

    /**
     * Adapter over one build's list, which is the same list object as fragments, so restored
     * fragments it writes back are what getFragment returns.
     */
    private class Adapter extends FragmentPagerAdapter {

        private final List<Fragment> pages;
        private final Map<?, ? extends Map<?, ?>> setters;
        private final int generation;

        Adapter(FragmentManager fm, List<Fragment> pages, Map<?, ? extends Map<?, ?>> setters, int generation) {
            super(fm);
            this.pages = pages;
            this.setters = setters;
            this.generation = generation;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        /** 每次重建换一组 id，旧的 Fragment 不会被当成新页面取回 */
        @Override
        public long getItemId(int position) {
            // For example, generation 2 and position 3 give id 2003; ids stay distinct between
            // builds as long as a build has fewer than 1000 pages.
            return generation * 1000L + position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // A different instance means FragmentManager handed back an existing fragment under
            // this id.
            if (fragment != pages.get(position)) {
                // 由 FragmentManager 恢复的页面：补上参数并以它为准
                try {
                    FragmentArgs.apply(fragment, setters == null ? null : setters.get(position));
                } catch (Exception e) {
                    // instantiateItem cannot throw checked exceptions, so a failure to apply
                    // arguments is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
                pages.set(position, fragment);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages keep their state when needCache is set or when there are no more pages than
            // keepLimit; for example, keepLimit 4 keeps all of 3 pages but destroys normally with
            // 5.
            if (!needCache && pages.size() > keepLimit) {
                super.destroyItem(container, position, object);
            }
        }
    }
}
