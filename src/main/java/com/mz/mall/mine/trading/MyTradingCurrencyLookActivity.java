/*
 * Lists one kind of record for a chosen month, picked by the status extra (1 to 6) sent from the
 * balance screen. Each status sets the title, the summary labels, the hint for an empty list and
 * the request URL. The base class sets up month navigation before setInitDataView runs. On each
 * month change, the listener here reloads the adapter with SearchMonth and a page size of 50.
 * Status 3 adds a filter dialog for order code and user account, and status 4 adds a help dialog.
 * The filter state decides which empty-list view is shown, and a month change clears it.
 */
package com.mz.mall.mine.trading;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.dialog.ConfirmDialog;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.widget.EditTextDel;

/**
 * 易道获取、消费记录查看
 * 
 */
public class MyTradingCurrencyLookActivity extends MyTradingCurrencyLookBaseActivity {
	
	/**
	 * Intent extra key. The value is read in setInitDataView with a default of 0, which matches no
	 * case.
	 */
	public static final String STATUS = "status";// 易道明细查看状态
	private MyTradingCurrencyLookAdapter mAdapter;
	private int mStatus;
	private ConfirmDialog mFilterDialog;
	/**
	 * True while a filter with at least one non-empty field is applied. It is reset when the month
	 * changes or when both fields are submitted empty.
	 */
	private boolean mIsScreening;// 是否是筛选状态
	/**
	 * Month last requested, in yyyy-MM-01 form. Filter reloads reuse it, so filtering stays within
	 * the displayed month.
	 */
	private String mSearchMonth;
	private View mHeaderView;
	private ImageView mImgHeader;
	private TextView mTvHeaderHint;
	private Button mBtnHeaderAction;
	private EditTextDel mEtOrderCode;
	private EditTextDel mEtUserAccount;
	private ConfirmDialog2 mHelpDialog;
	
