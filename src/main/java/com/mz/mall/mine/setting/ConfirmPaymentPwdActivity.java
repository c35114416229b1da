/*
 * Asks for a payment password, adds it as PayPwd to request parameters passed in by the caller,
 * and reports the outcome through the activity result. The caller supplies a type flag and a
 * serialized RequestParams. The submit view validates the input and, depending on the flag, posts
 * either to the receipt-confirmation endpoint or to a URL carried inside those parameters. Success
 * callbacks set the shared paid field and call finishWithResult. That method is also reached
 * through the back key and one clicked view, and it returns RESULT_OK only once a request has
 * succeeded.
 */
package com.mz.mall.mine.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.mine.personal.PhoneAuthActivity;
import com.mz.mall.mine.personal.UrlRequestApi;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;

import org.json.JSONObject;

public class ConfirmPaymentPwdActivity extends BaseActivity {
	
	/**
	 * Set to true only in the success callbacks and reset to false when the view is built;
	 * finishWithResult reads it to choose between RESULT_OK and RESULT_CANCELED.
	 */
	private boolean paid;
	
	public static final String RESULT_DATA = "result_data";
	/**
	 * Intent extra key for the serialized RequestParams. It must be present when the password is
	 * submitted, because payWithPassword calls put on it directly.
	 */
	public static final String PAY_REQUEST_BEAN = "pay_request_bean";
	public static final String PAY_PWD = "pay_pwd";
	/**
	 * Intent extra key for the operation code. A missing extra yields 0, which matches none of the
	 * FLAG_ constants, so a submission then sends no request.
	 */
	public static final String TYPE_FLAG = "typeFlag";
	/**
	 * Request code checked in onActivityResult; only a RESULT_OK reply under it makes this screen
	 * finish with RESULT_OK as well.
	 */
	public static final int SHOW_RESULT = 2000;
	public static final int FLAG_SELECTMAIN = 1001;						//选举主页面 
	public static final int FLAG_MAIL_ORDER_PRODUCT_RECEIVE = 1002;		//商品收货
	public static final int FLAG_GIVE = 1003;							//赠送bc
	public static final int FLAG_RETURN_DEPOSIT = 1004;					//退还保证金
	public static final int FLAG_RETURN_WITHDRAW_CASH = 1005;			//退提现申请
	@ViewInject(R.id.fj)
	private EditTextDel mEtPwd;
	/**
	 * Copied from the TYPE_FLAG extra; it selects both the request that is sent and the result
	 * that is set.
	 */
	private int flagType = 0;
	/**
	 * Target of the FLAG_GIVE request, taken from the "url" entry of the passed parameters; it
	 * keeps its previous value if a later submission carries no such entry.
	 */
	private String url;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.w);
		setTitle(R.string.fx);
		// Reads the flag and clears paid before any click can submit.
		registerNetworkReceiver();
	}
	
	/**
	 * Loads flagType from the launching intent and resets paid; it is called once, from
	 * addViewIntoContent.
	 */
	private void registerNetworkReceiver() {
		flagType = getIntent().getIntExtra(TYPE_FLAG, 0);
		paid = false;
	}
	
	/**
	 * One view opens ForgetPaymentPwdActivity without waiting for a result, one submits the
	 * password, and one leaves through finishWithResult so the caller still receives a result
	 * code.
	 */
	@OnClick({R.id.b6, R.id.fk, R.id.w0})
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.fk:
			Intent mIntent = new Intent(this, ForgetPaymentPwdActivity.class);
			startActivity(mIntent);
			break;
		case R.id.b6:
			initStatusBar();
			break;
		case R.id.w0:
			finishWithResult();
			break;
		default:
			break;
		}
	}
	
	
	//校验支付密码
	private void initStatusBar() {
		// The input is trimmed, so a password made only of spaces counts as empty and shows the
		// prompt toast instead of sending a request.
		String pwd = mEtPwd.getText().toString().trim();
		
		if(TextUtils.isEmpty(pwd)) {
			ToastUtil.show(this, R.string.fc);
			return;
		}
		
		payWithPassword(pwd);
	}
	
	private void payWithPassword(String pwd) {
		RequestParams params = ((RequestParams)getIntent().getSerializableExtra(PAY_REQUEST_BEAN)); 
		params.put("PayPwd", pwd);
		if(flagType == FLAG_SELECTMAIN) {
			//选举
		} else if(flagType == FLAG_MAIL_ORDER_PRODUCT_RECEIVE) {
			//商品收货
			ApiHandler<JSONObject> mApi = new ApiHandler<JSONObject>(this) {
				@Override
				public void onSuccess(JSONObject t) {
					closeProgressDialog();
					ToastUtil.show(ConfirmPaymentPwdActivity.this, R.string.o2);
					paid = true;
					finishWithResult();
				}
				@Override
				public void onError2(int code, String message) {
					closeProgressDialog();
					ToastUtil.show(ConfirmPaymentPwdActivity.this, ApiHelper.getErrorDesc(message));
				}
			};
			// The request handle returned by post goes to showProgressDialog, and both callbacks
			// close that dialog before showing anything else.
			showProgressDialog(NetworkClient.getInstance(ConfirmPaymentPwdActivity.this).post(ApiUrls.CONFIRM_RECEIPT, 
					params, mApi), true);
		} else if(flagType == FLAG_GIVE) {
			//赠送bc
			String u = (String) params.get("url");
			// The "url" entry is moved out of the parameters into the url field, so the address is
			// not posted as a form field; an empty or absent entry leaves url unchanged.
			if (!TextUtils.isEmpty(u)) {
				url = u;
				params.remove("url");
			}
			ApiHandler<JSONObject> mApi = new ApiHandler<JSONObject>(this) {
				@Override
				public void onSuccess(JSONObject t) {
					closeProgressDialog();
					paid = true;
					// The success toast text is taken from the response through
					// ApiHelper.getErrorDesc, the same helper the error paths use on the message.
					ToastUtil.show(ConfirmPaymentPwdActivity.this, ApiHelper.getErrorDesc(t));
					finishWithResult();
				}
				@Override
				public void onError2(int code, String message) {
					closeProgressDialog();
					// The error code is parsed from the message. 4004 opens a two-button dialog
					// whose positive button starts PhoneAuthActivity, 4005 opens a one-button
					// dialog, and any other code becomes a toast.
					int errorcode = ApiHelper.getErrorCode(message);
					String errorStr = ApiHelper.getErrorDesc(message);
					if (errorcode == 4004) {
						final ConfirmDialog2 dialog = new ConfirmDialog2(ConfirmPaymentPwdActivity.this, errorStr, R.string.p);
						dialog.setNegativeButton(R.string.hj, new ConfirmDialog2.ButtonListener() {

							@Override
							public void onClick() {
								dialog.dismiss();
							}
						});
						dialog.setPositiveButton(R.string.hk, new ConfirmDialog2.ButtonListener() {

							@Override
							public void onClick() {
								dialog.dismiss();
								startActivity(new Intent(ConfirmPaymentPwdActivity.this, PhoneAuthActivity.class));
							}
						});
						dialog.setDismissible(false);
						dialog.show();

					} else if (errorcode == 4005) {
						final ConfirmDialog2 dialog = new ConfirmDialog2(ConfirmPaymentPwdActivity.this, errorStr, R.string.p);
						dialog.setNegativeButton(R.string.n, new ConfirmDialog2.ButtonListener() {
							
							@Override
							public void onClick() {
								dialog.cancel();
							}
						});
						dialog.setDismissible(false);
						dialog.show();
					} else {
						ToastUtil.show(ConfirmPaymentPwdActivity.this, errorStr);
					}
				}
			};

			// This request goes through UrlRequestApi to the url field, not through NetworkClient
			// to a fixed endpoint as the receipt branch does.
			showProgressDialog(UrlRequestApi.postRequest(this, 
					url, params, mApi), true);
		} else if(flagType == FLAG_RETURN_DEPOSIT) {
			//退还保证金
		} else if(flagType == FLAG_RETURN_WITHDRAW_CASH) {
			//退提现申请
		}
		
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is intercepted so the caller always gets an explicit code from
		// finishWithResult instead of the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result leaves this screen open.
		if (requestCode == SHOW_RESULT) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	/**
	 * When paid is true the result is RESULT_OK, with an empty Intent for FLAG_SELECTMAIN and no
	 * data for the other two flags; otherwise it is RESULT_CANCELED. Both paths finish the
	 * activity.
	 */
	private void finishWithResult() {
		if(paid){
			if(flagType == FLAG_SELECTMAIN) {
				setResult(RESULT_OK, new Intent());
			} else if(flagType == FLAG_MAIL_ORDER_PRODUCT_RECEIVE) {
				setResult(RESULT_OK);
			} else if(flagType == FLAG_GIVE) {
				setResult(RESULT_OK);
			}
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
