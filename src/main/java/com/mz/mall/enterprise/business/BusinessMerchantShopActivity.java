/*
 * Merchant shop screen built on BusinessMerchantDetailActivity. init reads the org code, source
 * and detail flag from the intent and passes the code and source to the base class. It then builds
 * two tabs, all products and introduction, and gives each the same org code and source. A
 * drop-down menu offers collecting the shop, opening the consultation page, or going back to the
 * main screen; the first two run only when the login check lets them. Collecting sends the current
 * collected flag and reports the result by toast or, for a band of server codes, by a dialog.
 */
package com.mz.mall.enterprise.business;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.mz.mall.R;
import com.mz.mall.main.MainActivity;
import com.mz.mall.mine.collectads.AdvertCollectRequest;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.dialog.IconListPopup;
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

public class BusinessMerchantShopActivity extends BusinessMerchantDetailActivity {

	public static final String ORG_CODE = "org_code";
	
	private List<Class<? extends Fragment>> fragmentClasses;
	private int comeFrom;
	/**
	 * Holds -1 when the intent carries no org code under either type.
	 */
	private long orgCode;
	private boolean isOrgDetail = false;
	private boolean collected = true;
	
	@Override
	public void init() {
		ViewUtils.inject(this);
		Intent intent = getIntent();
		if (intent != null) {
			comeFrom = intent.getIntExtra("where_from", 0);
			// Bundle.getLongExtra returns the default when the extra was stored as an int, so the
			// int read below handles it: an int extra of 123 gives -1 here and then 123.
			orgCode = intent.getLongExtra(ORG_CODE, -1l);
			if (orgCode == -1l) {
				orgCode = intent.getIntExtra(ORG_CODE, -1);
			}
			isOrgDetail = intent.getBooleanExtra("is_org_detail", false);
		}
		setTitle(R.string.pk);
		setRightDrawable(R.drawable.bw);
		
		// Must run after the intent is read, because it forwards the orgCode and comeFrom set
		// above.
		updateBottomBar();
		
		//加载店铺详情
		loadMerchantDetail();
	}
	
	private void updateBottomBar() {
		// These are base-class setters that receive the values read in init.
		setOrgCode(orgCode);
		setComefrom(comeFrom);
	}

	private void loadMerchantDetail() {
		// Tab 0 is AllProductFragment and tab 1 is MerchantIntroductionFragment, so
		// setCurrentTab(1) below selects the introduction.
		fragmentClasses = new ArrayList<Class<? extends Fragment>>();
		fragmentClasses.add(AllProductFragment.class);
		fragmentClasses.add(MerchantIntroductionFragment.class);
		Map<Integer, Map<String, Object>> argsMap = new HashMap<Integer, Map<String, Object>>();
		Map<String, Object> productArgs = new HashMap<String, Object>();
		// The keys match the names of MerchantIntroductionFragment's setters, which take Long
		// parameters, so comeFrom is boxed as a Long too.
		productArgs.put("setOrgCode", Long.valueOf(orgCode));
		productArgs.put("setComefrom", Long.valueOf(comeFrom));
		argsMap.put(0, productArgs);
		Map<String, Object> introArgs = new HashMap<String, Object>();
		introArgs.put("setOrgCode", Long.valueOf(orgCode));
		introArgs.put("setComefrom", Long.valueOf(comeFrom));
		argsMap.put(1, introArgs);
		try {
			// A failure is only printed, so the tab choice below still runs.
			addViews(new String[]{ResUtil.getString(R.string.pl), ResUtil.getString(R.string.pm)}, fragmentClasses, argsMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With comeFrom 2 or the detail flag set, the screen opens on the introduction tab and not
		// the product list.
		if (isOrgDetail || comeFrom == 2) {
			setCurrentTab(1);
		}
	}
	
	@OnClick({ R.id.w0, R.id.w4 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		case R.id.w4:
			showMoreMenu();
			break;
		default:
			break;
		}
	}
	
	private void showMoreMenu() {
		IconListPopup menu = new IconListPopup(this);
		menu.addLabels(ResUtil.getStringArray(R.array.m));
		menu.addIcons(new Integer[] { R.drawable.bi, R.drawable.cc, R.drawable.ct});
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				
				Intent intent = null;
				switch (position) {
				case 0:
					// Each menu action goes ahead only when redirectToLogin returns false.
					if(!LoginRedirector.redirectToLogin(BusinessMerchantShopActivity.this)){//登录校验
						collectShop();
					}
					
					break;
				case 1:
					if (!LoginRedirector.redirectToLogin(BusinessMerchantShopActivity.this)) {
						intent = new Intent(BusinessMerchantShopActivity.this, MallConsulationActivity.class);
						// The consultation page reads consult_type and org_code from these extras.
						intent.putExtra("consult_type", 1);
						intent.putExtra("org_code", orgCode);
					}
					
					break;
				case 2: //返回首页
					intent = new Intent(BusinessMerchantShopActivity.this, MainActivity.class);
        			intent.putExtra("tabPosition", 0);
        			// Finishes this screen before the main screen is started at tab 0.
        			finish();
					break;
				
				
				default:
					break;
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		menu.showAsDropDown(rightImage);
	}
	
	/**
	 * Called by MerchantIntroductionFragment when the shop has no information to show.
	 */
	public final void setTabNoScroll() {
		setTabNoScrollable(4);
	}
	
	/**
	 * 收藏店铺
	 */
	private void collectShop() {
		// The returned key ties the progress indicator to this request; both callbacks close it
		// before they report.
		String requestKey = AdvertCollectRequest.requestCollect(this, orgCode, 10, null, collected, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject obj) {
				closeProgress();
				// After a successful request the flag is true, whatever it was before.
				collected = true;
				
				ToastUtil.show(BusinessMerchantShopActivity.this, R.string.w2);
			}
			
			@Override
			public void onError2(int errorCode, String message) {
				closeProgress();
				
				// Codes 2020 to 2024 get a dialog, and only when the description is non-empty. All
				// other codes get a toast. The server's code is in the message (errorCode is the
				// transport's).
				int code = ApiHelper.getErrorCode(message);
				if (code >= 2020 && code <= 2024) {
					String info = ApiHelper.getErrorDesc(message);
					if (!TextUtils.isEmpty(info)) {
						BusinessMerchantShopActivity.this.showErrorDialog(info);
					}
				} else {
					ToastUtil.show(BusinessMerchantShopActivity.this, ApiHelper.getErrorDesc(message));
				}
			}
		});
		showProgress(requestKey, false);
	}
	
	private void showErrorDialog(String info) {
		// Both buttons only dismiss the dialog, so it only shows the message.
		final ConfirmDialog2 dialog = new ConfirmDialog2(this, info, -1);
		dialog.setNegativeButton(R.string.hf, new ConfirmDialog2.ButtonListener() {

			@Override
			public void onClick() {
				dialog.dismiss();
				//不做处理
			}
		});
		
		dialog.setPositiveButton(R.string.ad, new ConfirmDialog2.ButtonListener() {

			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
