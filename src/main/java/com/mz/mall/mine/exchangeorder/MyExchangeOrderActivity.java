/*
 * Hosts four order tabs, each a list fragment filtered by a type from 1 to 4, and shows per-tab
 * counts above them. Setup builds the fragments into mFragmentMap and starts loading cancel
 * reasons from a per-user file cache and from the server. Every onResume then fetches the counts,
 * and the first count response, success or error, selects the tab passed in the TYPE extra. Tabs
 * switch by hiding and showing the fragments kept in the map, so each tab keeps its loaded list.
 * Results for request 999 show a toast and, on success, jump to tab 2 and reload it.
 */
package com.mz.mall.mine.exchangeorder;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.mall.mine.mailorder.MailOrderApi;
import com.mz.mall.mine.mailorder.MailOrderReturnReasonBean;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.util.List;

import org.json.JSONObject;

public class MyExchangeOrderActivity extends BaseActivity {
	@ViewInject(R.id.me)
	private TextView mTvNeedPayCount;
	@ViewInject(R.id.mh)
	private TextView mTvWaitForCount;
	@ViewInject(R.id.mk)
	private TextView mTvSuccessCount;
	@ViewInject(R.id.mn)
	private TextView mTvCancelCount;
	@ViewInject(R.id.mf)
	private TextView mTvNeedPay;
	@ViewInject(R.id.mi)
	private TextView mTvWaitFor;
	@ViewInject(R.id.ml)
	private TextView mTvSuccess;
	@ViewInject(R.id.mo)
	private TextView mTvCancel;
	@ViewInject(R.id.mq)
	private LinearLayout mLlBottom;
	/**
	 * Keyed by tab type 1 to 4. Entries are filled once in initStatusBar and then reused by
	 * switchFragment, pay2 and onActivityResult.
	 */
	public SparseArray<Fragment> mFragmentMap;
	private int initialType;

