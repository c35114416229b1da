package com.mz.mall.mine.messagecenter;

import android.annotation.SuppressLint;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseTabActivity;
import com.mz.platform.util.LoginRedirector;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hosts the message tabs and keeps the summary lists that fragments read through getCount.
 */
public class MessageCenterMainActivity extends BaseTabActivity {

	/**
	 * This is static, so it is shared across instances. The progress overlay appears only on the
	 * first refresh after init.
	 */
	private static boolean sFirstLoad;
	private boolean hasOrgInfo;

	private ArrayList<SummaryDataBean> userMsgs;
	private ArrayList<SummaryDataBean> orgMsgs;
	private ArrayList<SummaryDataBean> accountMsgs;

	private int position = 0;

	@Override
	public void init() {
		ViewUtils.inject(this);
		if (LoginRedirector.redirectToLogin(this)) {
			finish();
		} else {
			sFirstLoad = true;
			setTitle(R.string.v7);
			// The org tab exists only when OrgStatus is above 1.
			hasOrgInfo = (AppState.UserSession.OrgInfo != null && AppState.UserSession.OrgInfo.OrgStatus > 1);
			setupTabs();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The summary is fetched on every resume, so the badges and rows pick up reads and
		// deletions made in other screens.
		refresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the selected tab so that setupTabs can restore it after it rebuilds the tabs.
		position = getPos();
	}

	private void refresh() {
		if (sFirstLoad) {
			sFirstLoad = false;
			showProgress(requestSummary(), false);
		} else {
			requestSummary();
		}
	}

	private String requestSummary() {
		return MessageCenterApi.requestSummary(this, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject object) {
				closeProgress();
				SummaryBean bean = MessageCenterApi.parseSummary(object.toString());
				applySummary(bean);
				// Tabs are rebuilt after the lists are stored, so newly built fragments read fresh
				// counts.
				setupTabs();
			}

			@Override
			public void onError2(int errorCode, String errorMsg) {
				closeProgress();
				ToastUtil.show(MessageCenterMainActivity.this, ApiHelper.getErrorDesc(errorMsg));
				showFailedView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refresh();
					}
				});
			}
		});
	}

	private void applySummary(SummaryBean bean) {
		if (bean != null) {
			userMsgs = bean.UserMsgs;
			orgMsgs = bean.OrgMsgs;
			accountMsgs = bean.AccountMsgs;
			updateTabVisibility();
		}
	}

	/**
	 * fragmentClass, arguments and tabArr must stay in the same order. Without org info, the
	 * account tab moves from index 2 to index 1.
	 */
	@SuppressLint("UseSparseArrays")
	private void setupTabs() {
		setTabLimit(3);
		List<Class<?>> fragmentClass = new ArrayList<Class<?>>();
		fragmentClass.add(MessageCenterFragment.class); // 用户消息
		if (hasOrgInfo)
			fragmentClass.add(MessageCenterFragment.class); // 机构消息
		fragmentClass.add(MessageCenterFragment.class); // 账户消息
		Map<Integer, Map<?, ?>> arguments = new HashMap<Integer, Map<?, ?>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("setType", 101);
		arguments.put(0, map);
		if (hasOrgInfo) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("setType", 102);
			arguments.put(1, map1);
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("setType", 103);
			arguments.put(2, map2);
		} else {
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("setType", 103);
			arguments.put(1, map2);
		}
		String[] tabArr;
		if (hasOrgInfo)
			tabArr = new String[] { ResUtil.getString(R.string.v9), ResUtil.getString(R.string.v_), ResUtil.getString(R.string.va) };
		else
			tabArr = new String[] { ResUtil.getString(R.string.v9), ResUtil.getString(R.string.va) };
		try {
			setInitPosition(position);
			addViews(tabArr, null, null, fragmentClass, arguments);
			changeText(position);
			setCurrentTab(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@OnClick({ R.id.w0 })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.w0:
			finish();
			break;
		}
	}

	/**
	 * flag picks the group: 101 user, 102 org, 103 account. A null group or any other flag gives
	 * Count 0 and IsExist false.
	 */
	public SummaryDataBean getCount(int[] flags, int flag) {
		ArrayList<SummaryDataBean> flagPush = new ArrayList<SummaryDataBean>();
		switch (flag) {
		case 101: // 用户
			if (userMsgs != null)
				flagPush.addAll(userMsgs);
			break;
		case 102: // 机构
			if (orgMsgs != null)
				flagPush.addAll(orgMsgs);
			break;
		case 103: // 账户
			if (accountMsgs != null)
				flagPush.addAll(accountMsgs);
			break;
		}
		return getCount(flags, flagPush);
	}

	/**
	 * For each requested type, only the first entry with that Type is used, and types must not be
	 * null. Example: types {222, 223} with entries 222 (Count 2, IsExist false) and 223 (Count 3,
	 * IsExist true) give Count 5 and IsExist true. A type listed twice is counted twice.
	 */
	public SummaryDataBean getCount(int[] types, ArrayList<SummaryDataBean> flagPush) {
		SummaryDataBean dataBean = new SummaryDataBean();
		int count = 0;
		boolean isExist = false;
		if (flagPush != null) {
			for (int i = 0; i < types.length; i++) {
				int type = types[i];
				for (int m = 0; m < flagPush.size(); m++) {
					SummaryDataBean push = flagPush.get(m);
					int id = push.Type;
					if (type == id) {
						count += push.Count;
						if (isExist) {
							isExist = true;
						} else {
							isExist = push.IsExist;
						}
						break;
					}
				}
			}
		}
		dataBean.Count = count;
		dataBean.IsExist = isExist;
		return dataBean;
	}
	
	/**
	 * The badge order must match the tab order, with the org slot present only when hasOrgInfo is
	 * true.
	 */
	private void updateTabVisibility(){
		List<Boolean> visibilities = new ArrayList<Boolean>();
		visibilities.add(hasAnyCount(userMsgs));
		if(hasOrgInfo)
			visibilities.add(hasAnyCount(orgMsgs));
		visibilities.add(hasAnyCount(accountMsgs));
		showTabBadges(visibilities);
	}

	/**
	 * A null list, or entries that are null or have zero Count, show no badge.
	 */
	private boolean hasAnyCount(ArrayList<SummaryDataBean> list){
		if(list != null){
			for(int m = 0; m < list.size(); m++){
				SummaryDataBean bean = list.get(m);
				if(bean != null && bean.Count > 0)
					return true;
			}
		}
		return false;
	}
}
