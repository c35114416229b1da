/*
 * Confirms an order for one product passed in as a serialized ProductDetailBean, then submits it
 * and hands off to payment. For mailed products (ExchangeWays equal to TYPE_FIRST), the saved
 * address list is fetched first and the primary address is kept. The form is then filled by
 * registerNetworkReceiver, which for mailed products calls initStatusBar to show the address and
 * record addrCode. The address can be replaced through the selector (request 1102) or the
 * add-address screen (request 1101), both answered in onActivityResult, and the payment screen's
 * result (request 1103) decides whether to open the order list or just leave.
 */
package com.mz.mall.enterprise.productdetail;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.mine.deliveryaddress.ActivityReceiveAddrSelector;
import com.mz.mall.mine.deliveryaddress.AddAddrBusiness;
import com.mz.mall.mine.deliveryaddress.DeliveryAddressAddActivity;
import com.mz.mall.mine.deliveryaddress.ShippingAddressBean;
import com.mz.mall.mine.exchangeorder.ExchangeAddrDialog;
import com.mz.mall.mine.exchangeorder.MyExchangeOrderActivity;
import com.mz.mall.mine.mailorder.MailOrderHomeActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseBean;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.common.consts.ImageConstants;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 功能描述：确认订单界面
 */
public class ConfirmOrderActivity extends BaseActivity {

	/** 收货人信息,收货地址布局 */
	@ViewInject(R.id.f5)
	private TextView mNoDeliveryInfo;
	@ViewInject(R.id.f6)
	private LinearLayout mHasDeliveryInfo;
	@ViewInject(R.id.f8)
	private TextView mDeliveryPerson;
	@ViewInject(R.id.f7)
	private TextView mDeliveryPhone;
	@ViewInject(R.id.f9)
	private TextView mDeliveryAddr;
	/** 商品详细信息 */
	@ViewInject(R.id.fa)
	private TextView mCommpanyName;
	@ViewInject(R.id.fb)
	private ImageView mProductImg;
	@ViewInject(R.id.fe)
	private TextView mProductName;
	@ViewInject(R.id.ff)
	private TextView mProductSpecs;
	@ViewInject(R.id.fd)
	private TextView mProductPriceItem;
	/** 兑换方式,提货点布局 */
	@ViewInject(R.id.f_)
	private View mLineLayout;
	@ViewInject(R.id.fh)
	private TextView mExchangeWays;
	@ViewInject(R.id.fi)
	private TextView mViewPoint;
	@ViewInject(R.id.f4)
	private TextView mTotalPriceView;
	/** 数据 */
	private ProductDetailBean productDetail;
	/**
	 * Address shown and ordered to; it stays null until the primary address is found or one comes
	 * back from the selector or add-address screen, and initStatusBar copies its AddrCode into
	 * addrCode.
	 */
	private ShippingAddressBean deliveryAddress;
	// 兑换方式
	private int exchangeType;
	// 规格
	private SpecsBean checkedSpec;
	// 订单总金额
	private double totalPrice;
	// 商品规格
	private String productSpec;
	// 商品单价
	private double unitPrice;
	// 购买数量
	private int buyNum;
	// 邮寄地址代码
	private long addrCode = -1;

	/**
	 * Reads the product from the "product_detail_bean" extra; without it nothing is loaded and the
	 * views keep their layout defaults. Mailed products wait for the address list so the form is
	 * filled only once deliveryAddress is known, while pickup products are filled at once.
	 */
	@Override
	public void addViewIntoContent() {
		setTitle(R.string.wb);
		addView(R.layout.v);

		Intent intent = getIntent();
		if (null != intent) {
			productDetail = (ProductDetailBean) intent
					.getSerializableExtra("product_detail_bean");
		}

		if (null != productDetail) {
			// 邮寄的.
			if (productDetail.ExchangeWays == ImageConstants.TYPE_FIRST) {
				loadDeliveryAddress();
			} else {
				registerNetworkReceiver();
			}
		}
	}

