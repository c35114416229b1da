/*
 * Shows one sales ranking as a paged, pull-to-refresh list. getContainerView inflates the layout
 * and injects mListView. initData then builds a SalesRankListAdapter for ApiUrls.salesRankUrl,
 * sending rankType as RankType, so setArgmentType has to run before initData for its value to be
 * used.
 */
package com.mz.mall.main.ranklist;

import android.view.LayoutInflater;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

public class RankListFragment extends BaseFragment {
	@ViewInject(R.id.b0)
	private PullToRefreshSwipeListView mListView;
	private View rootView;
	private int rankType;

	/**
	 * 设置排行类型
	 */
	public void setArgmentType(Integer rankType) {
		// A null argument fails on unboxing; if this is never called, rankType stays 0.
		this.rankType = rankType;
	}

	@Override
	public View getContainerView() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.c, null);
		ViewUtils.inject(this, rootView);
		return rootView;
	}

	/**
	 * 加载数据
	 */
	@Override
	public void initData() {
		// Nothing loads until getContainerView has run, because mListView is only injected there.
		if (rootView != null) {		
			RequestParams requestParams = new RequestParams();
			requestParams.put("RankType", rankType);
			SalesRankListAdapter adapter = new SalesRankListAdapter(activity,
					mListView, ApiUrls.salesRankUrl, requestParams, rankType);
			mListView.setAdapter(adapter);
		}
	}
}
