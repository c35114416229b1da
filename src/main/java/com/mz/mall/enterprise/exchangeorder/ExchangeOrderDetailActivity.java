/*
 * Shows one exchange order's details and, for orders awaiting confirmation, lets the user confirm
 * the exchange. addViewIntoContent first reads the intent extras, which set orderCode and
 * orderType and decide which info panels are visible. It then requests the detail from the server,
 * and showOrderDetail writes the parsed bean into the injected views. The confirm button posts
 * orderCode, exchangeAddressCode and exchangeType, and on success sets RESULT_OK and closes the
 * screen.
 */
package com.mz.mall.enterprise.exchangeorder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 订单详情
 * 
 */
@SuppressLint("SimpleDateFormat")
public class ExchangeOrderDetailActivity extends BaseActivity {
	@ViewInject(R.id.h0)
	private TextView mTvSureExchange;	//确认兑换
	@ViewInject(R.id.gz)
	private TextView mTvProductCanceleReason;	//取消原因
	@ViewInject(R.id.gv)
	private LinearLayout mLlCancelInfo;	//取消信息
	@ViewInject(R.id.gt)
	private TextView mTvProductExchangePerson;//兑换人
	@ViewInject(R.id.gr)
	private TextView mTvProductExchangeAddress;//兑换地址
	@ViewInject(R.id.gp)
	private TextView mTvProductExchangeTime;//兑换时间
	@ViewInject(R.id.gn)
	private LinearLayout mLlExchangeInfo;	//兑换信息
	@ViewInject(R.id.gx)
	private TextView mTvProductCanceleTime;	//取消时间
	@ViewInject(R.id.gm)
	private TextView mTvProductTime;	//购买时间
	@ViewInject(R.id.gl)
	private TextView mTvProductCount;	//商品数量
	@ViewInject(R.id.gk)
	private TextView mTvProductPrice;	//价格
	@ViewInject(R.id.gj)
	private TextView mTvProductSpec;	//商品规格
	@ViewInject(R.id.gi)
	private TextView mTvProductName;	//商品名字
	@ViewInject(R.id.gh)
	private TextView mTvUserName;	//用户信息
	
