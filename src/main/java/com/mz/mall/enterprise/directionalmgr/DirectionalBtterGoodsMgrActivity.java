/*
 * Shows three status tabs with product counts (status 1, 3 and 4), each backed by a
 * DirectionalMgrFragment that lists products of that status. addViewIntoContent sets the counts to
 * "0", reads the starting status from the intent and requests the summary. showSummary then fills
 * the counts, highlights the starting tab, creates the three fragments and shows one. A tab click
 * first copies the selected views into the last* fields, then sets status, re-highlights through
 * initStatusBar and applyTabColors, and switches fragments. showFragment hides the current
 * fragment and adds or shows the target in one transaction, tracking it in currentFragment.
 */
package com.mz.mall.enterprise.directionalmgr;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.enterprise.productmgr.ProductJsonParser;
import com.mz.mall.enterprise.productmgr.ProductSummaryBean;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.InputMethodUtils;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.util.List;

import org.json.JSONObject;

/*
 * 定向商品管理
 */
public class DirectionalBtterGoodsMgrActivity extends BaseActivity {

	/**
	 * Passed to the target fragment on every switch; nothing in this class changes it from empty.
	 */
	String keyword = "";
	
	/**
	 * Previous tab's views, used by applyTabColors to reset its colors. They are null until the
	 * first click, so the first highlight skips the reset.
	 */
	private TextView lastCount;
	private TextView lastLabel;
	private ImageView lastIcon;
	
	private TextView selectedCount;
	private TextView selectedLabel;
	private ImageView selectedIcon;
	
	/**
	 * Keyed by status 1, 3 and 4. It is created only when the summary request succeeds, so tab
	 * switching depends on that response.
	 */
	public SparseArray<Fragment> mFragmentMap;
	
	private DirectionalMgrFragment currentFragment;
	
	@ViewInject(R.id.dv)
	private LinearLayout mAuditItem;
	
	@ViewInject(R.id.dw)
	private TextView mAudit;
	
	@ViewInject(R.id.dx)
	private TextView mAuditxt;
	
	@ViewInject(R.id.dy)
	private ImageView mAuditImg;
	
	
	@ViewInject(R.id.dz)
	private LinearLayout mAuditFailItem;
	
	@ViewInject(R.id.e0)
	private TextView mFailAudit;
	
	@ViewInject(R.id.e1)
	private TextView mFailAuditxt;
	
	@ViewInject(R.id.e2)
	private ImageView mFailAuditImg;
	
	@ViewInject(R.id.dk)
	private TextView mSelling;
	
	@ViewInject(R.id.dl)
	private TextView mSellingTxt;
	
	@ViewInject(R.id.dm)
	private ImageView mSellingImg;
	
	@ViewInject(R.id.dp)
	private TextView mWaitSellingTxt;
	
	@ViewInject(R.id.dq)
	private ImageView mWaitSellingImg;
	
	@ViewInject(R.id.dt)
	private TextView mNotSellingTxt;
	
	@ViewInject(R.id.du)
	private ImageView mNotSellingImg;
	
	
	@ViewInject(2131296418)
	private TextView mWaitSelling;
	
	@ViewInject(R.id.ds)
	private TextView mNotSelling;

