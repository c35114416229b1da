/*
 * Shows the user's trade orders in five tabs, for either sent or received trades as chosen by the
 * intent extra key_trade_type. On start it reads that type, sets the title, requests per-status
 * counts for the tab labels and builds a pager whose fragments are configured by reflection, then
 * selects tab 0. Tab clicks go through selectTab; results from child screens arrive in
 * onActivityResult, which refetches counts and lets switchSpecialOrderFragment pick a tab. The
 * fragments map, pendingRefreshTab and pendingJumpPage are shared with the inner adapter, which
 * clears each pending flag once it acts on it.
 */
package com.mz.mall.mine.orientedbartermsg;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.LazyViewPager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

public class OrientedBarterTradeActivity extends BaseActivity {

	@ViewInject(R.id.a9g)
	private LazyViewPager mViewPager;

	/**
	 * Each tab has an indicator image that selectTab hides and then shows for the chosen tab only.
	 */
	@ViewInject(R.id.a90)
	private ImageView mImgPendingReceive; // 交易按钮 待接单
	/**
	 * The five count TextViews are written only by setTradeStatusCount.
	 */
	@ViewInject(R.id.a8y)
	private TextView mTvPendingReceiveCount;
	@ViewInject(R.id.a8z)
	private TextView mTvPendingReceiveItem;

	@ViewInject(R.id.a94)
	private ImageView mImgPendingConfirm; // 交易按钮 待确认(到货)
	@ViewInject(R.id.a92)
	private TextView mTvPendingConfirmCount;
	@ViewInject(R.id.a93)
	private TextView mTvPendingConfirmItem;

	@ViewInject(R.id.a98)
	private ImageView mImgAuditing; // 交易按钮 审核中
	@ViewInject(R.id.a96)
	private TextView mTvAuditingCount;
	@ViewInject(R.id.a97)
	private TextView mTvAuditingItem;

	@ViewInject(R.id.a9b)
	private ImageView mImgAuditingSuccess; // 交易按钮 审核通过
	@ViewInject(R.id.a9_)
	private TextView mTvAuditingSuccessCount;
	@ViewInject(R.id.a9a)
	private TextView mTvAuditingSuccessItem;

	@ViewInject(R.id.a9f)
	private ImageView mImgTradeEnd; // 交易按钮 结束
	@ViewInject(R.id.a9d)
	private TextView mTvTradeEndCount;
	@ViewInject(R.id.a9e)
	private TextView mTvTradeEndItemt;

	/**
	 * These layouts are the tab click targets; their view ids are also the keys selectTab switches
	 * on.
	 */
	@ViewInject(R.id.a8x)
	private LinearLayout mLayoutPendingReceive;
	@ViewInject(R.id.a91)
	private LinearLayout mLayoutPendingConfirm;
	@ViewInject(R.id.a95)
	private LinearLayout mLayoutAuditing;
	@ViewInject(R.id.a99)
	private LinearLayout mLayoutAuditingSuccess;
	@ViewInject(R.id.a9c)
	private LinearLayout mLayoutTradeEnd;

	private TradeTabAdapter<Integer> pagerAdapter;
	/**
	 * -1 means nothing pending; otherwise the tab being left, set in switchSpecialOrderFragment
	 * and cleared by the adapter's getItemPosition or setPrimaryItem.
	 */
	private int pendingRefreshTab = -1;
	/**
	 * Page index to open inside the trade end fragment once it becomes the primary item; -1 means
	 * none.
	 */
	private int pendingJumpPage = -1;
	private int currentTab = 0; // 当前 即将要切换的pageIndex
	/**
	 * Position-to-fragment cache, null until initViewPager; filled by createFragment and the
	 * adapter's instantiateItem, read by the refresh helpers and back handling.
	 */
	private Map<Integer, Fragment> fragments;
	/**
	 * Per tab, setter method name to argument, applied reflectively in createFragment.
	 */
	private Map<Integer, Map<String, Integer>> tabParams;
	private int tradeType = BarterTabConstants.TAB_TYPE_SENT;