	private MyExchangeOrderFragment currentFragment;
	/**
	 * Static, so every instance of this activity shares it. It is true from setup until the first
	 * count response is handled.
	 */
	private static boolean isFirstLoad;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.au);
		initStatusBar();
	}

	private void initStatusBar() {
		setTitle(R.string.tu);
		// With no TYPE extra the screen opens on tab 2.
		initialType = getIntent().getIntExtra("TYPE", 2);
		mFragmentMap = new SparseArray<Fragment>();
		MyExchangeOrderFragment needPayFragment = new MyExchangeOrderFragment();
		MyExchangeOrderFragment waitForFragment = new MyExchangeOrderFragment();
		MyExchangeOrderFragment successFragment = new MyExchangeOrderFragment();
		MyExchangeOrderFragment canceledFragment = new MyExchangeOrderFragment();
		needPayFragment.setType(1);
		waitForFragment.setType(2);
		successFragment.setType(3);
		canceledFragment.setType(4);
		mFragmentMap.put(1, needPayFragment);
		mFragmentMap.put(2, waitForFragment);
		mFragmentMap.put(3, successFragment);
		mFragmentMap.put(4, canceledFragment);
		// Started here so the reasons load while the counts and lists are still being fetched.
		loadReasons();
		isFirstLoad = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the counts stay current after another screen
		// closes. Only the first call shows a progress dialog.
		getCount();
	}

	@OnClick({ R.id.mr, R.id.w0, R.id.md, R.id.mg, R.id.mj, R.id.mm })
	private void onClick(View v) {
		// The tab views md, mg, mj and mm map to types 1 to 4. mr is the pay button in the bottom
		// bar, which only tab 1 shows.
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		case R.id.md:
			switchFragment(1);
			break;
		case R.id.mg:
			switchFragment(2);
			break;
		case R.id.mj:
			switchFragment(3);
			break;
		case R.id.mm:
			switchFragment(4);
			break;
		case R.id.mr:
			pay2();
			break;
		default:
			break;
		}
	}

	public void switchFragment(int type) {
		// Any type outside 1 to 4 gets a new fragment that is not stored in the map, and no tab is
		// highlighted for it.
		MyExchangeOrderFragment fragment = (MyExchangeOrderFragment) mFragmentMap.get(type);
		if (fragment == null) {
			fragment = new MyExchangeOrderFragment();
		}
		// All tabs are reset to the unselected color and icons first, so only the chosen tab ends
		// up highlighted.
		resetTabStyles();
		switch (type) {
		case 1:
			mTvNeedPayCount.setTextColor(getResources().getColor(R.color.q));
			mTvNeedPay.setTextColor(getResources().getColor(R.color.q));
			mTvNeedPay.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hx, 0, 0);
			// The bottom pay bar is visible only on tab 1; the other cases hide it.
			mLlBottom.setVisibility(View.VISIBLE);
			fragment.setType(1);
			break;
		case 2:
			mTvWaitForCount.setTextColor(getResources().getColor(R.color.q));
			mTvWaitFor.setTextColor(getResources().getColor(R.color.q));
			mTvWaitFor.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.i1, 0, 0);
			mLlBottom.setVisibility(View.GONE);
			fragment.setType(2);
			break;
		case 3:
			mTvSuccessCount.setTextColor(getResources().getColor(R.color.q));
			mTvSuccess.setTextColor(getResources().getColor(R.color.q));
			mTvSuccess.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hz, 0, 0);
			mLlBottom.setVisibility(View.GONE);
			fragment.setType(3);
			break;
		case 4:
			mTvCancelCount.setTextColor(getResources().getColor(R.color.q));
			mTvCancel.setTextColor(getResources().getColor(R.color.q));
			mTvCancel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hs, 0, 0);
			mLlBottom.setVisibility(View.GONE);
			fragment.setType(4);
			break;
		default:
			break;
		}
		showFragment(fragment);
	}

	private void resetTabStyles() {
		mTvNeedPayCount.setTextColor(getResources().getColor(R.color.o));
		mTvWaitForCount.setTextColor(getResources().getColor(R.color.o));
		mTvSuccessCount.setTextColor(getResources().getColor(R.color.o));
		mTvCancelCount.setTextColor(getResources().getColor(R.color.o));
		mTvNeedPay.setTextColor(getResources().getColor(R.color.o));
		mTvWaitFor.setTextColor(getResources().getColor(R.color.o));
		mTvSuccess.setTextColor(getResources().getColor(R.color.o));
		mTvCancel.setTextColor(getResources().getColor(R.color.o));
		mTvNeedPay.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hw, 0, 0);
		mTvWaitFor.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.i0, 0, 0);
		mTvSuccess.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hy, 0, 0);
		mTvCancel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hr, 0, 0);
	}

	private void showFragment(MyExchangeOrderFragment fragment) {
		// Switching to the tab already shown does nothing.
		if (currentFragment != fragment) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			if (!fragment.isAdded()) { // 先判断是否被add过
				if (currentFragment != null) {
					// The first time a fragment is shown it is added into the mp container, and
					// the previous fragment is hidden if there is one. commitAllowingStateLoss
					// lets this run even after the activity's state has been saved, for example
					// from a late network callback.
					ft.hide(currentFragment).add(R.id.mp, fragment).commitAllowingStateLoss();
				} else {
					ft.add(R.id.mp, fragment).commitAllowingStateLoss();
				}
			} else {
				// Later switches only hide and show, so each fragment keeps its view and data.
				ft.hide(currentFragment).show(fragment).commitAllowingStateLoss();
			}
			currentFragment = fragment;
		}
	}

	public void getCount() {
		// On first load, the string that requestCount returns is handed to showProgress. Later
		// loads refresh silently.
		if (isFirstLoad)
			showProgress(requestCount(), false);
		else
			requestCount();
	}

	private String requestCount() {
		// Both callbacks end in updateCounts, so the first-load tab switch happens even when the
		// count request fails.
		return ExchangeOrderApi.fetchOrderCount(this, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject response) {
				closeProgress();
				MyExchangeOrderCountBean bean = ExchangeOrderApi.parseOrderCount(response.toString());
				updateCounts(bean);
			}

			@Override
			public void onError2(int error_code, String msg) {
				closeProgress();
				ToastUtil.show(MyExchangeOrderActivity.this, ApiHelper.getErrorDesc(msg));
				// Passing null keeps the previous count texts but still runs the first-load step.
				updateCounts(null);

			}
		});
	}

	private void updateCounts(MyExchangeOrderCountBean bean) {

		if (bean != null) {
			mTvNeedPayCount.setText(Integer.toString(bean.PendingPayCount));
			mTvWaitForCount.setText(Integer.toString(bean.PendingExchangeCount));
			mTvSuccessCount.setText(Integer.toString(bean.ExchangeSucceedCount));
			mTvCancelCount.setText(Integer.toString(bean.ExchangeCancelledCount));
		}
		// Example: when the screen is opened with TYPE 3, the success tab is selected only once
		// this first response is handled. The flag is cleared first, so later refreshes keep
		// whatever tab the user is on.
		if (isFirstLoad) {
			isFirstLoad = false;
			switchFragment(initialType);
		}
	}

	/**
	 * Payment acts on the tab 1 fragment whichever tab is shown. The button that calls this sits
	 * in the bar that only tab 1 makes visible.
	 */
	private void pay2() {
		((MyExchangeOrderFragment) mFragmentMap.get(1)).pay();
	}

	private static final String REASONS_CACHE_NAME = "cache_get_reasons";
	/**
	 * loadReasons replaces this with a key made of the storage cache prefix, this name and the
	 * signed-in user's code, so each user has a separate cached reasons file.
	 */
	private static String cacheKey = REASONS_CACHE_NAME;
	/**
	 * Filled from the cache first and then replaced by the server response. It stays null until
	 * one of them yields data.
	 */
	private List<MailOrderReturnReasonBean> reasonsList;
	/**
	 * Holds the last error message from the reasons request. A later success does not clear it.
	 */
	private String reasonsErrorResponse;

	public List<MailOrderReturnReasonBean> getReasonsList() {
		return reasonsList;
	}

	public String getReasonsErrorResponse() {
		return reasonsErrorResponse;
	}

	private void loadReasons() {
		cacheKey = StorageUtil.getCachePrefix() + REASONS_CACHE_NAME + AppState.UserSession.UserCode;
		// An empty cache file leaves reasonsList unset until the server answers.
		String json = StorageUtil.readFile(cacheKey).trim();
		if (!TextUtils.isEmpty(json)) {
			reasonsList = MailOrderApi.parseReturnReasons(json);
		}
		RequestParams params = new RequestParams();
		params.put("Type", Integer.toString(4));
		MailOrderApi.requestCancel(MyExchangeOrderActivity.this, params, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject response) {
				reasonsList = MailOrderApi.parseReturnReasons(response.toString());
				// The raw response is written to the cache so the next opening can show reasons
				// before its request completes.
				StorageUtil.writeFile(response.toString(), cacheKey);
			}

			@Override
			public void onError2(int error_code, String msg) {
				reasonsErrorResponse = msg;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 999 is handled. The detail screen returns DEFAULT_RESPONSE when
		// nothing changed, and that case shows no message.
		switch (requestCode) {
		case 999:
			switch (resultCode) {
			case RESULT_OK:
				try {
					showMessage(R.string.uc);
					// Reloads the visible tab, then moves to tab 2 and reloads that tab's list
					// too.
					refreshCurrentFragment();
					switchFragment(2);
					((MyExchangeOrderFragment) mFragmentMap.get(2)).initData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// RESULT_CANCELED is also what arrives when the started screen finishes without
			// calling setResult.
			case RESULT_CANCELED:
				try {
					showMessage(R.string.ue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MyExchangeOrderDetailActivity.DEFAULT_RESPONSE:
				break;
			default:
				try {
					showMessage(R.string.ud);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
			break;
		default:
			break;
		}
	}

	private void showMessage(int resId) {
		ToastUtil.show(MyExchangeOrderActivity.this, ResUtil.getString(resId));
	}

	/**
	 * Does nothing before the first tab has been shown.
	 */
	public void refreshCurrentFragment() {
		if (currentFragment != null)
			currentFragment.initData();
	}

}