	/**
	 * Fills the form from productDetail; exchangeType becomes 0 for mailed and 1 for store pickup,
	 * and submitOrder sends it as ExchangeType. Pickup hides every address view and shows the link
	 * to the pickup points instead.
	 */
	private void registerNetworkReceiver() {
		if (null != productDetail) {
			if (productDetail.ExchangeWays == ImageConstants.TYPE_FIRST) {
				mExchangeWays.setText(R.string.wj);
				mViewPoint.setVisibility(View.GONE);
				exchangeType = 0;
				initStatusBar();
			} else if (productDetail.ExchangeWays == ImageConstants.TYPE_SECOND) {
				exchangeType = 1;
				mExchangeWays.setText(R.string.eh);
				mViewPoint.setVisibility(View.VISIBLE);

				mNoDeliveryInfo.setVisibility(View.GONE);
				mHasDeliveryInfo.setVisibility(View.GONE);
				mLineLayout.setVisibility(View.GONE);
			}

			// 商品
			if ((null != productDetail.Org)
					&& (!TextUtils.isEmpty(productDetail.Org.OrgName))) {
				mCommpanyName.setText(productDetail.Org.OrgName);
			} else {
				mCommpanyName.setText("");
			}

			// picPath ends as the URL of the last picture in the list, or an empty string when
			// there are none.
			String picPath = "";

			if (null != productDetail.Pictures
					&& productDetail.Pictures.size() > 0) {
				for (int i = 0; i < productDetail.Pictures.size(); i++) {
					picPath = productDetail.Pictures.get(i).PicUrl;
				}
			}

			ImageLoader.getInstance(this).displayImage(picPath, mProductImg,
					DisplayOptionsFactory
							.getOptions(3015));

			// Takes the first spec with IsChecked set; if none is checked, checkedSpec stays null
			// and the spec and price fields below are not filled.
			if (null != productDetail.Specs && productDetail.Specs.size() > 0) {
				for (int i = 0; i < productDetail.Specs.size(); i++) {
					if (productDetail.Specs.get(i).IsChecked) {
						checkedSpec = productDetail.Specs.get(i);
						break;
					}
				}
			}

			if (TextUtils.isEmpty(productDetail.ProductName)) {
				mProductName.setText("");
			} else {
				mProductName.setText(productDetail.ProductName);
			}

			if (null != checkedSpec
					&& !TextUtils.isEmpty(checkedSpec.ProductSpec)) {
				mProductSpecs.setText(Html.fromHtml(getString(R.string.wh,
						checkedSpec.ProductSpec)));
				productSpec = checkedSpec.ProductSpec;
			} else {
				mProductSpecs.setText("");
			}

			// Example: UnitPrice 12.5 with BuyNum 3 gives totalPrice 37.5, shown with two
			// decimals. unitPrice, buyNum and totalPrice are kept for submitOrder, so without a
			// checked spec they are sent as 0.
			if (null != checkedSpec) {
				unitPrice = checkedSpec.UnitPrice;
				buyNum = productDetail.BuyNum;
				totalPrice = checkedSpec.UnitPrice * productDetail.BuyNum;
				mProductPriceItem.setText(Html.fromHtml(getString(
						R.string.wm,
						MoneyUtil.formatDecimal(checkedSpec.UnitPrice, 2),
						productDetail.BuyNum)));
				mTotalPriceView
						.setText(MoneyUtil.formatDecimal(totalPrice, 2));
			}

		}
	}