	@SuppressLint("InflateParams")
	@Override
	public void setInitDataView() {
		// The header view must be inflated first, because the switch below writes into
		// mTvHeaderHint.
		initHeaderView();
		mStatus = getIntent().getIntExtra(STATUS, 0);
		RequestParams params = new RequestParams();
		// The base class has already set the current month, so the first request uses it, for
		// example month 3 gives yyyy-03-01.
		mSearchMonth = getParamSearchValue();
		params.put("SearchMonth", mSearchMonth);
		params.put("pageSize", 50);
		String url = null;
		switch (mStatus) {
		case 1:// 活动获取
			setTitle(R.string.os);
			setTopKeyValue(R.string.pe, ResUtil.getString(R.string.pi) + ResUtil.getString(R.string.pj));
			url = ApiUrls.MY_TRADING_CURRENCY_LIST_1;
			mTvHeaderHint.setText(ResUtil.getString(R.string.p0));
			break;
		case 2:// 福利获取
			setTitle(R.string.ot);
			setTopKeyValue(R.string.pe, ResUtil.getString(R.string.pi) + ResUtil.getString(R.string.pj));
			url = ApiUrls.MY_TRADING_CURRENCY_LIST_2;
			mTvHeaderHint.setText(ResUtil.getString(R.string.p1));
			break;
		case 3:// 销售获取
			setTitle(R.string.ou);
			setTopKeyValue(R.string.pf, ResUtil.getString(R.string.pi) + ResUtil.getString(R.string.pj));
			url = ApiUrls.MY_TRADING_CURRENCY_LIST_3;
			mTvHeaderHint.setText(ResUtil.getString(R.string.p3));
			// Only the sales list registers a filter listener. setFilterListener makes the button
			// visible, and the next line hides it again, while the listener stays registered.
			setFilterListener(new OnFilterClickListener() {
				
				@Override
				public void onFilterClick() {
					//筛选服务端订单
					showFilterDialog();
				}
			});
			setFilterVisible(View.GONE);
			break;
		case 4:// 抵消货款
			setTitle(R.string.ov);
			// The four-argument overload also shows the extra tip row with two unit texts.
			setTopKeyValue(R.string.pd, ResUtil.getString(R.string.pi) + ResUtil.getString(R.string.pj), ResUtil.getString(R.string.pg), ResUtil.getString(R.string.pi));
			url = ApiUrls.MY_TRADING_CURRENCY_LIST_4;
			mTvHeaderHint.setText(ResUtil.getString(R.string.p2));
			setImgHelpListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showHelpDialog();
				}
			});
			break;
		case 5:// 赠送福利
			setTitle(R.string.ow);
			setTopKeyValue(R.string.pd, ResUtil.getString(R.string.pi) + ResUtil.getString(R.string.pj));
			url = ApiUrls.MY_TRADING_CURRENCY_LIST_5;
			mTvHeaderHint.setText(ResUtil.getString(R.string.p4));
			break;
		case 6:// 其它消费
			setTitle(R.string.ox);
			setTopKeyValue(R.string.ph, ResUtil.getString(R.string.pi) + ResUtil.getString(R.string.pj));
			url = ApiUrls.MY_TRADING_CURRENCY_LIST_6;
			mTvHeaderHint.setText(ResUtil.getString(R.string.p5));
			break;
		default:
			break;
		}
		// The base class calls this after it has changed the month, updated the navigation buttons
		// and restored the list layout. conditionTime is the new month in yyyy-MM-01 form.
		setConditonChangeListener(new OnConditionChangeListener() {
			
			@Override
			public void onConditionChanged(boolean isNext, String conditionTime) {
				//时间切换之后调用
				switch (mStatus) {
				case 1:// 活动获取
					setTopKeyValue(R.string.pe, ResUtil.getString(R.string.pi) + ResUtil.getString(R.string.pj));
					break;
				case 2:// 福利获取
					setTopKeyValue(R.string.pe, ResUtil.getString(R.string.pi) + ResUtil.getString(R.string.pj));
					break;
				case 3:// 销售获取
					setTopKeyValue(R.string.pf, ResUtil.getString(R.string.pi) + ResUtil.getString(R.string.pj));
					setFilterVisible(View.GONE);
					// Assigns false to mIsScreening and passes it on, so a month change drops any
					// filter, restores the default empty view and clears the dialog fields.
					updateHeaderView(mIsScreening = false);
					break;
				case 4:// 抵消货款
					setTopKeyValue(R.string.pd, ResUtil.getString(R.string.pi) + ResUtil.getString(R.string.pj), ResUtil.getString(R.string.pg), ResUtil.getString(R.string.pi));
					break;
				case 5:// 赠送福利
					setTopKeyValue(R.string.pd, ResUtil.getString(R.string.pi) + ResUtil.getString(R.string.pj));
					break;
				case 6:// 其它消费
					setTopKeyValue(R.string.ph, ResUtil.getString(R.string.pi) + ResUtil.getString(R.string.pj));
					break;
				default:
					break;
				}
				mSearchMonth = conditionTime;
				// A fresh params object is built with only month and page size, so no earlier
				// filter fields carry over.
				RequestParams params = new RequestParams();
				params.put("SearchMonth", conditionTime);
				params.put("pageSize", 50);
				mAdapter.loadWithParams(params);
			}
		});
		mImgHeader.setImageBitmap(ResUtil.getBitmap(R.drawable.i2));
		// The adapter receives the status, the URL and the initial params, and the inflated header
		// view becomes its empty view.
		mAdapter = new MyTradingCurrencyLookAdapter(this, mListView, url, params, mStatus);
		mAdapter.setEmptyView(mHeaderView);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 初始化列表无数据时的提示视图
	 */
	@SuppressLint("InflateParams")
	private void initHeaderView() {
		// Inflated without a parent. It is not attached here but given to the adapter as its empty
		// view.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.ep, null);
		mImgHeader = (ImageView) mHeaderView.findViewById(R.id.a77);
		mTvHeaderHint = (TextView) mHeaderView.findViewById(R.id.a78);
		mBtnHeaderAction = (Button) mHeaderView.findViewById(R.id.a79);
	}
	
	@OnClick({R.id.w0})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:// 返回
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示帮助说明
	 */
	@SuppressLint("InflateParams")
	private void showHelpDialog() {
		// The dialog is built once and reused. Its close button dismisses it through the field,
		// which is already assigned by the time the button can be clicked.
		if(mHelpDialog == null) {
			View v = LayoutInflater.from(this).inflate(R.layout.ay, null);
			v.findViewById(R.id.oe).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mHelpDialog.dismiss();
				}
			});
			mHelpDialog = new ConfirmDialog2(this, v);
		}
		mHelpDialog.show();
	}
	
	/**
	 * 筛选条件
	 */
	private void showFilterDialog() {
		// Built once, so the two input fields keep their text between openings until
		// updateHeaderView(false) clears them.
		if(mFilterDialog == null) {
			View v = View.inflate(this, R.layout.eq, null);
			mEtOrderCode = (EditTextDel) v.findViewById(R.id.a7_);
			mEtUserAccount = (EditTextDel) v.findViewById(R.id.a7a);
			mFilterDialog = new ConfirmDialog(v);
			mFilterDialog.setMessage(R.string.gl);
			mFilterDialog.setConfirmListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mFilterDialog.dismiss();
					String orderCode = mEtOrderCode.getText().toString().trim();
					String userAccount = mEtUserAccount.getText().toString().trim();
					// If both fields are empty, no filter applies and the list reloads with the
					// month only. Otherwise only the non-empty fields are sent, for example an
					// order code with an empty account sends OrderCode, SearchMonth and pageSize.
					if(TextUtils.isEmpty(orderCode) && TextUtils.isEmpty(userAccount)) {
						mIsScreening = false;
						updateHeaderView(mIsScreening);
						RequestParams params = new RequestParams();
						params.put("SearchMonth", mSearchMonth);
						params.put("pageSize", 50);
						mAdapter.loadWithParams(params);
					} else {
						mIsScreening = true;
						updateHeaderView(mIsScreening);
						RequestParams params = new RequestParams();
						if(!TextUtils.isEmpty(orderCode)) {
							params.put("OrderCode", orderCode);
						}
						if(!TextUtils.isEmpty(userAccount)) {
							params.put("UserAccount", userAccount);
						}
						params.put("SearchMonth", mSearchMonth);
						params.put("pageSize", 50);
						mAdapter.loadWithParams(params);
					}
				}
			});
			mFilterDialog.setCancelListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mFilterDialog.dismiss();
				}
			});
		}
		mFilterDialog.show();
	}
	
	/**
	 * 根据是否筛选状态切换无数据提示
	 */
	private void updateHeaderView(boolean isScreening) {
		// The filtered state shows a different image and hint, plus a button that reopens the
		// filter dialog. The unfiltered branch restores the status 3 hint, which fits because only
		// status 3 paths call this method.
		if(isScreening) {
			mImgHeader.setImageBitmap(ResUtil.getBitmap(R.drawable.ds));
			mTvHeaderHint.setText(ResUtil.getString(R.string.p8));
			mBtnHeaderAction.setVisibility(View.VISIBLE);
			mBtnHeaderAction.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showFilterDialog();
				}
			});
		} else {
			mImgHeader.setImageBitmap(ResUtil.getBitmap(R.drawable.i2));
			mTvHeaderHint.setText(ResUtil.getString(R.string.p3));
			mBtnHeaderAction.setVisibility(View.GONE);
			mBtnHeaderAction.setOnClickListener(null);
			if(mEtOrderCode != null) {
				mEtOrderCode.setText("");
			}
			if(mEtUserAccount != null) {
				mEtUserAccount.setText("");
			}
		}
	}

	public boolean isScreening() {
		return mIsScreening;
	}
	
}
