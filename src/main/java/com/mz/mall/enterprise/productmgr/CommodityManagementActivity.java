/*
 * Shows product lists split into five status tabs, each with a count and its own
 * CommodityMgrFragment. On start it reads the entry source, starting status and org code from the
 * intent, then requests the product summary. A successful response fills the tab counts, builds
 * one fragment per status key 1 to 5 and shows the starting one. Tab clicks set productStatus,
 * restyle the tabs through the current and previous tab fields, and swap the visible fragment in
 * the e3 container.
 */
package com.mz.mall.enterprise.productmgr;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.InputMethodUtils;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.util.List;

import org.json.JSONObject;

/**
 * 商品管理
 */
public class CommodityManagementActivity extends BaseActivity {
	
	// 出售中商品
	@ViewInject(R.id.dk)
	private TextView mSelling;
	// 出售中商品状态图
	@ViewInject(R.id.dm)
	private ImageView mSellingImg;
	// 出售中字样
	@ViewInject(R.id.dl)
	private TextView mSellingTxt;
	//  待上架图字样
	@ViewInject(2131296418)
	private TextView mWaitSelling;
	// 待上架图标
	@ViewInject(R.id.dq)
	private ImageView mWaitSellingImg;
	// 待上架文字
	@ViewInject(R.id.dp)
	private TextView mWaitSellingTxt;
	// 审核中
	@ViewInject(R.id.dw)
	private TextView mAudit;
	// 审核中图标
	@ViewInject(R.id.dy)
	private ImageView mAuditImg;
	// 审核中文字
	@ViewInject(R.id.dx)
	private TextView mAuditxt;
	// 审核未通过
	@ViewInject(R.id.e0)
	private TextView mFailAudit;
	// 审核未通过图标
	@ViewInject(R.id.e2)
	private ImageView mFailAuditImg;
	// 审核未通过文字
	@ViewInject(R.id.e1)
	private TextView mFailAuditxt;
	// 下架中
	@ViewInject(R.id.ds)
	private TextView mNotSelling;
	// 下架中图标
	@ViewInject(R.id.du)
	private ImageView mNotSellingImg;
	// 下架中字样
	@ViewInject(R.id.dt)
	private TextView mNotSellingTxt;
	
	/**
	 * The fragment now shown; showFragment compares against it to skip redundant swaps and hides
	 * it when another one is shown.
	 */
	private CommodityMgrFragment currentFragment;
	/**
	 * Fragments keyed by product status 1 to 5; it stays null until the summary request succeeds.
	 */
	public SparseArray<Fragment> mFragmentMap;
	/**
	 * The highlighted tab's views and those highlighted before it; onClick copies current into
	 * previous so updateTabColors can reset the old tab.
	 */
	private TextView currentTab, previousTab,currentTabText,previousTabText;
	private ImageView currentTabImage,previousTabImage;
	private long orgCode;
	
