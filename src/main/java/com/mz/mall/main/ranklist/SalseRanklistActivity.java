/*
 * Builds a tabbed sales-ranking screen with four RankListFragment tabs titled from R.array.s. Each
 * tab's parameters sit in a map keyed by tab index 0 to 3. Each inner map pairs the fragment
 * setter name setArgmentType with rank type 1 to 4, and init passes everything to addViews.
 */
package com.mz.mall.main.ranklist;

import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.BaseTabActivity;
import com.mz.platform.util.view.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalseRanklistActivity extends BaseTabActivity {
	@Override
	public void init() {
		setTitle(R.string.wt);
		List clzs = new ArrayList();
		clzs.add(RankListFragment.class);
		clzs.add(RankListFragment.class);
		clzs.add(RankListFragment.class);
		clzs.add(RankListFragment.class);
		Map params = new HashMap();
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("setArgmentType", 1);
		params.put(0, map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("setArgmentType", 2);
		params.put(1, map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("setArgmentType", 3);
		params.put(2, map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("setArgmentType", 4);
		params.put(3, map4);
		String[] titles = getResources().getStringArray(R.array.s);
		// Exceptions from addViews are printed and swallowed, so init still returns normally.
		try {
			addViews(titles, clzs, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.w0)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		}
	}
}
