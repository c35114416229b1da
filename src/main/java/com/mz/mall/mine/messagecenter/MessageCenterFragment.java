package com.mz.mall.mine.messagecenter;

import android.view.View;
import android.widget.LinearLayout;

import com.mz.mall.R;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.ArrayList;

/**
 * One message center tab. tabType (101 user, 102 org, 103 account) decides which rows are built.
 */
public class MessageCenterFragment extends BaseFragment {
	@ViewInject(R.id.y_)
	private PullToRefreshSwipeListView mListView;
	@ViewInject(R.id.y9)
	private LinearLayout mLl;
	@ViewInject(R.id.ya)
	private LinearLayout mLlEmpty;

	private MessageCenterAdapter adapter;
	private int tabType;
	private ArrayList<MessageCenterFragmentBean> allItems;
	private ArrayList<MessageCenterFragmentBean> userItems;
	private ArrayList<MessageCenterFragmentBean> orgItems;
	private ArrayList<MessageCenterFragmentBean> accountItems;
	
	/**
	 * Must be set before initData runs. Any value other than 101, 102 or 103 builds no rows, so
	 * the empty view is shown.
	 */
	public void setType(Integer type){
		tabType = type;
	}
	
	@Override
	public View getContainerView() {
		View view = View.inflate(getActivity(), R.layout.cb, null);
		ViewUtils.inject(this, view);
		mListView.initListView();
		return view;
	}

	@Override
	public void initData() {
		buildItems();
	}
	
	/**
	 * Counts come from the summary already held by MessageCenterMainActivity. Each row's type must
	 * match a case in MessageCenterListActivity, and its flags are the summary Types added into
	 * its badge.
	 */
	private void buildItems(){
		allItems = new ArrayList<MessageCenterFragmentBean>();
		switch (tabType) {
		case 101:
			userItems = new ArrayList<MessageCenterFragmentBean>();
			addUserItem(new MessageCenterFragmentBean(R.drawable.h6, R.string.vb, 0, 1, new int[]{101, 102}, false));
			addUserItem(new MessageCenterFragmentBean(R.drawable.hj, R.string.vc, 0, 2, new int[]{111}, false));
			addUserItem(new MessageCenterFragmentBean(R.drawable.hh, R.string.vd, 0, 3, new int[]{311}, false));
			addUserItem(new MessageCenterFragmentBean(R.drawable.hi, R.string.ve, 0, 4, new int[]{131}, false));
			allItems.addAll(userItems);
			break;
		case 102:
			orgItems = new ArrayList<MessageCenterFragmentBean>();
			addOrgItem(new MessageCenterFragmentBean(R.drawable.hc, R.string.vf, 0, 5, new int[]{211}, false));
			addOrgItem(new MessageCenterFragmentBean(R.drawable.hd, R.string.vg, 0, 6, new int[]{213}, false));
			addOrgItem(new MessageCenterFragmentBean(R.drawable.he, R.string.vh, 0, 7, new int[]{222, 223}, false));
			addOrgItem(new MessageCenterFragmentBean(R.drawable.hi, R.string.ve, 0, 8, new int[]{241}, false));
			// Type 10 is listed before 11 here, and 9 is the account row. Rows and list screens
			// are paired by these numbers, not by order.
			addOrgItem(new MessageCenterFragmentBean(R.drawable.h9 , R.string.vi, 0, 10, new int[]{251, 252}, false));
			addOrgItem(new MessageCenterFragmentBean(R.drawable.ha, R.string.vj, 0, 11, new int[]{261}, false));
			allItems.addAll(orgItems);
			break;
		case 103:
			accountItems = new ArrayList<MessageCenterFragmentBean>();
			addAccountItem(new MessageCenterFragmentBean(R.drawable.h7, R.string.vk, 0, 9, new int[]{301}, false));
			allItems.addAll(accountItems);
			break;
		}
		// The list is empty when none of the rows' flags has an entry reporting IsExist.
		if (allItems.size() > 0) {
			mLl.setVisibility(View.VISIBLE);
			mLlEmpty.setVisibility(View.GONE);
			adapter = new MessageCenterAdapter(getActivity(), mListView, allItems);
			mListView.setAdapter(adapter);
		}else{
			mLl.setVisibility(View.GONE);
			mLlEmpty.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void addUserItem(MessageCenterFragmentBean item) {
		addFlaggedItem(item, userItems, 101);
	}
	
	private void addOrgItem(MessageCenterFragmentBean item) {
		addFlaggedItem(item, orgItems, 102);
	}
	
	private void addAccountItem(MessageCenterFragmentBean item) {
		addFlaggedItem(item, accountItems, 103);
	}
	
	/**
	 * The host must be MessageCenterMainActivity or the cast fails. rightText is set even when the
	 * row is dropped. The row is kept only if at least one of its flags exists.
	 */
	private void addFlaggedItem(MessageCenterFragmentBean item, ArrayList<MessageCenterFragmentBean> push, int flag) {
		SummaryDataBean dataBean = ((MessageCenterMainActivity)getActivity()).getCount(item.flags, flag);
		item.rightText = dataBean.Count;
		if (dataBean.IsExist)
			push.add(item);
	}
}
