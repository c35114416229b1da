/*
 * Shows the detail of the user's company and its welfare list, loaded page by page. initView
 * issues the first query; the pull-to-refresh listener sets pageIndex and loadingMore before each
 * later query, and the response handler reads loadingMore to choose between redrawing the whole
 * screen (showDetail) and appending welfares (updateWelfares). companyBelongDetail holds the last
 * parsed reply and is shared with the click handlers, which do nothing until it is set. Confirming
 * the w5 dialog sends a change request through initStatusBar, and success finishes the screen with
 * RESULT_OK.
 */
package com.mz.mall.mine.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.PrivilegeCache;
import com.mz.platform.common.PrivilegeCache.OrgTitleCallback;
import com.mz.platform.common.consts.OrgTitleBean;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.dialog.ConfirmDialog2.ButtonListener;
import com.mz.platform.util.ClipboardUtil;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.AdapterListView;
import com.mz.platform.widget.RoundedImageView;
import com.mz.platform.widget.pulltorefresh.PullToRefreshBase;
import com.mz.platform.widget.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompanyInvitationDetailActivity extends BaseActivity {
	@ViewInject(R.id.ek)
	private PullToRefreshScrollView mCompanyInvitationScroll;

	@ViewInject(R.id.em)
	private RoundedImageView mIvLogo;

	@ViewInject(R.id.en)
	private TextView mTvCompantName;

	@ViewInject(R.id.ep)
	private TextView mTvCompantPhone;

	@ViewInject(R.id.eo)
	private ImageView mIvIconStatu;

	@ViewInject(R.id.eq)
	private ImageView mIvPhoneCall;

	@ViewInject(R.id.er)
	private TextView mTvCompantType;

	@ViewInject(R.id.es)
	private TextView mTvCompantIntroduce;

	@ViewInject(R.id.et)
	private TextView mTvCompantAdvantage;

	@ViewInject(R.id.eu)
	private TextView mTvCompantAddress;

	@ViewInject(R.id.ev)
	private View welfareEmptyView;

	@ViewInject(R.id.ew)
	private AdapterListView mLvWelfareList;
	
	private CompanyWelfareAdapter welfareAdapter = null;
	
	/**
	 * pageIndex is zero-based and sent as PageIndex, together with pageSize as PageSize.
	 * loadingMore true means the reply is a later page whose welfares are appended.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	private boolean loadingMore = false;

	/**
	 * Stays null until the first successful reply, so the phone and shop clicks do nothing before
	 * that.
	 */
	private CompanyBelongDetailBean companyBelongDetail;

	/**
	 * The adapter reads this same list, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<CompanyWelfaresBean> welfareList;
	
	private ImageLoader imageLoader;
	private DisplayOptions displayOptions;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.s);
		setTitle(R.string.bg);
		setRightTxt(R.string.bi);
		initView();
	}

	public void initView() {
		imageLoader = ImageLoader.getInstance(this);
		displayOptions = DisplayOptionsFactory.getOptions(3025);
		// Stays hidden until updateWelfares decides from the first reply whether any welfares
		// exist.
		welfareEmptyView.setVisibility(View.GONE);

		welfareList = new ArrayList<CompanyWelfaresBean>();
		welfareAdapter = new CompanyWelfareAdapter(this, welfareList);
		mLvWelfareList.setAdapter(welfareAdapter);

		// BOTH enables pull-down to reload page 0 and pull-up to fetch the next page.
		mCompanyInvitationScroll.setMode(PullToRefreshBase.Mode.BOTH);
		mCompanyInvitationScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Resetting loadingMore makes the reply go through showDetail, which clears and
				// refills the welfare list.
				pageIndex = 0;
				loadingMore = false;
				registerNetworkReceiver();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Example: after page 0, a pull-up requests PageIndex 1, and the reply only
				// appends welfares.
				pageIndex++;
				loadingMore = true;
				registerNetworkReceiver();
			}
		});
		
		// The first load runs with pageIndex 0 and loadingMore false.
		registerNetworkReceiver();
	}

	/**
	 * Sends the company query for the current page. The handler reads loadingMore when the reply
	 * arrives, not when the request is sent.
	 */
	private void registerNetworkReceiver() {
		RequestParams params = new RequestParams();
		params.put("PageIndex", pageIndex);
		params.put("PageSize", pageSize);
		this.showProgress(CompanyBelongApi.queryCompanyBelong(
				this, params, new ApiHandler<JSONObject>(this) {
					@Override
					public void onSuccess(JSONObject jsonobj) {
						closeProgress();
						// Ends the pull indicator on both success and error so the user can pull
						// again.
						mCompanyInvitationScroll.onRefreshComplete();
						if (!TextUtils.isEmpty(jsonobj.toString())) {
							companyBelongDetail = CompanyBelongApi
									.parseCompanyBelongDetail(jsonobj
											.toString());
							if (loadingMore) {
								updateWelfares(companyBelongDetail);
							} else {
								showDetail(companyBelongDetail);
							}
						}
					}

					@Override
					public void onError2(int errorCode, String errorData) {
						closeProgress();
						mCompanyInvitationScroll.onRefreshComplete();
						// Rolls back the pull-up increment so that the next pull-up asks for the
						// same page again. Example: page 1 fails, pageIndex returns to 0, and the
						// next pull-up requests 1 once more. The > 0 check keeps the index from
						// going negative.
						if (loadingMore && pageIndex > 0) {
							pageIndex--;
						}
						ToastUtil.show(
								CompanyInvitationDetailActivity.this,
								ApiHelper
										.getErrorDesc(errorData));
					}
				}), false);

	}

	/**
	 * A null bean leaves the screen unchanged. '"" +' turns each field into a string, so a null
	 * field shows as the text "null".
	 */
	private void showDetail(CompanyBelongDetailBean companyBelongDetail) {
		if (companyBelongDetail != null) {
			ImageLoader.getInstance(this).displayImage(
					companyBelongDetail.Logo, mIvLogo);
			mTvCompantName.setText("" + companyBelongDetail.OrgName);
			mTvCompantPhone.setText("" + companyBelongDetail.Tel);
			mTvCompantType.setText("" + companyBelongDetail.Industry);
			mTvCompantIntroduce.setText("" + companyBelongDetail.OrgIntro);
			mTvCompantAdvantage.setText("" + companyBelongDetail.Features);
			mTvCompantAddress.setText("" + companyBelongDetail.Address);
			if(companyBelongDetail.OrgTitle == 0){
				mIvIconStatu.setVisibility(View.GONE);
			}else{
				mIvIconStatu.setVisibility(View.VISIBLE);
				// The title's logo is fetched by code. A null titleBean or a failure passes a null
				// URL to displayImage with displayOptions.
				PrivilegeCache.getInstance().loadOrgTitles(this,
						companyBelongDetail.OrgTitle, new OrgTitleCallback() {
							
							@Override
							public void onOrgTitles(List<OrgTitleBean> titles) {
								
							}
							
							@Override
							public void onOrgTitle(OrgTitleBean titleBean) {
								String imgUrl = titleBean !=null ? titleBean.Logo : null;
								imageLoader.displayImage(imgUrl, mIvIconStatu, displayOptions);
							}
							
							@Override
							public void onFailure(int errorCode, String errorData) {
								imageLoader.displayImage(null, mIvIconStatu, displayOptions);
							}
						});
			}
			// loadingMore is false on this path, so the welfare list is cleared and replaced.
			updateWelfares(companyBelongDetail);
		}
	}

	/**
	 * Replaces the list on a first page and appends on later pages. A reply with no welfares
	 * leaves the list unchanged. Example: page 0 gives 20 entries; page 1 gives 5 more, making 25;
	 * a page 2 with none keeps 25. The empty view shows only while the list is empty.
	 */
	private void updateWelfares(CompanyBelongDetailBean companyBelongDetail) {
		if (companyBelongDetail.Welfares != null && companyBelongDetail.Welfares.size() > 0) {
			if(loadingMore){
				welfareList.addAll(companyBelongDetail.Welfares);
			}else{
				welfareList.clear();
				welfareList.addAll(companyBelongDetail.Welfares);
			}
			welfareAdapter.notifyDataSetChanged();
		}
		if (welfareList != null && welfareList.size() > 0) {
			welfareEmptyView.setVisibility(View.GONE);
		} else {
			welfareEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * w5 asks for confirmation before the change request, and w0 closes the screen. eq copies the
	 * phone number to the clipboard. el and em open the company's shop with its OrgCode and a
	 * where_from of 0.
	 */
	@OnClick({ R.id.w5, R.id.w0, R.id.el, R.id.em, R.id.eq })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w5:
			final ConfirmDialog2 dialog = new ConfirmDialog2(this,
					R.string.bj, R.string.bi);
			dialog.setNegativeButton(R.string.ad, new ButtonListener() {

				@Override
				public void onClick() {
					dialog.cancel();
				}
			});
			dialog.setPositiveButton(R.string.n, new ButtonListener() {

				@Override
				public void onClick() {
					// The request starts before the dialog is cancelled; its handler finishes the
					// activity on success.
					initStatusBar();
					dialog.cancel();
				}
			});
			dialog.show();
			break;
		case R.id.w0:
			finish();
			break;
		case R.id.eq:
			if (companyBelongDetail != null
					&& !TextUtils.isEmpty(companyBelongDetail.Tel)) {
				ClipboardUtil.copy(this, "" + companyBelongDetail.Tel);
			}
			break;
		case R.id.el:
		case R.id.em:
			if (companyBelongDetail != null) {
				Intent intent = new Intent(this, BusinessMerchantShopActivity.class);
				intent.putExtra("org_code", companyBelongDetail.OrgCode);
				intent.putExtra("where_from", 0);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the change request with empty parameters. On success it returns RESULT_OK to the
	 * caller and closes. On error it shows the server's message and stays open.
	 */
	private void initStatusBar() {
		this.showProgress(CompanyBelongApi.changeCompanyBelong(
				this, new RequestParams(), new ApiHandler<JSONObject>(this) {
					@Override
					public void onSuccess(JSONObject jsonobj) {
						closeProgress();
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onError2(int errorCode, String errorData) {
						closeProgress();
						ToastUtil.show(
								CompanyInvitationDetailActivity.this,
								ApiHelper
										.getErrorDesc(errorData));
					}
				}), false);

	}
}
