/*
 * Shows the message center as a tab page of MessageCenterFragment instances: two tabs, or three
 * when the user's organization status is above 1. Each tab's parameters carry a setType code (101,
 * 102 or 103), the same code getCount uses to pick a list. init must run first, because it decides
 * isOrg before building the tabs. Each onResume requests a fresh summary. setSummary stores the
 * user, organization and account lists and redraws the tab dots. The tab order user, org, account
 * must stay the same in setupTabs, format and the titles.
 */
package com.mz.mall.mine.messagecenter;

import android.annotation.SuppressLint;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.BaseTabActivity;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseTabActivity {

	private ArrayList<SummaryDataBean> userMsgs;
	private ArrayList<SummaryDataBean> orgMsgs;
	private ArrayList<SummaryDataBean> accountMsgs;
	/**
	 * Static, so it is shared by every instance. init sets it and the next refresh clears it, so
	 * only that first summary request is shown with a progress indicator.
	 */
	private static boolean isFirst = false;
	/**
	 * Decided once in init. setupTabs and format both branch on it, so the number of tabs and the
	 * number of dot flags always agree.
	 */
	private boolean isOrg;
	/**
	 * Tab index saved in onStop and used by setupTabs as the initial tab; it starts at 0.
	 */
	private int pos = 0;

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Remember the visible tab so that a later setupTabs call reopens on it.
		pos = getPos();
	}

	final void refresh() {
		// On the first pass the request's returned string is handed to showProgress; later
		// refreshes request silently.
		if (isFirst) {
			isFirst = false;
			String url = getSummary();
			showProgress(url, false);
		} else {
			getSummary();
		}
	}

	void setSummary(SummaryBean data) {
		if (data != null) {
			userMsgs = data.getUserMsgs();
			orgMsgs = data.getOrgMsgs();
			accountMsgs = data.getAccountMsgs();
			format();
		}
	}

	/**
	 * Returns true at the first non-null entry whose count is above 0. For counts [0, 3] the
	 * second entry stops the loop with true. A null list, or one whose counts are all 0, gives
	 * false.
	 */
	private boolean getShowCount(ArrayList<SummaryDataBean> data) {
		boolean isShowBlue = false;
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				SummaryDataBean tn = data.get(i);
				if (tn == null) {
					continue;
				}
				if (tn.getCount() > 0) {
					isShowBlue = true;
					break;
				}
			}
		}
		return isShowBlue;
	}

	private String getSummary() {
		// The handler gets this activity twice; the string returned by requestSummary is what
		// refresh passes to showProgress.
		return MessageCenterRequest.requestSummary(MessageCenterActivity.this, new SummaryResponseHandler(this, this));

	}

	@SuppressLint("UseSparseArrays")
	final void setupTabs() {
		// Three is the largest tab count this page builds, which happens for organization users.
		setMaxTabCount(3);
		List<Class<?>> clses = new ArrayList<Class<?>>();
		clses.add(MessageCenterFragment.class);
		if (isOrg) {
			clses.add(MessageCenterFragment.class);
		}
		clses.add(MessageCenterFragment.class);

		// Keys are tab positions, not setType codes. Without org, code 103 moves to position 1 so
		// positions stay contiguous: org gives {0:101, 1:102, 2:103}, non-org gives {0:101,
		// 1:103}.
		Map<Integer, Map<String, Object>> fragParams = new HashMap<Integer, Map<String, Object>>();
		Map<String, Object> paramsBundle = new HashMap<String, Object>();
		paramsBundle.put("setType", 101);
		fragParams.put(0, paramsBundle);
		if (isOrg) {
			Map<String, Object> paramsBundle1 = new HashMap<String, Object>();
			paramsBundle1.put("setType", 102);
			fragParams.put(1, paramsBundle1);
			Map<String, Object> paramsBundle2 = new HashMap<String, Object>();
			paramsBundle2.put("setType", 103);
			fragParams.put(2, paramsBundle2);
		} else {
			Map<String, Object> paramsBundle1 = new HashMap<String, Object>();
			paramsBundle1.put("setType", 103);
			fragParams.put(1, paramsBundle1);
		}
		// Titles must line up index by index with clses and fragParams.
		String[] titles = isOrg ? new String[] {
				ResUtil.getString(R.string.message_center_user),
				ResUtil.getString(R.string.message_center_org),
				ResUtil.getString(R.string.message_center_account) } : new String[] {
				ResUtil.getString(R.string.message_center_user),
				ResUtil.getString(R.string.message_center_account) };
		try {
			// The initial position is set before addViews, then the title text and current tab
			// follow it. Any exception is printed and swallowed, which can leave the tabs only
			// partly built.
			int index = pos;
			setInitPosition(index);
			addViews(titles, null, null, clses, fragParams);
			changeText(index);
			setCurrentTab(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void format() {
		// One flag per tab, in setupTabs order; a true flag asks showTabDots to mark that tab.
		List<Boolean> isRed = new ArrayList<Boolean>();
		isRed.add(getShowCount(userMsgs));
		if (isOrg) {
			isRed.add(getShowCount(orgMsgs));
		}
		isRed.add(getShowCount(accountMsgs));
		showTabDots(isRed);
	}

	@OnClick({ R.id.left_view })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		default:
			break;
		}
	}

	public SummaryDataBean getCount(int[] types, int setType) {
		// Copies the list for the given setType. An unknown code or a list not yet loaded yields
		// an empty list, so the result is a count of 0 with isExist false.
		ArrayList<SummaryDataBean> datas = new ArrayList<SummaryDataBean>();
		switch (setType) {
		case 101:
			if (userMsgs != null) {
				datas.addAll(userMsgs);
			}
			break;
		case 102:
			if (orgMsgs != null) {
				datas.addAll(orgMsgs);
			}
			break;
		case 103:
			if (accountMsgs != null) {
				datas.addAll(accountMsgs);
			}
			break;
		}
		return getCount(types, datas);
	}
	
	/**
	 * datas应包含需要计算的所有types
	 */
	public SummaryDataBean getCount(int[] types, ArrayList<SummaryDataBean> datas) {
		// For each requested type, only the first entry of that type counts (the inner break);
		// their counts are summed. isExist becomes true if any matched entry has it. Example:
		// types {1, 2}, datas [type 1 count 2, type 2 count 5 exist, type 1 count 9] gives count 7
		// and isExist true; the second type-1 entry is ignored. Types with no entry add nothing.
		// When datas is non-null, types must be non-null and datas must hold no null entries.
		SummaryDataBean result = new SummaryDataBean();
		boolean isexist = false;
		int count = 0;
		if (datas != null) {
			for (int i = 0; i < types.length; i++) {
				for (int j = 0; j < datas.size(); j++) {
					SummaryDataBean data = datas.get(j);
					if (types[i] != data.getType()) {
						continue;
					}
					count += data.getCount();
					// Once set, the flag stays true for the remaining types.
					if(isexist || data.isIsExist()==true){ 
						isexist = true;
					}
					break;
				}
			}
		}
		result.setCount(count);
		result.setIsExist(isexist);
		return result;
	}
	

	@Override
	public void init() {
		ViewUtils.inject(this);
		// Makes the next refresh show its request with progress.
		isFirst = true;
		setTitle(R.string.message_center_title);
		// Organization tabs appear only when OrgInfo exists and its OrgStatus is greater than 1.
		isOrg = com.mz.mall.account.user.UserInfo.OrgInfo != null
				&& com.mz.mall.account.user.UserInfo.OrgInfo.OrgStatus > 1 ? true
				: false;
		setupTabs();
	}

}
