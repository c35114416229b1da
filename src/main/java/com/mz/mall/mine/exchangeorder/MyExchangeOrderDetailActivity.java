/*
 * Shows one exchange order in a layout chosen by its status, and lets the user pay, navigate to
 * the store, copy its phone number or view exchange addresses. Opening reads the order code extra
 * and requests the detail. The response is parsed into detailBean, mapped from status to a display
 * type 1 to 4, and drawn by setDisplayType and then showDetail. For pending-pay and
 * pending-exchange orders, a second request loads exchange addresses by product code for the
 * address dialog. Back navigation reports resultCode, which stays DEFAULT_RESPONSE until a payment
 * started here returns RESULT_OK; at that point the screen closes itself.
 */
package com.mz.mall.mine.exchangeorder;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.mz.mall.R;
import com.mz.mall.enterprise.productdetail.ExchangeAddrBean;
import com.mz.mall.mine.setting.PaymentDialogActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.area.AreaBean;
import com.mz.platform.common.area.MapSelectActivity;
import com.mz.platform.util.ClipboardUtil;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.QrCodeUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 待支付 待兑换 兑换成功 已取消
 * */

public class MyExchangeOrderDetailActivity extends BaseActivity {
	/**
	 * Intent extra key for the order code. Callers may store the code as either a long or an int.
	 */
	public static final String ORDER_CODE = "ORDER_CODE";
	@ViewInject(R.id.mt)
	private ImageView mIvCode;
	@ViewInject(R.id.mv)
	private LinearLayout mLlCenter;
	@ViewInject(R.id.my)
	private LinearLayout mLlName;
	@ViewInject(R.id.mz)
	private TextView mTvName;
	@ViewInject(R.id.mw)
	private LinearLayout mLlName2;
	@ViewInject(R.id.mx)
	private TextView mTvName2;
	@ViewInject(R.id.mu)
	private TextView mTvNumber;
	@ViewInject(R.id.n_)
	private Button mBtnAddress;// 去导航
	@ViewInject(R.id.nd)
	private Button mBtnPhone;
	@ViewInject(R.id.ms)
	private LinearLayout mLlTop;
	@ViewInject(R.id.n2)
	private TextView mTvCount;
	@ViewInject(R.id.n0)
	private TextView mTvSpec;
	@ViewInject(R.id.n1)
	private TextView mTvPrice;
	@ViewInject(R.id.n3)
	private TextView mTvTime;
	@ViewInject(R.id.n4)
	private LinearLayout mLlAddress;

	/** 待支付布局 */
	@ViewInject(R.id.n6)
	private LinearLayout mLlPayTime;
	@ViewInject(R.id.n7)
	private TextView mTvPayTime;

	/** 兑换成功布局 */
	@ViewInject(R.id.n8)
	private LinearLayout mLlExchange;
	@ViewInject(R.id.n9)
	private TextView mTvAddressDes;
	@ViewInject(R.id.na)
	private TextView mTvAddress;
	@ViewInject(R.id.nf)
	private TextView mTvExchangeTime;
	@ViewInject(R.id.nh)
	private TextView mTvWay;
	@ViewInject(R.id.nc)
	private TextView mTvPhone;

	/** 已取消布局 */
	@ViewInject(R.id.ni)
	private LinearLayout mLlCancel;
	@ViewInject(R.id.nk)
	private TextView mTvCancelTime;
	@ViewInject(R.id.nm)
	private TextView mTvCancelReason;
	@ViewInject(R.id.nn)
	private Button mBtnSurePay;

	/** 需要支付 */
	public static final int PAY_REQUEST = 1;
	/**
	 * Null until the detail request succeeds. The click handlers check it, while initStatusBar and
	 * openPayment read it directly.
	 */
	private MyExchangeOrderDetailBean detailBean;
	/**
	 * 0 for an unknown status, otherwise 1 to 4, as set by setDisplayType.
	 */
	private int displayType;
	private long orderCode;
	/**
	 * Loaded by initStatusBar and null until that request succeeds.
	 */
	private ArrayList<ExchangeAddrBean> exchangeAddrList;
	/**
	 * Built lazily and dropped each time a new address list arrives.
	 */
	private ExchangeAddrDialog addressDialog;
	@ViewInject(R.id.n5)
	private TextView mTvExchangeAddress;