	/**
	 * Shows deliveryAddress, or the add-address prompt when it is null; addrCode is updated only
	 * in the non-null branch.
	 */
	private void initStatusBar() {

		if (null != deliveryAddress) {
			mNoDeliveryInfo.setVisibility(View.GONE);
			mHasDeliveryInfo.setVisibility(View.VISIBLE);
			addrCode = deliveryAddress.AddrCode;
			// 收货人
			if (TextUtils.isEmpty(deliveryAddress.ContactName)) {
				mDeliveryPerson.setText("");
			} else {
				mDeliveryPerson.setText(getString(R.string.l2)
						+ deliveryAddress.ContactName);
			}
			// 手机号码
			if (TextUtils.isEmpty(deliveryAddress.ContactTel)) {
				mDeliveryPhone.setText("");
			} else {
				mDeliveryPhone.setText(deliveryAddress.ContactTel);
			}
			// 地址
			StringBuffer addrBuff = new StringBuffer();
			if (!TextUtils.isEmpty(deliveryAddress.Province)) {
				addrBuff.append(deliveryAddress.Province);
			}
			if (!TextUtils.isEmpty(deliveryAddress.City)) {
				addrBuff.append(deliveryAddress.City);
			}
			if (!TextUtils.isEmpty(deliveryAddress.District)) {
				addrBuff.append(deliveryAddress.District);
			}
			if (!TextUtils.isEmpty(deliveryAddress.Address)) {
				addrBuff.append(deliveryAddress.Address);
			}
			if (TextUtils.isEmpty(addrBuff.toString())) {
				mDeliveryAddr.setText("");
			} else {
				mDeliveryAddr.setText(getString(R.string.l3)
						+ addrBuff.toString());
			}

		} else {
			mHasDeliveryInfo.setVisibility(View.GONE);
			mNoDeliveryInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * f6 and f5 are the two address views toggled by initStatusBar: the first opens the address
	 * selector, the second the add-address form, and their results come back as requests 1102 and
	 * 1101. w0 closes with RESULT_OK.
	 */
	@OnClick({ R.id.w0, R.id.f5, R.id.f6, R.id.fi, R.id.f3 })
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.w0:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.f6:// 进入地址选择
			intent = new Intent(this, ActivityReceiveAddrSelector.class);
			intent.putExtra("current_select_addr_id", addrCode);
			startActivityForResult(intent, 1102);
			break;
		case R.id.f5:// 进入添加地址页面
			intent = new Intent(this, DeliveryAddressAddActivity.class);
			startActivityForResult(intent, 1101);
			break;
		case R.id.f3:// 提交订单
			if (null != productDetail) {
				submitOrder();
			}
			break;
		case R.id.fi:// 查看提货点
			ExchangeAddrDialog eaDialog = new ExchangeAddrDialog(this,
					(ArrayList<ExchangeAddrBean>) productDetail.ExchAddrs);
			eaDialog.show();
			break;
		}
	}

