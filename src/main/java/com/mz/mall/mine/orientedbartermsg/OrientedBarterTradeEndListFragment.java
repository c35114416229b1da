/*
 * Shows seven category buttons for finished trades, each with a count badge for one status from
 * 501 to 507. A click asks the parent pager fragment to open the matching trade page. Badge counts
 * are summed from status/count entries: initData reads them from the shared static list, and the
 * parent passes them in again when returning here. Views are bound by ViewUtils.inject, so the
 * badge fields are null until getContainerView has run.
 */
package com.mz.mall.mine.orientedbartermsg;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.RoundedCountView;

import java.util.List;

public class OrientedBarterTradeEndListFragment extends BaseFragment{
	@ViewInject(R.id.a_9)
	private RoundedCountView mTradeItemMsg1; // 501
	@ViewInject(R.id.a_d)
	private RoundedCountView mTradeItemMsg2; // 502
	@ViewInject(R.id.a_i)
	private RoundedCountView mTradeItemMsg3; // 503
	@ViewInject(R.id.a_n)
	private RoundedCountView mTradeItemMsg4; // 504
	@ViewInject(R.id.a_s)
	private RoundedCountView mTradeItemMsg5; // 505
	@ViewInject(R.id.a_x)
	private RoundedCountView mTradeItemMsg6; // 506
	@ViewInject(R.id.aa2)
	private RoundedCountView mTradeItemMsg7; // 507
	
	/**
	 * Set by the parent's reflection-driven setup but not read anywhere here.
	 */
	private int status;
	private int type;
	
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public void setType(Integer type) {
		this.type = type;
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View getContainerView() {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fk, null);
		// Must run before updateTradeEndStatusCount, which uses the injected badges.
		ViewUtils.inject(OrientedBarterTradeEndListFragment.this, contentView);
		return contentView;
	}

	@Override
	public void initData() {
		// Reads the static list shared with the activity's actions, so the counts are whatever was
		// last stored there.
		updateTradeEndStatusCount(OrientedBarterOrderActions.statusCountList);
	}
	
	@OnClick({R.id.a_6,R.id.a_a,R.id.a_f,R.id.a_k,R.id.a_p, R.id.a_u, R.id.a_z})
	public void onClick(View v) {
		// Button order gives positions 0 to 6, and the parent adds one to reach pager pages 1 to
		// 7.
		int id = v.getId();
		switch (id) {
		case R.id.a_6:
			openTradeFragment(0); //501
			break;
		case R.id.a_a:
			openTradeFragment(1); //502
			break;
		case R.id.a_f:
			openTradeFragment(2);//503
			break;
		case R.id.a_k:
			openTradeFragment(3);//504
			break;
		case R.id.a_p:
			openTradeFragment(4);//505
			break;
		case R.id.a_u:
			openTradeFragment(5);//506
			break;
		case R.id.a_z:
			openTradeFragment(6);//507
			break;
		}
	}
	
	private void openTradeFragment(int position) {
		// Does nothing unless this fragment is nested in the end-trade pager fragment.
		Fragment fragment = getParentFragment();
		if( fragment instanceof OrientedBarterTradeEndFragment) {
			((OrientedBarterTradeEndFragment)fragment).enterTradeFragment(position);
		}
	}
	
	public void updateTradeEndStatusCount(List<OrientedBaterStatusCountBean> list) {
		// Every badge is hidden first, so a null or empty list leaves all of them hidden.
		mTradeItemMsg1.setVisibility(View.GONE);
		mTradeItemMsg2.setVisibility(View.GONE);
		mTradeItemMsg3.setVisibility(View.GONE);
		mTradeItemMsg4.setVisibility(View.GONE);
		mTradeItemMsg5.setVisibility(View.GONE);
		mTradeItemMsg6.setVisibility(View.GONE);
		mTradeItemMsg7.setVisibility(View.GONE);
		
		if (list != null && !list.isEmpty()) {
			int count501 = 0;
			int count502 = 0;
			int count503 = 0;
			int count504 = 0;
			int count505 = 0;
			int count506 = 0;
			int count507 = 0;
			// 遍历完，设置相应角标的数量
			for (int i = 0; i < list.size(); i++) {
				OrientedBaterStatusCountBean statusCountBean = list.get(i);
				// Entries with the same status add up and unknown statuses are ignored: (501,2),
				// (501,3) and (503,1) give 5 for the first badge, 1 for the third and 0 for the
				// rest.
				switch (statusCountBean.Status) {
				case 501:
					count501 += statusCountBean.Count;
					break;
				case 502:
					count502 += statusCountBean.Count;
					break;
				case 503:
					count503 += statusCountBean.Count;
					break;
				case 504:
					count504 += statusCountBean.Count;
					break;
				case 505:
					count505 += statusCountBean.Count;
					break;
				case 506:
					count506 += statusCountBean.Count;
					break;
				case 507:
					count507 += statusCountBean.Count;
					break;
				}
			}
			
			// Each badge gets a count, including 0.
			mTradeItemMsg1.setCount(count501);
			mTradeItemMsg2.setCount(count502);
			mTradeItemMsg3.setCount(count503);
			mTradeItemMsg4.setCount(count504);
			mTradeItemMsg5.setCount(count505);
			mTradeItemMsg6.setCount(count506);
			mTradeItemMsg7.setCount(count507);
		}
	}

}