	private String statusCountAction = ApiUrls.SENT_TRADE_STATUS_COUNT;

	/**
	 * registerNetworkReceiver must run first: it sets tradeType, which initStatusBar and the
	 * setType tab params use, and statusCountAction, which getTradeStatusCount requests.
	 */
	@Override
	public void addViewIntoContent() {
		addView(R.layout.fh);
		registerNetworkReceiver();
		initStatusBar();
		// The request completes later, so counts appear only after the response or error arrives.
		getTradeStatusCount(false);
		initViewPager();
		switchOrderTab(0, false);
	}

	/**
	 * Clears both pending flags and reads the trade type; any value other than TAB_TYPE_SENT
	 * selects the received counts endpoint.
	 */
	private void registerNetworkReceiver() {
		pendingRefreshTab = -1;
		pendingJumpPage = -1;
		tradeType = getIntent().getIntExtra("key_trade_type", BarterTabConstants.TAB_TYPE_SENT);
		if (tradeType == BarterTabConstants.TAB_TYPE_SENT)
			statusCountAction = ApiUrls.SENT_TRADE_STATUS_COUNT; // 根据我发出的请求,
		else
			statusCountAction = ApiUrls.RECEIVED_TRADE_STATUS_COUNT;
	}

	private void initStatusBar() {
		if (tradeType == BarterTabConstants.TAB_TYPE_SENT)
			setTitle(R.string.q3);
		else
			setTitle(R.string.q4);
	}

	/**
	 * Statuses 501 to 507 each get their own title; 101, 201, 301, 401, 500 and unknown codes
	 * leave title empty, so the base sent or received title is used. Example: updateTitle(503)
	 * sets R.string.a1b, updateTitle(401) on a sent list sets R.string.q3.
	 */
	public void updateTitle(int status) {
		String sent_title = getString(R.string.q3);
		String recv_title = getString(R.string.q4);
		String title = "";
		String usingTitle = tradeType == BarterTabConstants.TAB_TYPE_SENT ? sent_title : recv_title;
		switch (status) {
		case 501:
			title = getString(R.string.a1_);
			break;
		case 502:
			title = getString(R.string.a1a);
			break;
		case 503:
			title = getString(R.string.a1b);
			break;
		case 504:
			title = getString(R.string.a1c);
			break;
		case 505:
			title = getString(R.string.a1d);
			break;
		case 506:
			title = getString(R.string.a1e);
			break;
		case 507:
			title = getString(R.string.a1f);
			break;
		case 101:
		case 201:
		case 301:
		case 401:
		case 500:
			title = "";
			break;
		default:
			break;
		}

		if (!TextUtils.isEmpty(title))
			setTitle(title);
		else
			setTitle(usingTitle);
	}

	/**
	 * Tabs 0 to 3 use the same fragment class, told apart only by setStatus 101, 201, 301 and 401;
	 * tab 4 uses the end fragment with setStatus 501.
	 */
	private void initViewPager() {
		fragments = new HashMap<Integer, Fragment>();
		List<Class<? extends Fragment>> pagerFragments = new ArrayList<Class<? extends Fragment>>();
		pagerFragments.add(OrientedBarterTradeFragment.class);
		pagerFragments.add(OrientedBarterTradeFragment.class);
		pagerFragments.add(OrientedBarterTradeFragment.class);
		pagerFragments.add(OrientedBarterTradeFragment.class);
		pagerFragments.add(OrientedBarterTradeEndFragment.class);

		tabParams = new HashMap<Integer, Map<String, Integer>>();
		// The keys are method names called on the new fragment, so renaming setStatus or setType
		// in a fragment makes createFragment print an error and skip that call.
		Map<String, Integer> params0 = new HashMap<String, Integer>();
		params0.put("setStatus", 101);
		params0.put("setType", tradeType);
		tabParams.put(0, params0);

		Map<String, Integer> params1 = new HashMap<String, Integer>();
		params1.put("setStatus", 201);
		params1.put("setType", tradeType);
		tabParams.put(1, params1);

		Map<String, Integer> params2 = new HashMap<String, Integer>();
		params2.put("setStatus", 301);
		params2.put("setType", tradeType);
		tabParams.put(2, params2);

		Map<String, Integer> params3 = new HashMap<String, Integer>();
		params3.put("setStatus", 401);
		params3.put("setType", tradeType);
		tabParams.put(3, params3);

		Map<String, Integer> params4 = new HashMap<String, Integer>();
		params4.put("setStatus", 501);
		params4.put("setType", tradeType);
		tabParams.put(4, params4);

		pagerAdapter = new TradeTabAdapter<Integer>(getSupportFragmentManager(), pagerFragments, tabParams);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setScrollable(false);
	}