	/**
	 * addrCode starts at -1 and is set only from a shown address, so a mailed order is blocked
	 * with a toast until an address exists; pickup orders send no AddrCode at all.
	 */
	private void submitOrder() {

		RequestParams params = new RequestParams();
		if (productDetail.ExchangeWays == ImageConstants.TYPE_FIRST) {
			if (addrCode < 0) {
				ToastUtil.show(this, R.string.wc);
				return;
			}
			params.put("AddrCode", addrCode);
		}
		params.put("TotalPrice", totalPrice);
		params.put("ProductCode", productDetail.ProductCode);
		params.put("ProductSpec", productSpec);
		params.put("UnitPrice", unitPrice);
		params.put("Qty", buyNum);
		params.put("ExchangeType", exchangeType);
		// On success the returned order code is wrapped in a one-item list, the form
		// PayOrderActivity reads from "order_code", and the payment screen opens as request 1103
		// with the total to pay. If the reply yields no order, nothing further happens.
		showProgress(NetworkClient.getInstance(this).post(ApiUrls.SUBMIT_ORDER, params,
				new ApiHandler<JSONObject>(this) {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						closeProgress();
						OrderBean order = parseOrder(jsonObject.toString());
						if (null != order) {
							ArrayList<Long> codeList = new ArrayList<Long>();
							codeList.add(order.OrderCode);
							Intent intent = new Intent(
									ConfirmOrderActivity.this,
									PayOrderActivity.class);
							intent.putExtra("pay_order_price", totalPrice);
							intent.putExtra("order_code", codeList);
							startActivityForResult(intent, 1103);
						}
					}

					@Override
					public void onError2(int errorNo, String strMsg) {
						closeProgress();
						ToastUtil.show(ConfirmOrderActivity.this,
								ApiHelper.getErrorDesc(strMsg));
					}
				}), false);
	}

	/**
	 * Loads the saved addresses and keeps the first one marked IsPrimary; with no primary address
	 * deliveryAddress stays null and the form shows the add-address prompt. On failure a retry
	 * view calls this method again.
	 */
	private void loadDeliveryAddress() {
		showProgress(NetworkClient.getInstance(this).get(ApiUrls.ADDRESS_LIST, new ApiHandler<JSONObject>(
				this) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				closeProgress();
				List<ShippingAddressBean> addrs = AddAddrBusiness
						.parseAddrInfo(jsonObject.toString());
				if (null != addrs && addrs.size() > 0) {
					for (int i = 0; i < addrs.size(); i++) {
						if (addrs.get(i).IsPrimary) {
							deliveryAddress = addrs.get(i);
							break;
						}
					}
				}
				registerNetworkReceiver();
			}

			@Override
			public void onError2(int errorNo, String strMsg) {
				closeProgress();
				ToastUtil.show(ConfirmOrderActivity.this,
						ApiHelper.getErrorDesc(strMsg));
				showFailedView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadDeliveryAddress();
					}
				});
			}
		}), false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PayOrderActivity answers RESULT_CANCELED when closed unpaid and RESULT_OK after a
		// payment; both paths end this screen.
		if (requestCode == 1103) {
			// 返回落地页
			if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_OK);
				finish();
			}
			// 进入订单详情
			else if (resultCode == RESULT_OK) {
				Intent intent = null;
				if (productDetail.ExchangeWays == ImageConstants.TYPE_FIRST) {// 邮寄的
					// 进入邮寄订单详情
					intent = new Intent(this, MailOrderHomeActivity.class);
					intent.putExtra("tag_mail_order_type", 2);
				} else if (productDetail.ExchangeWays == ImageConstants.TYPE_SECOND) {// 到店兑换的
					// 进入兑换订单详情
					intent = new Intent(this, MyExchangeOrderActivity.class);
					intent.putExtra("TYPE", 2);
				}
				if (intent != null) {
					startActivity(intent);
				}
				finish();
			}
		} else if (requestCode == 1101) {// 从添加地址页面返回
			// Only an OK result carrying data replaces the address; cancelling leaves the current
			// one shown.
			if (resultCode == RESULT_OK && data != null) {
				deliveryAddress = (ShippingAddressBean) data
						.getSerializableExtra("delivery_address_key");
				initStatusBar();
			}
		}

		else if (requestCode == 1102) {
			if (resultCode == RESULT_OK && data != null) {
				deliveryAddress = (ShippingAddressBean) data
						.getSerializableExtra("addr_back_key");
				if (null != deliveryAddress) {
					initStatusBar();
				} else {
					mNoDeliveryInfo.setVisibility(View.VISIBLE);
					mHasDeliveryInfo.setVisibility(View.GONE);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Unwraps the Data field of the response wrapper; if Gson throws, the exception is printed and
	 * the Data of a freshly built empty wrapper is returned instead.
	 */
	private OrderBean parseOrder(String json) {
		BaseResponseBean<OrderBean> bean = new BaseResponseBean<OrderBean>();
		try {
			Gson gson = new Gson();
			bean = gson.fromJson(json,
					new TypeToken<BaseResponseBean<OrderBean>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean.Data;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the close button, reporting RESULT_OK to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the order code is read from the submit reply.
	 */
	public class OrderBean extends BaseBean {
		private static final long serialVersionUID = 1L;
		public long OrderCode;
	}

}