	/**
	 * Falls back to 1 when the intent has no product_status extra.
	 */
	private int status = 1;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.p);
		setTitle(R.string.a04);
		
		mAuditItem.setVisibility(View.GONE);
		mAuditFailItem.setVisibility(View.GONE);
		
		mSellingTxt.setText(R.string.a05);
		mWaitSellingTxt.setText(R.string.es);
		mNotSellingTxt.setText(R.string.et);
		
		// Preselects the selling tab so the selected views are never null, even for an unknown
		// status.
		selectedCount = mSelling;
		selectedLabel = mSellingTxt;
		selectedIcon = mSellingImg;
		
		
		mSelling.setText("0");
		mWaitSelling.setText("0");
		mNotSelling.setText("0");
		
		Intent intent = getIntent();
		if(intent != null) {
			status = intent.getIntExtra("product_status", status);
		}
		
		// Despite its name, this method sends the summary request that builds the tabs.
		registerNetworkReceiver();
	}
	
	
	private void registerNetworkReceiver() {
		showProgress(NetworkClient.getInstance(this).get(ApiUrls.PRODUCT_SUMMARY,
                new ApiHandler<JSONObject>(this) {

                    @Override
                    public void onSuccess(JSONObject result) {
                        closeProgress();
						List<ProductSummaryBean> summaries = ProductJsonParser.parseProductSummaries(result.toString());
						showSummary(summaries);
                    }

                    @Override
                    public void onError2(int errorCode, String errorMsg) {
                    	closeProgress();
                    	// Unlike the detail screen, no toast is shown; the retry view resends the
                    	// summary request.
                    	showFailedView(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								registerNetworkReceiver();
							}
						});
                    }
                }), false);
	}
	
	
	private void showSummary(List<ProductSummaryBean> summaries){
		// Only statuses 1, 3 and 4 are counted. Other entries are ignored, and a missing status
		// keeps its "0".
		if(summaries != null && summaries.size() > 0){
			for(int i=0; i<summaries.size(); i++){
				if(summaries.get(i).Status == 1){
					mSelling.setText(""+summaries.get(i).Count);
				}else if(summaries.get(i).Status == 3){
					mWaitSelling.setText(""+summaries.get(i).Count);
				}else if(summaries.get(i).Status ==4){
					mNotSelling.setText(""+summaries.get(i).Count);
				}
			}
		}
		// For a status other than 1, 3 or 4, initStatusBar keeps the preset selling views, which
		// matches the fallback to status 1 below.
		initStatusBar();
		mFragmentMap = new SparseArray<Fragment>();

		DirectionalMgrFragment selling = new DirectionalMgrFragment();
		DirectionalMgrFragment notSelling = new DirectionalMgrFragment();
		DirectionalMgrFragment waitSelling = new DirectionalMgrFragment();

		selling.setType(1);
		notSelling.setType(4);
		waitSelling.setType(3);
		
		selling.setContent("");
		notSelling.setContent("");
		waitSelling.setContent("");

		mFragmentMap.put(1, selling);
		mFragmentMap.put(3, waitSelling);
		mFragmentMap.put(4, notSelling);
		
		// An intent status without a fragment, e.g. 2, shows the selling fragment instead.
		switchFragment(mFragmentMap.get(status) != null ? status : 1);
		
		
	}

	@OnClick({ R.id.w0, R.id.dj, R.id.dn, R.id.dr})
	public void onClick(View v) {
		// Saved before status changes so applyTabColors can un-highlight the tab being left.
		lastCount = selectedCount;
		lastLabel = selectedLabel;
		lastIcon = selectedIcon;
		
		// Hides the keyboard, which may be open on a fragment's search box, before changing tabs.
		InputMethodUtils.hideSoftInput(this);
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		case R.id.dj:
			status = 1;
			initStatusBar();
			switchFragment(status);
			break;
		case R.id.dn:
			status = 3;
			initStatusBar();
			switchFragment(status);
			break;
		case R.id.dr:
			status = 4;
			initStatusBar();
			switchFragment(status);
			break;
		default: 
			break;
		}

	}

	private void initStatusBar() {
		switch (status) {
		case 1: 
			selectedCount = mSelling;
			selectedLabel = mSellingTxt;
			selectedIcon  = mSellingImg;
			status = 1;
			break;
		case 3: 
			selectedCount = mWaitSelling;
			selectedLabel = mWaitSellingTxt;
			selectedIcon  = mWaitSellingImg;
			status = 3;
			break;
		case 4: 
			selectedCount = mNotSelling;
			selectedLabel = mNotSellingTxt;
			selectedIcon  = mNotSellingImg;
			status = 4;
			break;
		}
		applyTabColors();
	}
	
	private void applyTabColors() {
		// Reset runs before highlight, so clicking the already selected tab still ends with it
		// highlighted.
		if (lastCount != null) {
			lastCount.setTextColor(getResources().getColor(R.color.o));
			lastLabel.setTextColor(getResources().getColor(R.color.o));
			lastIcon.setVisibility(View.GONE);
		}
		selectedCount.setTextColor(getResources().getColor(R.color.q));
		selectedLabel.setTextColor(getResources().getColor(R.color.q));
		selectedIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * 切换fragment
	 * 
	 * @param page
	 */
	public void switchFragment(int page) {
		// An unknown page gets a new fragment with no type set, which is not kept in the map.
		DirectionalMgrFragment pageFragment = (DirectionalMgrFragment) mFragmentMap.get(page);
		if (pageFragment == null) {
			pageFragment = new DirectionalMgrFragment();
		}
		// setContent only stores the keyword; the fragment reads it when it builds its list
		// request.
		pageFragment.setContent(keyword);		
		showFragment(pageFragment);
		
	}

	private void showFragment(DirectionalMgrFragment showpageFragment) {
		// Reselecting the visible fragment skips the transaction entirely.
		if(currentFragment != showpageFragment){
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// A fragment is added only on first use; later switches hide and show it, so its list
			// and search text survive.
			if (!showpageFragment.isAdded()) { // 先判断是否被add过
				if (currentFragment != null) {
					// commitAllowingStateLoss lets the switch run even after the activity state is
					// saved, e.g. when the summary arrives late, at the cost of the transaction
					// possibly being lost on restore.
					transaction.hide(currentFragment).add(R.id.e3, showpageFragment).commitAllowingStateLoss();
				} else {
					transaction.add(R.id.e3, showpageFragment).commitAllowingStateLoss();
				}
			} else {
				transaction.hide(currentFragment).show(showpageFragment).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
			}
			currentFragment = showpageFragment;
		}
	}

}