	/**
	 *订单编号
	 */
	private long orderCode;
	private ExchangeOrderDetailBean orderDetail;	//订单详情
	/**
	 * Chooses the visible panels in registerNetworkReceiver and the address, operator and exchange
	 * time text in showOrderDetail; any other value hides both panels and the confirm button.
	 */
	private int orderType = 0;	//已完成3 ，已取消4 ，待确认1144 
	private long exchangeAddressCode;	//兑换地址编号
	private String inputScanInfo = "";	//兑换码
	//兑换类型
	private int exchangeType;	
	private String exchangeAddress;	
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.a1);
		setTitle(R.string.qj);
		// Must run before the request: it sets orderCode, which the request sends, and orderType,
		// which showOrderDetail reads when the response arrives.
		registerNetworkReceiver();
		initStatusBar();
	}
	
	/**
	 * 获取Intent传入的参数并按订单类型设置界面显示
	 */
	private void registerNetworkReceiver() {
		if (getIntent() != null) {
			// The code may arrive as a long or an int extra; -1 marks it missing, so the int form
			// is tried next, and a code still missing stays -1 and is sent as-is.
			orderCode = getIntent().getLongExtra("tag_order_code", -1);
			if(orderCode == -1){
				orderCode = getIntent().getIntExtra("tag_order_code", -1);
			}
			orderType = getIntent().getIntExtra("tag_order_type", 0);
		}
		if(orderType == 3){	
			mLlExchangeInfo.setVisibility(View.VISIBLE);
			mLlCancelInfo.setVisibility(View.GONE);
			mTvSureExchange.setVisibility(View.GONE);
		}else if(orderType == 4){
			mLlExchangeInfo.setVisibility(View.GONE);
			mLlCancelInfo.setVisibility(View.VISIBLE);
			mTvSureExchange.setVisibility(View.GONE);
		}else if(orderType == 1144){
			setTitle(R.string.qk);
			// Defaults to 2 when the caller gives no type; submitExchange sends the value
			// unchanged.
			exchangeType = getIntent().getIntExtra("tag_exchange_type", 2);
			inputScanInfo = getIntent().getStringExtra("tag_input_scan_info");
			exchangeAddressCode = getIntent().getLongExtra("tag_exchange_address_code",0);
			exchangeAddress = getIntent().getStringExtra("tag_exchange_address");
			// A numeric scanned code replaces the intent's order code, e.g. "123456" becomes
			// 123456; a non-numeric one is only logged and the intent code is kept.
			if (!TextUtils.isEmpty(inputScanInfo)) {
				try {
					orderCode = Long.valueOf(inputScanInfo);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			mLlExchangeInfo.setVisibility(View.VISIBLE);
			mLlCancelInfo.setVisibility(View.GONE);
			mTvSureExchange.setVisibility(View.VISIBLE);
		}else{
			mLlExchangeInfo.setVisibility(View.GONE);
			mLlCancelInfo.setVisibility(View.GONE);
			mTvSureExchange.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求订单详情
	 */
	private void initStatusBar() {
		RequestParams params = new RequestParams();
		params.put("OrderCode", orderCode);
		showProgress(ExchangeOrderApi.requestOrderDetail(this, params, new ApiHandler<JSONObject>(this) {
			@Override
			public void onSuccess(JSONObject body) {
				closeProgress();
				// Only a non-empty body is parsed; otherwise the views keep their layout text.
				if (!TextUtils.isEmpty(body.toString())) {
					orderDetail = ExchangeOrderApi.parseOrderDetail(body.toString());
					showOrderDetail(orderDetail);
				}
			}
			@Override
			public void onError2(int retCode, String error) {
				closeProgress();
				ToastUtil.show(ExchangeOrderDetailActivity.this, ApiHelper.getErrorDesc(error));
				// Tapping the failure view reruns the same request with the same orderCode.
				showFailedView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initStatusBar();
					}
				});
			}
		}), false);
	}
	
	private void showOrderDetail(ExchangeOrderDetailBean orderDetail2) {
		// A null bean leaves every view unchanged.
		if(orderDetail2!=null){
			mTvProductName.setText(orderDetail2.ProductName+"");
			mTvUserName.setText(orderDetail2.UserName+"    "+orderDetail2.UserTel);
			mTvProductCount.setText(orderDetail2.Qty+"");
			//购买时间
			mTvProductTime.setText(DateUtil.format(orderDetail2.OrderTime, "yyyy-MM-dd HH:mm"));
			
			//取消时间
			mTvProductCanceleTime.setText(DateUtil.format(orderDetail2.CancelTime, "yyyy-MM-dd HH:mm"));
			//取消原因
			mTvProductCanceleReason.setText(orderDetail2.CancelReason+"");
			
			
			// By default the exchange person is the logged-in user and the address is the one
			// passed in the intent; completed orders (type 3) take both from the server record
			// instead.
			String operator = AppState.UserSession.UserName+"";;
			//兑换
			if (orderType == 3) {
				exchangeAddress = orderDetail2.AddressName;
				operator = orderDetail2.Operator;
			}
			
			//兑换时间
			mTvProductExchangeTime.setText(DateUtil.format(orderDetail2.ExchangeTime, "yyyy-MM-dd HH:mm"));
			// For an order awaiting confirmation the server's exchange time is overwritten with
			// the current device time, in the same pattern.
			if(orderType == 1144){
				Date now = new Date();
				SimpleDateFormat dateFormat=new SimpleDateFormat(  
						"yyyy-MM-dd HH:mm");
				mTvProductExchangeTime.setText(dateFormat.format(now));
			}
			
			//兑换地址
			mTvProductExchangeAddress.setText(exchangeAddress+"");
			//兑换人
			mTvProductExchangePerson.setText(operator+"");
			
			
			//商品规格
			mTvProductSpec.setText(orderDetail2.ProductSpec+"");
			//商品价格
			mTvProductPrice.setText(MoneyUtil.formatDecimalWithRounding(orderDetail2.UnitPrice, 2, false)+"");
		}
	}

	/**
	 * w0 closes the screen; h0 is the confirm button, which is visible only for type 1144.
	 */
	@OnClick({R.id.w0,R.id.h0})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		case R.id.h0:			
			submitExchange();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交实体购兑换
	 */
	private void submitExchange() {
		RequestParams params = new RequestParams();
		params.put("OrderCode", orderCode);
		// exchangeAddressCode stays 0 unless the intent set it for a type 1144 order.
		params.put("AddrCode", exchangeAddressCode);
		params.put("ExchangeType", exchangeType);
		showProgress(ExchangeOrderApi.requestConfirmExchange(this, params, new ApiHandler<JSONObject>(this) {
			@Override
			public void onSuccess(JSONObject body) {
				closeProgress();

				ToastUtil.show(ExchangeOrderDetailActivity.this, R.string.qt);
				// RESULT_OK tells the calling screen that the exchange went through before this
				// one closes.
				setResult(RESULT_OK);
				ExchangeOrderDetailActivity.this.finish();
				
			}
			@Override
			public void onError2(int retCode, String error) {
				closeProgress();
				// On failure the screen stays open, so the user can tap confirm again.
				ToastUtil.show(ExchangeOrderDetailActivity.this, ApiHelper.getErrorDesc(error));
			}
		}), false);
	}
}
