/*
 * Shows the amount to pay for orders created by ConfirmOrderActivity and starts payment. On open
 * it refreshes the phone-verified and payment-password flags in AppState.UserSession, and the pay
 * button uses SetPayPwdStatus to choose between setting a payment password first and opening the
 * payment dialog. Closing through the close button, the back key or a completed payment goes
 * through initStatusBar. initStatusBar reports RESULT_OK only when the payment dialog returned OK,
 * and RESULT_CANCELED otherwise.
 */
package com.mz.mall.enterprise.productdetail;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.main.mine.MineInfoBean;
import com.mz.mall.main.mine.MineInfoParser;
import com.mz.mall.mine.setting.BeforeSetPaymentPwdActivity;
import com.mz.mall.mine.setting.PaymentDialogActivity;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 功能描述：支付订单界面
 */
public class PayOrderActivity extends BaseActivity {

	@ViewInject(R.id.pr)
	private TextView mPrice;

	private double payPrice;
	private ArrayList<Long> orderCodes;

	private final int payPwdRequestCode = 1010;
	private boolean paid = false;

	@Override
	public void addViewIntoContent() {
		setTitle(R.string.wd);
		addView(R.layout.b3);

		Intent intent = getIntent();
		if (null != intent) {
			// A missing price gives -1, and the price text is set only for a positive amount.
			payPrice = intent.getDoubleExtra("pay_order_price", -1);
			orderCodes = (ArrayList<Long>) getIntent().getSerializableExtra(
					"order_code");
			if (payPrice > 0) {
				mPrice.setText(MoneyUtil.formatDecimal(payPrice, 2));
			}
		}

		registerNetworkReceiver();

	}

	private void registerNetworkReceiver() {
		// A failure only closes the progress view, so the session flags keep their earlier values.
		showProgress(NetworkClient.getInstance(this).get(ApiUrls.MINE_INFO, new ApiHandler<JSONObject>(this) {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						closeProgress();
						MineInfoBean info = MineInfoParser
								.parseMineInfo(jsonObject.toString());
						if (info != null && AppState.UserSession != null) {
							AppState.UserSession.IsPhoneVerified = info.IsPhoneVerified;
							AppState.UserSession.SetPayPwdStatus = info.SetPayPwdStatus;
						}
					}

					@Override
					public void onError2(int errorNo, String strMsg) {
						closeProgress();
					}
				}), false);
	}

	@OnClick({ R.id.w0, R.id.pu })
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// No session, or any status other than 1, sends the user to set a payment password first;
		// with a password set, payment starts only when order codes were passed in.
		case R.id.pu:
			if (AppState.UserSession == null
					|| AppState.UserSession.SetPayPwdStatus != 1) {
				intent = new Intent(this, BeforeSetPaymentPwdActivity.class);
				startActivityForResult(intent, payPwdRequestCode);
			} else {
				if (orderCodes != null) {
					intent = new Intent(PayOrderActivity.this,
							PaymentDialogActivity.class);
					intent.putExtra("pay_total_money", payPrice);
					intent.putExtra("pay_order_codes", orderCodes);
					startActivityForResult(intent, 1103);
				}
			}
			break;
		case R.id.w0: // 关闭按钮
			initStatusBar();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// After a password is set this screen finishes without setting a result, which the
			// caller receives as RESULT_CANCELED.
			if (requestCode == payPwdRequestCode) {
				finish();
			} else if (requestCode == 1103) {
				// Marks payment as done so initStatusBar reports RESULT_OK.
				paid = true;
				initStatusBar();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initStatusBar();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initStatusBar() {
		if (paid) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

}
