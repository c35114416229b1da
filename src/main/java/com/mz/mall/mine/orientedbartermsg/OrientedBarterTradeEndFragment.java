/*
 * Hosts an eight-page pager for finished barter trades: page 0 lists status categories with count
 * badges, and pages 1 to 7 each list trades of one status, 501 through 507. initData builds a list
 * of fragment classes and, for each page, a map of setter names to Integer values. The inner
 * adapter creates each page by reflection, calls those setters and caches the page in fragmentMap
 * by position. Swiping is disabled, so pages change only through enterTradeFragment,
 * backTradeListFragment and jumpAndRefreshPage; the first two also push a title status to the
 * hosting activity. setStatus and setType must be called before initData, because page 0's
 * parameters copy them.
 */
package com.mz.mall.mine.orientedbartermsg;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mz.mall.R;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.widget.LazyViewPager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class OrientedBarterTradeEndFragment extends BaseFragment{
	private int status;
	private int type;
	/**
	 * Page the pager is on or heading to; initData opens it and refreshSelf refreshes it.
	 */
	private int currPageIndex = 0;
	
	private TradeEndPagerAdapter pagerAdapter;
	private LazyViewPager viewPager;
	/**
	 * Pages keyed by position, filled by the adapter's getItem and setPrimaryItem; it is null
	 * until initData runs, and until then the refresh methods return early.
	 */
	private Map<Integer, Fragment> fragmentMap;
	
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public void setType(Integer type) {
		this.type = type;
	}
	
	public int getCurrPageIndex() {
		return currPageIndex;
	}
	/**跳转到指定页面，并且刷新指定页面的数据*/
	public void jumpAndRefreshPage(int pageIndex) {
		// Stored even when the pager is not ready yet, so a later initData still opens this page.
		currPageIndex = pageIndex;
		if(viewPager != null && pageIndex >= 0) {
			if(fragmentMap == null)
				return;
			
			viewPager.setCurrentItem(currPageIndex);
			// Only trade-list pages are refreshed; page 0 holds a different class and fails the
			// instanceof check.
			Fragment fragment = fragmentMap.get(pageIndex);
			if(fragment instanceof OrientedBarterTradeFragment) {
				((OrientedBarterTradeFragment)fragment).refreshData();
			}
		}
	}
	
	/**刷新本页面*/
	public void refreshSelf() {
		if(fragmentMap == null)
			return;
		
		Fragment fragment = fragmentMap.get(currPageIndex);
		if(fragment instanceof OrientedBarterTradeFragment) {
			((OrientedBarterTradeFragment)fragment).refreshData();
		}
	}
	
	@Override
	public View getContainerView() {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fj, null);
		viewPager = (LazyViewPager) contentView.findViewById(R.id.a_4);
		// Swiping is off, so pages change only through the methods of this class.
		viewPager.setScrollable(false);
		return contentView;
	}

	@Override
	public void initData() {
		// Recreated on each initData, so earlier cache entries are dropped and the adapter fills
		// the map again.
		fragmentMap = new HashMap<Integer, Fragment>();
		// A class's position in this list is its page index: one category page followed by seven
		// trade pages.
		List fargmentClasses = new ArrayList();
		fargmentClasses.add(OrientedBarterTradeEndListFragment.class);
		fargmentClasses.add(OrientedBarterTradeFragment.class);
		fargmentClasses.add(OrientedBarterTradeFragment.class);
		fargmentClasses.add(OrientedBarterTradeFragment.class);
		fargmentClasses.add(OrientedBarterTradeFragment.class);
		fargmentClasses.add(OrientedBarterTradeFragment.class);
		fargmentClasses.add(OrientedBarterTradeFragment.class);
		fargmentClasses.add(OrientedBarterTradeFragment.class);
		
		// Keys are setter names invoked by reflection on the page's fragment. Values are boxed
		// Integers, so those setters must take Integer, because the lookup uses the value's class.
		Map paramsByPage = new HashMap<Integer,Map<String,Integer>>();
		Map map0 = new HashMap<String, Integer>();
		map0.put("setStatus", status);
		map0.put("setType", type);
		paramsByPage.put(0, map0);
		Map map1 = new HashMap<String, Integer>();
		// Trade pages ignore the host's status and get the fixed codes 501 to 507, one per page,
		// matching the badges on page 0.
		map1.put("setStatus", 501);
		map1.put("setType", type);
		paramsByPage.put(1, map1);
		Map map2 = new HashMap<String, Integer>();
		map2.put("setStatus", 502);
		map2.put("setType", type);
		paramsByPage.put(2, map2);
		Map map3 = new HashMap<String, Integer>();
		map3.put("setStatus", 503);
		map3.put("setType", type);
		paramsByPage.put(3, map3);
		Map map4 = new HashMap<String, Integer>();
		map4.put("setStatus", 504);
		map4.put("setType", type);
		paramsByPage.put(4, map4);
		Map map5 = new HashMap<String, Integer>();
		map5.put("setStatus", 505);
		map5.put("setType", type);
		paramsByPage.put(5, map5);
		Map map6 = new HashMap<String, Integer>();
		map6.put("setStatus", 506);
		map6.put("setType", type);
		paramsByPage.put(6, map6);
		Map map7 = new HashMap<String, Integer>();
		map7.put("setStatus", 507);
		map7.put("setType", type);
		paramsByPage.put(7, map7);
		
		pagerAdapter = new TradeEndPagerAdapter(this.getChildFragmentManager(), fargmentClasses, paramsByPage);
		viewPager.setAdapter(pagerAdapter);
		// Opens the page chosen before initData, 0 by default.
		viewPager.setCurrentItem(currPageIndex);
	}

	/**进入指定标签页面*/
	public void enterTradeFragment(int pageIndex){
		// Category buttons are numbered from 0 but trade pages start at 1, so list position 2
		// opens page 3, status 503; negative input falls back to the category page.
		currPageIndex = Math.max(0, pageIndex + 1);
		updateTitle(currPageIndex);
		viewPager.setCurrentItem(currPageIndex);
	}
	/**返回交易列表，刷新状态个数*/
	public void backTradeListFragment(){
		currPageIndex = 0;
		updateTitle(currPageIndex);
		viewPager.setCurrentItem(currPageIndex);
		// Counts come from the shared static list, so they reflect whatever was last stored there.
		Fragment fragment = fragmentMap.get(currPageIndex);
		if(fragment instanceof OrientedBarterTradeEndListFragment) {
			((OrientedBarterTradeEndListFragment)fragment).updateTradeEndStatusCount(OrientedBarterOrderActions.statusCountList);
		}
	}
	
	/** 更新Title
	 * @param position */
	public void updateTitle(int position) {
		// Maps a page to the status used for the title: 0 gives 500, 1 to 7 give 501 to 507, and
		// any other position falls back to 501.
		int currStatus = 501;
		switch (position) {
		case 0:
			currStatus = 500;
			break;
		case 1:
			currStatus = 501;
			break;
		case 2:
			currStatus = 502;
			break;
		case 3:
			currStatus = 503;
			break;
		case 4:
			currStatus = 504;
			break;
		case 5:
			currStatus = 505;
			break;
		case 6:
			currStatus = 506;
			break;
		case 7:
			currStatus = 507;
			break;
		}
		
		FragmentActivity activity = getActivity();
		if(activity instanceof OrientedBarterTradeActivity){
			((OrientedBarterTradeActivity)activity).updateTitle(currStatus);
		}
	}
	
	private class TradeEndPagerAdapter<T> extends FragmentPagerAdapter {
		List<Class<? extends Fragment>> fragmentClasses;
		Map<Integer, Map<String, T>> paramsByPage;
		

		public TradeEndPagerAdapter(FragmentManager fm, List<Class<? extends Fragment>> fragmentClasses,
				Map<Integer, Map<String, T>> paramsByPage) {
			super(fm);
			this.fragmentClasses = fragmentClasses;
			this.paramsByPage = paramsByPage;
		}

		@Override
		public Fragment getItem(int i) {
			// A position already built or recorded returns its cached fragment, so the setters run
			// only once per instance.
			Fragment	fragment = fragmentMap.get(i);
			if(fragment == null) {
				try {
					Class<? extends Fragment> fragmentClass = fragmentClasses.get(i);
					try {
						// Requires a public no-argument constructor; on failure the exception is
						// only printed.
						fragment = fragmentClass.newInstance();
					} catch (java.lang.InstantiationException e) {
						e.printStackTrace();
					}
					
					// 构造fragment
					if (paramsByPage != null) {
						Map<String, T> pageParams = paramsByPage.get(i);
						if (pageParams != null && pageParams.size() != 0) {
							Set<Map.Entry<String, T>> entrySet = pageParams.entrySet();
							for (Map.Entry<String, T> entry : entrySet) {
								String methodName = entry.getKey();
								Object obj = entry.getValue();
								try {
									Method method;
									// The parameter type is taken from the value, so a setter is
									// found only if it takes exactly that class, here Integer. A
									// missing setter is printed and skipped, and the field keeps
									// its default.
									method = fragmentClass.getMethod(methodName, obj.getClass());
									try {
										method.invoke(fragment, obj);
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (InvocationTargetException e) {
										e.printStackTrace();
									}
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Cached even when some setters failed.
					fragmentMap.put(i, fragment);
				} catch (Fragment.InstantiationException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			
			return fragment;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// FragmentPagerAdapter reuses fragments the FragmentManager already holds without
			// calling getItem, so recording the shown page here keeps the map pointing at the live
			// instance.
			fragmentMap.put(position, (Fragment)object);
		}

		@Override
		public int getCount() {
			// Eight pages, one per entry in the class list.
			return fragmentClasses.size();
		}
	}
	
}
