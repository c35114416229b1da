/*
 * Shows the detail of one mail order for a given user type and hosts a fragment with the order's
 * processing tabs. addViewIntoContent reads the order code and user type, adds
 * MailOrderDetailSpecFragment into container l6, then requests the detail. On success the parsed
 * bean is stored in the public mailOrderDetailBean field and the views are filled. The logistics
 * tab is then reloaded, but only if its view already exists, so it can read the bean. The supplier
 * row opens the merchant shop once an organisation code has arrived.
 */
package com.mz.mall.mine.mailorder;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 邮寄商品-订单详情
 * 
 */
public class MailOrderDetailActivity extends BaseActivity {
	/*******************************************************************************************
	 * 订单相关
	 *******************************************************************************************/
	@ViewInject(R.id.kr)
	private TextView mTvDetailOrderNumber;// 订单号
	@ViewInject(R.id.ks)
	private TextView mTvDetailOrderStatus;// 状态
	@ViewInject(R.id.l2)
	private TextView mTvDetailOrderOrgName;// 公司信息
	// 收货人
	@ViewInject(R.id.ku)
	private TextView mTvDetailOrderReceivePerson;
	@ViewInject(R.id.kv)
	private TextView mTvDetailOrderReceivePersonTel;
	@ViewInject(R.id.kw)
	private TextView mTvDetailOrderReceiveAddress;
	// 剩余时间
	@ViewInject(R.id.l3)
	private TextView mTvDetailOrderDeliveryTime;
	
	/*******************************************************************************************
	 * 商品相关
	 *******************************************************************************************/
	// lv
	@ViewInject(R.id.kx)
	private ListView mLvDetailProductListView;
	@ViewInject(R.id.l4)
	private TextView mTvDetailOrderOrgProductTotal;// 商品件数
	@ViewInject(R.id.l5)
	private TextView mTvDetailOrderTotalMoney;// 金额

	public long mOrderCode;
	/**
	 * Stays 0 until the detail loads, and the supplier click is ignored while it is 0.
	 */
	private long orgCode;
	/**
	 * Public so MailOrderDetailLogisticsFragment can read the shipping name and number from it. It
	 * is null until the first successful load.
	 */
	public MailOrderDetailBean mailOrderDetailBean;
	private MailOrderDetailSpecFragment specs;
	/**
	 * Passed to both the detail request and getStatusText, so the same status code can read
	 * differently per user type.
	 */
	public int userType = 0;// 用户类型

	@Override
	public void addViewIntoContent() {
		addView(R.layout.ao);
		setTitle(R.string.mt);

		if (getIntent() != null) {
			// getLongExtra gives -1 when the extra was stored as an int, which the int lookup
			// below then reads.
			mOrderCode = getIntent().getLongExtra("order_code", -1);// 订单号
			userType = getIntent().getIntExtra("tag_order_detail_user_type", 0);// 用户类型
			if (mOrderCode == -1) {
				mOrderCode = getIntent().getIntExtra("order_code", -1);// 订单号
			}
		}

		specs = new MailOrderDetailSpecFragment();
		// commit runs later, not at once, so the tab fragments may not have views yet when the
		// detail arrives. The view check in onSuccess allows for that.
		getSupportFragmentManager().beginTransaction().add(R.id.l6, specs)
				.commit();

		setStatusBarTranslucent(true);
	}