	/** 详情默认的返回码，外面的刷新列表的条件为resultCode!=DEFAULT_RESPONSE */
	public static final int DEFAULT_RESPONSE = 111;
	/**
	 * Changed to RESULT_OK only by a successful payment result.
	 */
	private int resultCode = DEFAULT_RESPONSE;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.av);
		// getLongExtra returns the default when the extra was stored as an int, so a result of -1
		// triggers a second read as an int. A missing extra leaves -1.
		orderCode = getIntent().getLongExtra(ORDER_CODE, -1);
		if (orderCode == -1) {
			orderCode = getIntent().getIntExtra(ORDER_CODE, -1);
		}
		// Sends the order code and fills the screen from the response.
		registerNetworkReceiver();
	}

	private void registerNetworkReceiver() {
		RequestParams params = new RequestParams();
		params.put("OrderCode", orderCode);
		// Runs under a progress dialog. On error only a toast appears, and the layout keeps its
		// initial visibility.
		showProgress(ExchangeOrderApi.requestOrderList(this, params, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject response) {
				closeProgress();
				detailBean = ExchangeOrderApi.parseOrderDetail(response.toString());
				showDetail(detailBean);
			}

			@Override
			public void onError2(int error_code, String msg) {
				closeProgress();
				ToastUtil.show(MyExchangeOrderDetailActivity.this, ApiHelper.getErrorDesc(msg));
			}
		}), false);
	}

	protected void showDetail(MyExchangeOrderDetailBean detailBean) {
		if (detailBean != null) {
			// The title and section visibility are set before any field is filled. Sections
			// belonging to other statuses therefore stay as the layout defines them.
			setDisplayType(toDisplayType(detailBean.Status));
			// 商品规格
			mTvSpec.setText(detailBean.ProductSpec);
			// 单价
			mTvPrice.setText(MoneyUtil.formatDecimalWithRounding(detailBean.UnitPrice, 2, false));
			// 购买数量
			mTvCount.setText(Integer.toString(detailBean.Qty));
			// 创建时间
			mTvTime.setText(DateUtil.format(detailBean.OrderTime, "yyyy-MM-dd HH:mm:ss"));
			// Example: Status 201 gives display type 2. That case swaps to the second name row,
			// draws the order code as a QR image and starts the address request.
			switch (displayType) {
			case 1:
				mTvName.setText(detailBean.ProductName);
				mTvPayTime.setText(detailBean.RemainingTime);
				// Pending-pay orders also load the address list for the address dialog.
				initStatusBar();
				break;
			case 2:
				mLlName.setVisibility(View.GONE);
				mLlName2.setVisibility(View.VISIBLE);
				mTvName2.setText(detailBean.ProductName);
				String code = Long.toString(detailBean.OrderCode);
				try {
					// The QR bitmap is square, 180 dp converted to pixels. If encoding fails the
					// image stays empty, but the number text is still set.
					int QR_WIDTH = ResUtil.dpToPx(180.0F);
					mIvCode.setImageBitmap(QrCodeUtil.create(code, QR_WIDTH, QR_WIDTH));
				} catch (WriterException e) {
					e.printStackTrace();
				}
				mTvNumber.setText(code);
				initStatusBar();
				break;
			case 3:
				mTvName.setText(detailBean.ProductName);
				mTvAddress.setText(detailBean.DetailAddress);
				mTvPhone.setText(detailBean.OrgTel);
				mTvExchangeTime.setText(DateUtil.format(detailBean.ExchangeTime, "yyyy-MM-dd HH:mm:ss"));
				// ExchangeType 1 and 2 each pick a way label; any other value leaves the text as
				// laid out.
				switch (detailBean.ExchangeType) {
				case 1:
					mTvWay.setText(ResUtil.getString(R.string.v5));
					break;
				case 2:
					mTvWay.setText(ResUtil.getString(R.string.v6));
					break;
				default:
					break;
				}
				new LineCountAlignTask(mTvAddressDes, mTvAddress).execute();
				break;
			case 4:
				mTvName.setText(detailBean.ProductName);
				mTvCancelTime.setText(DateUtil.format(detailBean.CancelTime, "yyyy-MM-dd HH:mm:ss"));
				mTvCancelReason.setText(detailBean.CancelReason);
				break;
			default:
				break;
			}
		}

	}

	private void setDisplayType(int displayType) {
		this.displayType = displayType;
		// Type 0 from an unknown status matches no case, so the title and sections stay unchanged.
		// Only types 1, 3 and 4 show the bottom button: types 3 and 4 share one label and type 1
		// has its own.
		switch (displayType) {
		case 1:
			setTitle(R.string.uf);
			mLlCenter.setVisibility(View.VISIBLE);
			mLlAddress.setVisibility(View.VISIBLE);
			mBtnSurePay.setVisibility(View.VISIBLE);
			mBtnSurePay.setText(ResUtil.getString(R.string.us));
			break;
		case 2:
			setTitle(R.string.ug);
			mLlCenter.setVisibility(View.VISIBLE);
			mLlTop.setVisibility(View.VISIBLE);
			mTvName.setVisibility(View.GONE);
			mTvName2.setVisibility(View.VISIBLE);
			mLlAddress.setVisibility(View.VISIBLE);
			mLlPayTime.setVisibility(View.GONE);
			break;
		case 3:
			setTitle(R.string.uf);
			mLlCenter.setVisibility(View.VISIBLE);
			mLlExchange.setVisibility(View.VISIBLE);
			mBtnSurePay.setVisibility(View.VISIBLE);
			mBtnSurePay.setText(ResUtil.getString(R.string.ut));
			break;
		case 4:
			setTitle(R.string.uf);
			mLlCenter.setVisibility(View.VISIBLE);
			mLlCancel.setVisibility(View.VISIBLE);
			mBtnSurePay.setVisibility(View.VISIBLE);
			mBtnSurePay.setText(ResUtil.getString(R.string.ut));
			break;
		default:
			break;
		}

	}

	/**
	 * Maps the server status codes 101, 201, 501 and 504 to display types 1 to 4; any other code
	 * yields 0.
	 */
	private int toDisplayType(int status) {
		int type = 0;
		switch (status) {
		case 101:
			type = 1;
			break;
		case 201:
			type = 2;
			break;
		case 501:
			type = 3;
			break;
		case 504:
			type = 4;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Called only from showDetail after detailBean has been checked as non-null, which this needs
	 * for ProductCode.
	 */
	private void initStatusBar() {
		RequestParams params = new RequestParams();
		params.put("ProductCode", detailBean.ProductCode);
		ExchangeOrderApi.requestOrderDetail(MyExchangeOrderDetailActivity.this, params,
				new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject response) {
						exchangeAddrList = ExchangeOrderApi.parseAddressList(response.toString());
						// Clearing the dialog makes the next tap rebuild it with the loaded list.
						addressDialog = null;
					}

					@Override
					public void onError2(int error_code, String msg) {
					}
				});
	}

	@OnClick({ R.id.w0, R.id.n5, R.id.n_, R.id.nd, R.id.nn })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finishWithResult();
			break;
		case R.id.n5:// 查看换货地址
			showAddressDialog();
			break;
		case R.id.n_:// 导航到店铺
			if (detailBean != null) {
				AreaBean newBean = new AreaBean();
				newBean.LocationType = detailBean.LocationType;
				newBean.Lat = detailBean.Lat;
				newBean.Lng = detailBean.Lng;
				newBean.DetailAddress = detailBean.DetailAddress;
				openMap(newBean);
			}
			break;
		case R.id.nd:
			if (detailBean != null) {
				ClipboardUtil.copy(this, detailBean.OrgTel);
			}
			break;
		case R.id.nn:
			// Type 1 goes to payment. Types 3 and 4 close without calling setResult, so the caller
			// receives RESULT_CANCELED rather than resultCode.
			switch (displayType) {
			case 1:
				openPayment();
				break;
			case 3:
				finish();
				break;
			case 4:
				finish();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is built on the first tap, reused afterwards, and built again once the list has loaded.
	 */
	private void showAddressDialog() {
		// If the user taps before the address request returns, the dialog is built with a null
		// list.
		if (addressDialog == null) {
			addressDialog = new ExchangeAddrDialog(this, exchangeAddrList);
		}
		addressDialog.show();
	}

	private void openPayment() {
		ArrayList<Long> codeList = new ArrayList<Long>();
		// The order code is sent as a one-element list.
		codeList.add(orderCode);
		Intent intent = new Intent(this, PaymentDialogActivity.class);
		// Total is quantity times unit price, for example 3 × 12.5 = 37.5. This is reachable only
		// with display type 1, which is set only from a loaded detail.
		intent.putExtra("pay_total_money", detailBean.Qty * detailBean.UnitPrice);
		intent.putExtra("pay_order_codes", codeList);
		startActivityForResult(intent, PAY_REQUEST);
	}

	private void openMap(AreaBean bean) {
		Intent intent = new Intent(this, MapSelectActivity.class);
		if (bean != null) {
			intent.putExtra("mapDataKey", bean);
		}
		intent.putExtra("mapTypeKey", 301);
		intent.putExtra("mapViewPosition", true);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PAY_REQUEST:
			switch (resultCode) {
			// Only a successful payment marks the result and closes the screen; any other result
			// leaves it open.
			case RESULT_OK:
				this.resultCode = RESULT_OK;
				finishWithResult();
				break;
			default:
				break;
			}
			break;
		default:
			break;

		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	private void finishWithResult() {
		setResult(resultCode);
		finish();
	}

}