	String content = "";
	/**
	 * Status key of the selected tab, also the key into mFragmentMap.
	 */
	private int productStatus = 1;
	/**
	 * 入口来源 (where_from)
	 */
	private int whereFrom = 1;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.p);
		setTitle(R.string.o8);
		// Default current tab, which initStatusBar keeps when the intent's status is outside 1 to
		// 5.
		currentTab = mSelling;
		currentTabText = mSellingTxt;
		currentTabImage = mSellingImg;
		Intent intent = getIntent();
		if (intent != null) {
			whereFrom = intent.getIntExtra("where_from", 1);
			productStatus = intent.getIntExtra("product_status", 
					productStatus);
			orgCode = intent.getLongExtra("org_code", -1);
			// With no long extra the default -1 comes back, so the same key is read again as an
			// int extra, also defaulting to -1.
			if (orgCode == -1) {
				orgCode = getIntent().getIntExtra("org_code", -1);
			}
		}
		registerNetworkReceiver();
	}

	private void registerNetworkReceiver() {
		RequestParams params = new RequestParams();
		// OrgCode is sent only when the entry source is 2; other sources send no parameters.
		if (whereFrom == 2) {
			params.put("OrgCode", orgCode);
		}
		showProgress(NetworkClient.getInstance(this).get(
				ApiUrls.PRODUCT_SUMMARY,
				params, new ApiHandler<JSONObject>(this) {
					@Override
					public void onSuccess(JSONObject dataJson) {
						closeProgress();
						List<ProductSummaryBean> list = 
							ProductJsonParser.parseProductSummaries(dataJson
									.toString());
						applyProductSummary(list);
					}

					@Override
					public void onError2(int errCode, String errDesc) {
						closeProgress();
						// On failure a retry view is shown, and its click repeats the whole
						// request.
						showFailedView(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								registerNetworkReceiver();
							}
						});
					}
				}), false);
	}

	private void applyProductSummary(List<ProductSummaryBean> list) {
		// Each entry's Status picks which tab count shows its Count; statuses outside 1 to 5 are
		// skipped, and when a status repeats the later entry wins.
		if (list == null || list.size() <= 0) {
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).Status == 1) {
					mSelling.setText(""+list.get(i).Count);
				} else if (list.get(i).Status == 2) {
					mWaitSelling.setText(""+list.get(i).Count);
				} else if (list.get(i).Status == 3) {
					mAudit.setText(""+list.get(i).Count);
				} else if (list.get(i).Status == 4) {
					mFailAudit.setText(""+list.get(i).Count);
				} else if (list.get(i).Status == 5) {
					mNotSelling.setText(""+list.get(i).Count);

				}
			}
		}
		initStatusBar();
		
		// 初始化 FragmentMap
		mFragmentMap = new SparseArray<Fragment>();

		CommodityMgrFragment onStoreFragment = new CommodityMgrFragment();
		CommodityMgrFragment outStoreFragment = new CommodityMgrFragment();
		CommodityMgrFragment pendingFragment = new CommodityMgrFragment();
		CommodityMgrFragment auditingFragment = new CommodityMgrFragment();
		CommodityMgrFragment unpassedFragment = new CommodityMgrFragment();
		// Each fragment's type equals its map key, so switchFragment(status) shows the list for
		// that status; e.g. status 5 maps to pendingFragment with type 5.
		onStoreFragment.setType(1);
		outStoreFragment.setType(2);
		pendingFragment.setType(5);
		auditingFragment.setType(3);
		unpassedFragment.setType(4);
		onStoreFragment.setContent("");
		outStoreFragment.setContent("");
		pendingFragment.setContent("");
		auditingFragment.setContent("");
		unpassedFragment.setContent("");
		//from 用户从哪个入口进入
		onStoreFragment.setFrom(whereFrom);
		outStoreFragment.setFrom(whereFrom);
		pendingFragment.setFrom(whereFrom);
		auditingFragment.setFrom(whereFrom);
		unpassedFragment.setFrom(whereFrom);
		onStoreFragment.setOrgCode(orgCode);
		outStoreFragment.setOrgCode(orgCode);
		pendingFragment.setOrgCode(orgCode);
		auditingFragment.setOrgCode(orgCode);
		unpassedFragment.setOrgCode(orgCode);
		mFragmentMap.put(1, onStoreFragment);
		mFragmentMap.put(2, outStoreFragment);
		mFragmentMap.put(5, pendingFragment);
		mFragmentMap.put(3, auditingFragment);
		mFragmentMap.put(4, unpassedFragment);
		// E.g. product_status 3 from the intent shows auditingFragment, and initStatusBar above
		// has already highlighted the audit tab.
		switchFragment(productStatus);
	}

	@OnClick({// 返回
	R.id.w0,
	// 出售中
	R.id.dj,
	// 下架出售
	R.id.dn,
	// 待上架
	R.id.dr,
	// 审核中
	R.id.dv,
	// 审核未通过
	R.id.dz, })
	public void onClick(View view) {
		// The old tab is saved before initStatusBar repoints the current fields, so
		// updateTabColors can reset its colors.
		previousTab = currentTab;
		previousTabText =  currentTabText;
		previousTabImage = currentTabImage;
		InputMethodUtils.hideSoftInput(this);
		switch (view.getId()) {
		case R.id.dj:
			productStatus = 1;
			initStatusBar();
			break;

		case R.id.dn:// 下架出售
			productStatus = 2;
			initStatusBar();
			break;

		case R.id.dr:// 待上架
			productStatus = 5;
			initStatusBar();
			break;

		case R.id.dv:// 审核中
			productStatus = 3;
			initStatusBar();
			break;

		case R.id.dz:// 审核未通过
			productStatus = 4;
			initStatusBar();
			break;

		case R.id.w0:// 返回
			// Returns early so no fragment switch follows finish().
			finish();
			return;
		default:
			break;
		}
		switchFragment(productStatus);
	}

	private void initStatusBar() {
		// A value outside 1 to 5 leaves the current tab fields unchanged, but the colors are still
		// refreshed.
		switch (productStatus) {
		case 1:// 出售中
			currentTab = mSelling;
			currentTabText = mSellingTxt;
			currentTabImage = mSellingImg;
			productStatus = 1;
			break;
		case 2:// 下架出售
			currentTab = mWaitSelling;
			currentTabText = mWaitSellingTxt;
			currentTabImage = mWaitSellingImg;
			productStatus = 2;
			break;
		case 3:
			currentTab = mAudit;
			currentTabText = mAuditxt;
			currentTabImage = mAuditImg;
			productStatus = 3;
			break;
		case 4:// 审核未通过
			currentTab = mFailAudit;
			currentTabText = mFailAuditxt;
			currentTabImage = mFailAuditImg;
			productStatus = 4;
			break;
		case 5:// 待上架
			currentTab = mNotSelling;
			currentTabText = mNotSellingTxt;
			currentTabImage = mNotSellingImg;
			productStatus = 5;
			break;
		}
		updateTabColors();
	}

	private void updateTabColors() {
		// previousTab stays null until the first click, so the first call only highlights the
		// current tab.
		if (previousTab != null) {
			//Tab颜色
			previousTab.setTextColor(getResources().getColor(R.color.o));
			//下方文字颜色
			previousTabText.setTextColor(getResources().getColor(R.color.o));
			//下方蓝色线颜色
			previousTabImage.setVisibility(View.GONE);
		}
		currentTab.setTextColor(getResources().getColor(R.color.q));
		//下方文字颜色
		currentTabText.setTextColor(getResources().getColor(R.color.q));
		//下方蓝色线颜色
		currentTabImage.setVisibility(View.VISIBLE);
	}

	public void switchFragment(int productStatus) {
		CommodityMgrFragment fragment = (CommodityMgrFragment) mFragmentMap
				.get(productStatus);
		// A status missing from the map gets a new fragment with none of the type, source or org
		// code settings.
		if (fragment == null) {
			fragment = new CommodityMgrFragment();
		}
		fragment.setContent(content);
		showFragment(fragment);
	}

	private void showFragment(CommodityMgrFragment fragment) {
		// Asking for the fragment already shown does nothing.
		if (currentFragment != fragment) {
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			// A fragment not yet added is added to the e3 container, hiding the current one if
			// there is one; an added fragment is shown while the current one is hidden.
			// commitAllowingStateLoss lets the commit go ahead even after the activity state was
			// saved.
			if (!fragment.isAdded()) {
				if (currentFragment != null) {
					ft.hide(currentFragment).add(R.id.e3, fragment)
							.commitAllowingStateLoss();
				} else {
					ft.add(R.id.e3, fragment).commitAllowingStateLoss();
				}
			} else {
				ft.hide(currentFragment).show(fragment).commitAllowingStateLoss();
			}
			currentFragment = fragment;
		}
	}
}
