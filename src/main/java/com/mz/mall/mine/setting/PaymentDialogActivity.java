/*
 * Shows a transparent payment sheet without a header, where six indicator layouts reveal how many
 * password characters have been typed. When the sixth character arrives, submitPayment posts the
 * password with order data from the intent. The endpoint depends on typeFlag: receipt
 * confirmation, a caller-supplied URL for the oriented-barter confirmation, or order payment by
 * default. The user's balance is fetched separately and shown when it arrives. Success sets paid
 * and goes through finishWithResult, which builds the caller's result, while the three close views
 * cancel directly.
 */
package com.mz.mall.mine.setting;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.main.mine.MineInfoBean;
import com.mz.mall.main.mine.MineInfoParser;
import com.mz.mall.mine.orientedbartermsg.BarterTabConstants;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentDialogActivity extends BaseActivity {
	@ViewInject(R.id.pe)
	private View mLyOrderPayInfo;				//支付订单信息
	@ViewInject(R.id.pg)
	private TextView mTvTotalMoney;				//总金额
	@ViewInject(R.id.pp)
	private TextView mTvRemainingMoney;			//剩余BC
	@ViewInject(R.id.pi)
	private LinearLayout mLlPassWord1;			//第一个密码
	@ViewInject(R.id.pj)
	private LinearLayout mLlPassWord2;			//第二个密码
	@ViewInject(R.id.pk)
	private LinearLayout mLlPassWord3;			//第三个密码
	@ViewInject(R.id.pl)
	private LinearLayout mLlPassWord4;			//第四个密码
	@ViewInject(R.id.pm)
	private LinearLayout mLlPassWord5;			//第五个密码
	@ViewInject(R.id.pn)
	private LinearLayout mLlPassWord6;			//第六个密码
	@ViewInject(R.id.po)
	private EditText mTvPassWordEdit;			//输入密码的地方
	
	/**
	 * Read from the PAY_ORDER_CODES extra and may be null. The receipt and barter requests send
	 * OrderCode only when the list has exactly one entry, while the default request sends every
	 * entry.
	 */
	private ArrayList<Long> orderCodes;
	/**
	 * Set only in the success callbacks and read by finishWithResult.
	 */
	private boolean paid;
	/**
	 * Read from the key_trade_status extra, defaulting to 101, and returned unchanged in the
	 * barter result intent.
	 */
	int tradeStatus;
	/**
	 * Read from the key_trade_type extra, defaulting to BarterTabConstants.TAB_TYPE_SENT, and
	 * returned with the status.
	 */
	int tradeType;
	
	/**
	 * Also used as a typeFlag value. It hides the order-info block, selects the request to the
	 * caller's URL, and selects the result intent that carries the trade fields.
	 */
	public static final int ORIENTED_BARTER_CONIRM_TRADE_SUCC = 2000;
	/**
	 * 总金额
	 */
	private double totalMoney = 0.00;
	
	/**
	 * 剩余余额
	 */
	private double remainingMoney = 0;
	
	/**
	 * 用户输入的支付密码
	 */
	private String password = "";
	/**
	 * 0 when the extra is absent, which falls into the default order-payment branch.
	 */
	private int typeFlag = 0;
	public static final String TYPE_FLAG = "typeFlag";  
	public static final String PAY_TOTAL_MONEY = "pay_total_money";
	public static final String PAY_ORDER_CODES = "pay_order_codes";
	public static final int FLAG_MAIL_ORDER_PRODUCT_RECEIVE = 1002;	//商品收货

	@Override
	public void addViewIntoContent() {
		addView(R.layout.b2);
		setHeadVisible(false);
		setBaseBg(android.R.color.transparent);
		// Without an intent the field defaults above stay, including a null orderCodes.
		if(getIntent() != null) {
			totalMoney = getIntent().getDoubleExtra(PAY_TOTAL_MONEY, 0.00);
			orderCodes = (ArrayList<Long>) getIntent().getSerializableExtra(PAY_ORDER_CODES);
			typeFlag = getIntent().getIntExtra(TYPE_FLAG, 0);
			paid = false;
			tradeStatus = getIntent().getIntExtra("key_trade_status", 101);
			tradeType = getIntent().getIntExtra("key_trade_type", BarterTabConstants.TAB_TYPE_SENT);
		}
		if (typeFlag == ORIENTED_BARTER_CONIRM_TRADE_SUCC) {
			mLyOrderPayInfo.setVisibility(View.GONE);
		}
		
		// Focus goes to the edit field at once, so typing feeds the watcher below without a tap
		// first.
		mTvPassWordEdit.requestFocus();
		// All six indicators start out invisible.
		registerNetworkReceiver();
		mTvTotalMoney.setText(""+MoneyUtil.formatDecimal(totalMoney, 2));
		
		// Starts the balance request. The balance label stays as laid out until the response
		// arrives, and stays that way on failure.
		initStatusBar();
		mTvPassWordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// All indicators are hidden first and then shown again up to the current length,
				// so deleting a character hides the last one. With three characters, for example,
				// the first three become visible and the other three stay hidden.
				registerNetworkReceiver();
				
				password = ""+s;
				if(!TextUtils.isEmpty(password)){
					// Lengths above six fall to default and leave every indicator hidden.
					// Submission happens only at exactly six, so each edit that lands on six
					// characters sends a new request.
					switch (password.length()) {
					case 1:
						mLlPassWord1.setVisibility(View.VISIBLE);
						
						break;
					case 2:
						mLlPassWord1.setVisibility(View.VISIBLE);
						mLlPassWord2.setVisibility(View.VISIBLE);
						
						
						break;
					case 3:
						mLlPassWord1.setVisibility(View.VISIBLE);
						mLlPassWord2.setVisibility(View.VISIBLE);
						mLlPassWord3.setVisibility(View.VISIBLE);
						break;
					case 4:
						mLlPassWord1.setVisibility(View.VISIBLE);
						mLlPassWord2.setVisibility(View.VISIBLE);
						mLlPassWord3.setVisibility(View.VISIBLE);
						mLlPassWord4.setVisibility(View.VISIBLE);
						
						break;
					case 5:
						mLlPassWord1.setVisibility(View.VISIBLE);
						mLlPassWord2.setVisibility(View.VISIBLE);
						mLlPassWord3.setVisibility(View.VISIBLE);
						mLlPassWord4.setVisibility(View.VISIBLE);
						mLlPassWord5.setVisibility(View.VISIBLE);
						
						break;
					case 6:
						mLlPassWord1.setVisibility(View.VISIBLE);
						mLlPassWord2.setVisibility(View.VISIBLE);
						mLlPassWord3.setVisibility(View.VISIBLE);
						mLlPassWord4.setVisibility(View.VISIBLE);
						mLlPassWord5.setVisibility(View.VISIBLE);
						mLlPassWord6.setVisibility(View.VISIBLE);
						
						// Reaching six characters submits at once, with no click needed.
						submitPayment();
						break;

					default:
						break;
					}
				}
			}
		});
		
		
		
	}
	
	
	/**
	 * Hides all six indicators; it is called at setup and at the start of every text change.
	 */
	private void registerNetworkReceiver() {
		mLlPassWord1.setVisibility(View.INVISIBLE);
		mLlPassWord2.setVisibility(View.INVISIBLE);
		mLlPassWord3.setVisibility(View.INVISIBLE);
		mLlPassWord4.setVisibility(View.INVISIBLE);
		mLlPassWord5.setVisibility(View.INVISIBLE);
		mLlPassWord6.setVisibility(View.INVISIBLE);
	}
	/**
	 * Fetches MINE_INFO and shows its BarterCode value, formatted to two decimals, inside the
	 * R.string.rc template rendered as HTML. The request is registered through addRequestKey.
	 * Errors are ignored, and a null parse result leaves the label unchanged.
	 */
	private void initStatusBar() {
		addRequestKey(NetworkClient.getInstance(this).get(ApiUrls.MINE_INFO, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject t) {
				MineInfoBean mineInfoBean = MineInfoParser.parseMineInfo(t.toString());
				if (mineInfoBean != null) {
					remainingMoney = mineInfoBean.BarterCode;
					String remainingMoneyStr = MoneyUtil.formatDecimal(remainingMoney, 2);
						
					String content = ResUtil.formatString(R.string.rc, remainingMoneyStr);
					mTvRemainingMoney.setText(Html.fromHtml(content));
				}
			}

			@Override
			public void onError2(int errcode, String errMsg) {

			}
		}));
	}

	@SuppressWarnings("unchecked")
	private void submitPayment() {
		// A new parameter set is built on each submission; every branch sends the typed password
		// as PayPwd.
		RequestParams params = new RequestParams();
		params.put("PayPwd", password);
		if(typeFlag == FLAG_MAIL_ORDER_PRODUCT_RECEIVE) {
			//商品收货
			if (orderCodes != null && orderCodes.size() == 1) {
				params.put("OrderCode", orderCodes.get(0));
			}
			ApiHandler<JSONObject> mApi = new ApiHandler<JSONObject>(this) {
					
				@Override
				public void onSuccess(JSONObject t) {
					closeProgressDialog();
					ToastUtil.show(PaymentDialogActivity.this, R.string.o2);  
					paid = true;
					finishWithResult();
				}
					
				@Override
				public void onError2(int code, String message) {
					closeProgressDialog();
					ToastUtil.show(PaymentDialogActivity.this, ApiHelper.getErrorDesc(message));
				}
			};
					
			showProgressDialog(NetworkClient.getInstance(PaymentDialogActivity.this).post(ApiUrls.CONFIRM_RECEIPT, 
					params, mApi), true);
			
		} else if(typeFlag == ORIENTED_BARTER_CONIRM_TRADE_SUCC) { 
			//定向易货确认交易成功
			String url = getIntent().getStringExtra("url");
			if (orderCodes != null && orderCodes.size() == 1) {
				params.put("OrderCode", orderCodes.get(0));
			}
			ApiHandler<JSONObject> mApi = new ApiHandler<JSONObject>(this) {
					
				@Override
				public void onSuccess(JSONObject t) {
					closeProgressDialog();
					ToastUtil.show(PaymentDialogActivity.this, R.string.a14);  
					paid = true;
					Log.i("aaa", "pay:" + t.toString());
					finishWithResult();
				}
					
				@Override
				public void onError2(int code, String message) {
					closeProgressDialog();
					ToastUtil.show(PaymentDialogActivity.this, ApiHelper.getErrorDesc(message));
				}
			};
					
			showProgressDialog(NetworkClient.getInstance(PaymentDialogActivity.this).post(url, 
					params, mApi), true);
			
		} else {
			// The default branch sends the total and every order code as a JSON array; a null or
			// empty list sends an empty array. A progress dialog is shown while the request is
			// pending.
			params.put("TotalPrice", totalMoney);
			JSONArray jsonArray = new JSONArray();
			if(orderCodes != null && orderCodes.size() > 0) { 
				for (int i = 0; i < orderCodes.size(); i++) {
					jsonArray.put(orderCodes.get(i));
				}
			}
			
			params.put("OrderCodes", jsonArray);
			
			ApiHandler<JSONObject> mApi = new ApiHandler<JSONObject>(PaymentDialogActivity.this) {
				
				@Override
				public void onSuccess(JSONObject t) {
					closeProgressDialog();
					paid = true;
					finishWithResult();
				}
				
				@Override
				public void onError2(int code, String message) {
					closeProgressDialog();
					ToastUtil.show(PaymentDialogActivity.this, ApiHelper.getErrorDesc(message));
				}
			};
			
			showProgressDialog(NetworkClient.getInstance(PaymentDialogActivity.this).post(ApiUrls.PAY_ORDERS, 
					params, mApi), true);
		}
		
	}
	
	
	/**
	 * All three views cancel the same way and bypass finishWithResult.
	 */
	@OnClick({R.id.pc, R.id.pf, R.id.pq})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pc:
		case R.id.pf:
		case R.id.pq:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * On success the barter flag returns an intent with the trade status, trade type and a trade
	 * action of 512, and the other flags return RESULT_OK with no data. Without a payment the code
	 * is RESULT_CANCELED + 1, which is 1 and so differs from both RESULT_CANCELED (0) and
	 * RESULT_OK (-1).
	 */
	private void finishWithResult() {
		if(paid){
			if (typeFlag == FLAG_MAIL_ORDER_PRODUCT_RECEIVE) {
				setResult(RESULT_OK);
			} else if(typeFlag == ORIENTED_BARTER_CONIRM_TRADE_SUCC) {
				Intent intent = new Intent();
				intent.putExtra("key_trade_status", tradeStatus);
				intent.putExtra("key_trade_type", tradeType);
				int tradeAction = 512;
				intent.putExtra("key_trade_action", tradeAction);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_OK);
			}
			
			finish();
		} else {
			setResult(RESULT_CANCELED + 1);
			finish();
		}
	}
}