	/**
	 * On tab 4 the back control first lets handleBackPress step back inside the end fragment and
	 * finishes only when nothing was handled; on other tabs it finishes at once.
	 */
	@OnClick({ R.id.a8x, R.id.a91, R.id.a95, R.id.a99, R.id.a9c, R.id.w0 })
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.a8x:
		case R.id.a91:
		case R.id.a95:
		case R.id.a99:
		case R.id.a9c:
			selectTab(id, false);
			break;
		case R.id.w0:
			if (currentTab == 4) {
				if (!handleBackPress())
					finish();
			} else
				finish();
			break;
		}
	}

	public void getTradeStatusCount(boolean withoutDialog) {
		Log.i("aaa", "getTradeStatusCount");
		// GET with no parameters; the returned key is handed to addRequestKey.
		addRequestKey(NetworkClient.getInstance(this).get(statusCountAction, null, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject jObj) {
				closeProgress();
				if (!TextUtils.isEmpty(jObj.toString())) {
					String jDatas = null;
					// Only the "Data" field is parsed. If it is absent, jDatas stays null, Gson
					// returns null for null input, and all counts fall back to 0.
					Object obj = jObj.opt("Data");
					if (obj != null)
						jDatas = obj.toString();
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<OrientedBaterStatusCountBean>>() {
					}.getType();
					List<OrientedBaterStatusCountBean> jResp = gson.fromJson(jDatas, type);
					updateStatusCounts(jResp);
				} else {
					updateStatusCounts((List<OrientedBaterStatusCountBean>) null);
				}

			}

			@Override
			public void onError2(int error, String msg) {
				closeProgress();
				// A failed request shows 0 on every tab.
				updateStatusCounts((List<OrientedBaterStatusCountBean>) null);
			}
		}));
	}

	private void updateStatusCounts(List<OrientedBaterStatusCountBean> respList) {
		// The list, null included, is published to this static field before being shown.
		OrientedBarterOrderActions.statusCountList = respList;
		setTradeStatusCount(respList);
	}

	/*
	 * 设置红色按钮数目
	 */
	public void setTradeStatusCount(List<OrientedBaterStatusCountBean> list) {
		// Counts are summed per tab group. Example: [{401, 2}, {403, 3}, {501, 1}] gives
		// audit-success 5, end 1 and 0 elsewhere; statuses outside the listed codes are ignored,
		// and a null or empty list shows "0" everywhere.
		String defaultCount = String.valueOf(0);
		if (list != null && !list.isEmpty()) {
			int pendingReceive = 0; // Status=101
			int pendingConfirm = 0; // Status=201
			int auditing = 0; // Status=301/302
			int auditingSuccess = 0; // Status=401,402,403,404
			int tradeEnd = 0; // Status = 501~507
			for (int j = 0; j < list.size(); j++) {
				OrientedBaterStatusCountBean bean = list.get(j);
				switch (bean.Status) {
				case 101:
					pendingReceive += bean.Count;
					break;
				case 201:
					pendingConfirm += bean.Count;
					break;
				case 301:
				case 302:
					auditing += bean.Count;
					break;
				case 401:
				case 402:
				case 403:
				case 404:
					auditingSuccess += bean.Count;
					break;
				case 501:
				case 502:
				case 503:
				case 504:
				case 505:
				case 506:
				case 507:
					tradeEnd += bean.Count;
					break;
				}
			}
			// Negative sums are shown as 0.
			pendingReceive = Math.max(0, pendingReceive);
			pendingConfirm = Math.max(0, pendingConfirm);
			auditing = Math.max(0, auditing);
			auditingSuccess = Math.max(0, auditingSuccess);
			tradeEnd = Math.max(0, tradeEnd);
			mTvPendingReceiveCount.setText(String.valueOf(pendingReceive));
			mTvPendingConfirmCount.setText(String.valueOf(pendingConfirm));
			mTvAuditingCount.setText(String.valueOf(auditing));
			mTvAuditingSuccessCount.setText(String.valueOf(auditingSuccess));
			mTvTradeEndCount.setText(String.valueOf(tradeEnd));
		} else {
			mTvPendingReceiveCount.setText(defaultCount);
			mTvPendingConfirmCount.setText(defaultCount);
			mTvAuditingCount.setText(defaultCount);
			mTvAuditingSuccessCount.setText(defaultCount);
			mTvTradeEndCount.setText(defaultCount);
		}
	}

	private void selectTab(int id, boolean refresh) {
		mLayoutPendingReceive.setSelected(false);
		mLayoutPendingConfirm.setSelected(false);
		mLayoutAuditing.setSelected(false);
		mLayoutAuditingSuccess.setSelected(false);
		mLayoutTradeEnd.setSelected(false);

		mImgPendingReceive.setVisibility(View.GONE);
		mImgPendingConfirm.setVisibility(View.GONE);
		mImgAuditing.setVisibility(View.GONE);
		mImgAuditingSuccess.setVisibility(View.GONE);
		mImgTradeEnd.setVisibility(View.GONE);
		// The previous tab is kept so that leaving tab 4 can be detected below.
		int oldIndex = currentTab;
		// An id outside these five leaves currentTab unchanged but every tab deselected.
		switch (id) {
		case R.id.a8x:// 待接单
			currentTab = 0;
			mLayoutPendingReceive.setSelected(true);
			mImgPendingReceive.setVisibility(View.VISIBLE);
			updateTitle(101);
			break;
		case R.id.a91:
			currentTab = 1;
			mLayoutPendingConfirm.setSelected(true);
			mImgPendingConfirm.setVisibility(View.VISIBLE);
			updateTitle(201);
			break;
		case R.id.a95:
			currentTab = 2;
			mLayoutAuditing.setSelected(true);
			mImgAuditing.setVisibility(View.VISIBLE);
			updateTitle(301);
			break;
		case R.id.a99:
			currentTab = 3;
			mLayoutAuditingSuccess.setSelected(true);
			mImgAuditingSuccess.setVisibility(View.VISIBLE);
			updateTitle(401); // 默认审核成功标题
			break;
		case R.id.a9c:
			currentTab = 4;
			mLayoutTradeEnd.setSelected(true);
			mImgTradeEnd.setVisibility(View.VISIBLE);
			// 500 maps to an empty title, so the base title is shown.
			updateTitle(500);
			break;
		}
		mViewPager.setCurrentItem(currentTab);
		// Refresh runs after the page change and affects only tabs 0 to 3; see refreshTabData.
		if (refresh)
			refreshTabData(currentTab);

		// When leaving the end tab, its fragment is told enterTradeFragment(-1).
		if (oldIndex == 4 && oldIndex != currentTab) {
			if (fragments != null) {
				Fragment fragment = fragments.get(oldIndex);
				if (fragment instanceof OrientedBarterTradeEndFragment) {
					((OrientedBarterTradeEndFragment) fragment).enterTradeFragment(-1);
				}
			}
		}

	}

	/**
	 * Maps a tab index to its layout id; any index outside 0 to 4 selects tab 0.
	 */
	public void switchOrderTab(int index, boolean refresh) {
		switch (index) {
		case 0:
			selectTab(R.id.a8x, refresh);
			break;
		case 1:
			selectTab(R.id.a91, refresh);
			break;
		case 2:
			selectTab(R.id.a95, refresh);
			break;
		case 3:
			selectTab(R.id.a99, refresh);
			break;
		case 4:
			selectTab(R.id.a9c, refresh);
			break;
		default:
			selectTab(R.id.a8x, refresh);
			break;
		}
	}

	private void refreshTabData(int index) {

		// Nothing happens for tabs whose fragment is not cached yet, nor for tab 4, whose fragment
		// is of the end class.
		if (fragments != null) {
			Fragment fragment = fragments.get(index);
			if (fragment instanceof OrientedBarterTradeFragment) {
				((OrientedBarterTradeFragment) fragment).refreshData();
			}
		}
	}

	private void refreshTradeEndFragment() {
		if (fragments != null) {
			Fragment fragment = fragments.get(4);
			if (fragment instanceof OrientedBarterTradeEndFragment) {
				((OrientedBarterTradeEndFragment) fragment).refreshSelf();
			}
		}
	}

	/**
	 * 这个是直接刷新原来的订单
	 */
	private void refreshAuditingSuccessTab() {// 当前也是第3个
		if (fragments != null) {
			// Index 3 is the audit-success tab; only its trade button style is updated, with no
			// reload.
			Fragment fragment = fragments.get(3);
			if (fragment instanceof OrientedBarterTradeFragment) {
				((OrientedBarterTradeFragment) fragment).updateTradeBtnStyle();
			}
		}
	}

	public void switchSpecialOrderFragment(int type, int status, int extraCmd, String extraData) {
		// unless a case keeps the current tab, the trade end tab (4) is shown
		int newTab = 4;
		// Each case either keeps the current tab (newTab = oldTab) or leaves newTab at 4, possibly
		// with pendingJumpPage set for the end fragment; sent status 201 with extraCmd 16 is the
		// only move to tab 2.
		int oldTab = currentTab;
		// Sent and received trades use different tables: for example received 101 jumps on
		// extraCmd 8 to page 3, and the 256/512 pair applies to 403 for sent but 402 for received.
		if (type == BarterTabConstants.TAB_TYPE_SENT) {
			switch (status) {
			case 101: // 待接单
				if (extraCmd == 2) {
					pendingJumpPage = 2;
				} else {
					newTab = oldTab;
				}
				break;
			case 201: // 待确认
				if (extraCmd == 16) {
					newTab = 2;
				} else if (extraCmd == 2) {
					pendingJumpPage = 2;
				} else {
					newTab = oldTab;
				}
				break;
			case 401:
				// 256 and 512 on status 401 both only restyle tab 3 and stay put.
				if (extraCmd == 256) {
					refreshAuditingSuccessTab();
					newTab = oldTab;
				} else if (extraCmd == 512) {
					Log.i("aaa", "confirm_succ:" + extraData);
					refreshAuditingSuccessTab();
					newTab = oldTab;
				} else {
					newTab = oldTab;
				}
				break;
			case 403:
				if (extraCmd == 256) {
					refreshAuditingSuccessTab();
					newTab = oldTab;
				} else if (extraCmd == 512) {
					pendingJumpPage = 1;
				} else {
					newTab = oldTab;
				}
				break;
			case 501:
			case 502:
			case 503:
			case 504:
			case 505:
			case 506:
			case 507:
				// End statuses never change tab; extraCmd 1024 only refreshes the end fragment in
				// place.
				if (extraCmd == 1024) {
					refreshTradeEndFragment();
				}
				newTab = oldTab;
				break;
			default:
				newTab = oldTab;
				break;
			}
		} else {
			switch (status) {
			case 101: // 待接单
				if (extraCmd == 8) {
					pendingJumpPage = 3;
				} else {
					newTab = oldTab;
				}
				break;
			case 201: // 待确认
				if (extraCmd == 2) {
					pendingJumpPage = 2;
				} else {
					newTab = oldTab;
				}
				break;
			case 401:
				if (extraCmd == 256) {
					refreshAuditingSuccessTab();
					newTab = oldTab;
				} else if (extraCmd == 512) {
					Log.i("aaa", "confirm_succ:" + extraData);
					refreshAuditingSuccessTab();
					newTab = oldTab;
				} else {
					newTab = oldTab;
				}
				break;
			case 402:
				if (extraCmd == 256) {
					refreshAuditingSuccessTab();
					newTab = oldTab;
				} else if (extraCmd == 512) {
					pendingJumpPage = 1;
				} else {
					newTab = oldTab;
				}
				break;
			case 501:
			case 502:
			case 503:
			case 504:
			case 505:
			case 506:
			case 507:
				if (extraCmd == 1024) {
					refreshTradeEndFragment();
				}
				newTab = oldTab;
				break;
			default:
				newTab = oldTab;
				break;
			}
		}

		// Example: sent, status 201, extraCmd 2 from tab 1 sets pendingJumpPage 2,
		// pendingRefreshTab 1 and switches to tab 4. When already on tab 4 no switch occurs and
		// pendingJumpPage stays set until setPrimaryItem next runs for the end fragment.
		if (newTab != currentTab) {
			pendingRefreshTab = currentTab;
			switchOrderTab(newTab, true);
		}
	}

	/**
	 * Builds each tab's fragment on demand, records every fragment it hands to the pager in the
	 * activity's map, and applies the two pending flags.
	 */
	private class TradeTabAdapter<T> extends FragmentPagerAdapter {
		List<Class<? extends Fragment>> fragmentClasses; // 就是Fragments
		Map<Integer, Map<String, T>> fragmentArgs;

		public TradeTabAdapter(FragmentManager fm, List<Class<? extends Fragment>> fragmentClasses, Map<Integer, Map<String, T>> fragmentArgs) {
			super(fm);
			this.fragmentClasses = fragmentClasses;
			this.fragmentArgs = fragmentArgs;

		}

		@Override
		public Fragment getItem(int i) {
			// Fragments are cached in the activity's map, which createFragment and instantiateItem
			// fill, so each tab is built once.
			Fragment fragment = fragments.get(i);
			if (fragment == null) {
				// fragmentArgs may be null, in which case the fragment gets no setter calls.
				fragment = createFragment(i, fragmentClasses.get(i), (fragmentArgs == null) ? null : fragmentArgs.get(i));
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass can return a fragment the FragmentManager already holds instead of
			// calling getItem, so storing it here keeps the map in step with the fragments
			// actually shown.
			Object object = super.instantiateItem(container, position);
			if (object instanceof Fragment)
				fragments.put(position, (Fragment) object);
			return object;
		}

		@Override
		public int getCount() {
			return fragmentClasses.size();
		}

		@Override
		public int getItemPosition(Object object) {
			int pos = POSITION_UNCHANGED;
			// While a tab refresh is pending, the first call answers POSITION_NONE and clears the
			// flag, so only one fragment is asked to be recreated.
			if (pendingRefreshTab > -1) {
				pendingRefreshTab = -1;
				pos = POSITION_NONE;
			} else
				pos = super.getItemPosition(object);
			return pos;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			if (object instanceof OrientedBarterTradeEndFragment) {
				// The jump is applied once, when the end fragment becomes the primary item, then
				// cleared.
				if (pendingJumpPage > -1) {
					((OrientedBarterTradeEndFragment) object).jumpAndRefreshPage(pendingJumpPage);
					pendingJumpPage = -1;
				}
			}

			// A pending refresh is applied only when the primary position equals the stored tab,
			// and only for the ordinary trade fragment class.
			if (pendingRefreshTab > -1 && pendingRefreshTab == position) {
				pendingRefreshTab = -1;
				if (object instanceof OrientedBarterTradeFragment) {
					((OrientedBarterTradeFragment) object).refreshData();
				}
			}
		}
	}

	/**
	 * Instantiates through the no-arg constructor, then, for each entry, calls the public method
	 * named by the key with the value as its one argument. Each failed call is printed and
	 * skipped; if construction fails, null is returned and the map is left unchanged.
	 */
	private <T> Fragment createFragment(int index, Class<? extends Fragment> fragmentClass, Map<String, T> args) {
		Fragment fragment = null;
		try {
			fragment = fragmentClass.newInstance();
			if (args != null && args.size() != 0) {
				Set<Entry<String, T>> entries = args.entrySet();
				for (Entry<String, T> entry : entries) {
					String methodName = entry.getKey();
					T methodValue = entry.getValue();

					try {
						// The method is looked up by the value's runtime class (Integer for the
						// tab params), so the setter must declare that exact parameter type. A
						// null value throws here and is caught by the outer handler, making the
						// result null.
						Method method = fragmentClass.getMethod(methodName, methodValue.getClass());
						try {
							method.invoke(fragment, methodValue); // 执行classFragment(类名)类中方法名==函数名,methodValue参数值.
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
			// Cached before returning so that getItem does not build this tab again.
			fragments.put(index, fragment);
		} catch (Exception e) {
			e.printStackTrace();
			fragment = null;
		}
		return fragment;
	}

	/*
	 * 处理当前Activity的返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Because of short-circuiting, handleBackPress runs only for the back key on tab 4;
		// otherwise the default handling applies.
		return keyCode == KeyEvent.KEYCODE_BACK && currentTab == 4 && handleBackPress() || super.onKeyDown(keyCode, event);
	}

	private boolean handleBackPress() {
		boolean handled = false;
		// getItem creates the fragment if it is not cached yet.
		Fragment fragment = pagerAdapter.getItem(currentTab);
		if (fragment instanceof OrientedBarterTradeEndFragment) {
			int currPageIndex = ((OrientedBarterTradeEndFragment) fragment).getCurrPageIndex();
			// A page index above 0 means the end fragment has an inner page to step back from;
			// index 0 falls through to normal back handling.
			if (currPageIndex > 0) {
				handled = true;
				((OrientedBarterTradeEndFragment) fragment).backTradeListFragment();
			}
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data is ignored.
		if (data != null) {

			// Request code 2 starts payment only when both status and type extras are present.
			// orderCode defaults to 0. The detail screen (request code 0) passes on the same
			// password-set result, which alone carries key_order_code.
			if (requestCode == 2 || data.hasExtra("key_order_code")) {// 去缴费的
				int tradeStatus = data.getIntExtra("key_trade_status", -1);
				// This local shadows the tradeType field, so the order's own type from the result
				// is used.
				int tradeType = data.getIntExtra("key_trade_type", -1);
				long orderCode = data.getLongExtra("key_order_code", 0);
				if (tradeStatus > -1 && tradeType > -1)
					OrientedBarterOrderActions.startPaymentFlow(OrientedBarterTradeActivity.this, orderCode, tradeType, tradeStatus);
			} else {
				int action = data.getIntExtra("key_trade_action", -1); // 本动作
				int status = data.getIntExtra("key_trade_status", 101);
				int type = data.getIntExtra("key_trade_type", BarterTabConstants.TAB_TYPE_SENT);
				String allDatas = data.getStringExtra("key_trade_extra_data");
				// Without a positive key_trade_action nothing changes; missing status and type
				// default to 101 and TAB_TYPE_SENT.
				if (action > 0) {
					getTradeStatusCount(false);
					OrientedBarterTradeActivity.this.switchSpecialOrderFragment(type, status, action, allDatas);
				}
			}
		}
	}
}