	/**
	 * 加载订单详情
	 */
	private void setStatusBarTranslucent(boolean isShowProgress) {

		RequestParams param = new RequestParams();
		param.put("OrderCode", mOrderCode);
		String requestKey = MailOrderApi.requestOrderByType(this, param, userType,
				new ApiHandler<JSONObject>(this) {
					@Override
					public void onSuccess(JSONObject data) {
						closeProgress();
						if (!TextUtils.isEmpty(data.toString())) {
							mailOrderDetailBean = MailOrderApi.parseDetail(data.toString());
							refreshData(mailOrderDetailBean);
							// 物流页先于详情建好，详情到达后让它重读一次
							Fragment logistics = specs.getFragment(1);
							// Skipped when tab 1 is not created or its view is not inflated yet.
							// The cast expects tab 1 to be the logistics fragment.
							if (logistics != null && logistics.getView() != null) {
								((MailOrderDetailLogisticsFragment) logistics).initData();
							}
						}
					}

					@Override
					public void onError2(int statusCode, String data) {
						closeProgress();
						ToastUtil.show(MailOrderDetailActivity.this,
								ApiHelper.getErrorDesc(data));
						showFailedView(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setStatusBarTranslucent(true);
							}
						});
					}
				});

		// With progress, the request is tied to the dialog; otherwise only its key is registered.
		if (isShowProgress) {
			showProgress(requestKey, false);
		} else {
			addRequestKey(requestKey);
		}
	}

	public void refreshData(MailOrderDetailBean param) {
		if (param != null) {
			orgCode = param.OrgCode;
			mTvDetailOrderNumber
					.setText(ResUtil.getString(R.string.mu) + param.OrderCode);// 订单号
			mTvDetailOrderStatus
					.setText(""
							+ MailOrderApi.getStatusText(param.Status, userType));// 自定义状态
			mTvDetailOrderReceivePerson
					.setText(ResUtil.getString(R.string.mv) + param.UserName);// 收货人
			mTvDetailOrderReceivePersonTel.setText("" + param.UserTel);// 电话
			mTvDetailOrderReceiveAddress
					.setText(ResUtil.getString(R.string.mw) + param.Address);// 地址

			mTvDetailOrderOrgName.setText("" + param.OrgName);

			String shengYuTianShu = ResUtil.getString(R.string.mp)
					+ param.RemainingTime;// 剩余多少时
			// 按订单状态显示剩余时间
			mTvDetailOrderDeliveryTime.setVisibility(View.VISIBLE);

			// For example, 150 gets prefix mn, 203 gets md, 402 gets mb and 410 keeps mp. Exactly
			// 100, 200 or 300 falls to the last branch, which hides the label.
			if (param.Status > 100 && param.Status < 200) {
				shengYuTianShu = ResUtil.getString(R.string.mn) + param.RemainingTime;
			} else if (param.Status > 200 && param.Status < 300) {
				shengYuTianShu = ResUtil.getString(R.string.mo) + param.RemainingTime;

				if (param.Status == 203 || param.Status == 204) {
					shengYuTianShu = ResUtil.getString(R.string.md)
							+ param.RemainingTime;
				}
			} else if (param.Status > 300 && param.Status < 500) {
				shengYuTianShu = ResUtil.getString(R.string.mp) + param.RemainingTime;

				if (param.Status == 402) {
					shengYuTianShu = ResUtil.getString(R.string.mb)
							+ param.RemainingTime;
				} else if (param.Status == 403 || param.Status == 404
						|| param.Status == 401) {
					shengYuTianShu = ResUtil.getString(R.string.md)
							+ param.RemainingTime;
				} else if (param.Status == 405) {
					mTvDetailOrderDeliveryTime.setVisibility(View.GONE);
				}
			} else {
				mTvDetailOrderDeliveryTime.setVisibility(View.GONE);
			}

			// The text is still set when the label has been hidden.
			if (TextUtils.isEmpty(shengYuTianShu)) {
				mTvDetailOrderDeliveryTime.setText("");
			} else {
				mTvDetailOrderDeliveryTime.setText(shengYuTianShu);
			}

			// subs
			List<MailOrderDetailOrgProductBean> products = new ArrayList<MailOrderDetailOrgProductBean>();
			MailOrderDetailOrgProductBean product = new MailOrderDetailOrgProductBean();
			product.PicUrl = param.PicUrl;
			product.ProductCode = param.ProductCode;
			product.ProductName = param.ProductName;
			product.ProductSpec = param.ProductSpec;
			product.TransQty = param.Qty;
			product.UnitPrice = param.UnitPrice;
			products.add(product);

			if (products != null && products.size() > 0) {

				double total = 0;
				for (int i = 0, size = products.size(); i < size; i++) {
					// With the single product, total is UnitPrice times TransQty. For example, 8.0
					// × 3 gives 24.0.
					total = products.get(i).UnitPrice * products.get(i).TransQty;
				}

				// The count shown is the order's Qty, not the size of the list.
				mTvDetailOrderOrgProductTotal.setText(""
						+ ResUtil.formatString(R.string.n5, param.Qty));// 商品件数
				mTvDetailOrderTotalMoney.setText(""
						+ MoneyUtil.formatDecimalWithRounding(total, 2, false));// 金额

				// 商品
				MailOrderProductAdapter product_adapter = new MailOrderProductAdapter(
						this, products);
				mLvDetailProductListView.setAdapter(product_adapter);
			}
		}
	}

	@OnClick({ R.id.w0, R.id.l1 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		case R.id.l1:// 供应商
			// orgCode is 0 until the detail loads, so early taps are ignored.
			if (orgCode != 0) {
				Intent intent_startShop = new Intent(this,
						BusinessMerchantShopActivity.class);
				intent_startShop.putExtra("org_code", orgCode);// 组织机构编码
				startActivity(intent_startShop);
			}
			break;
		}
	}
}
