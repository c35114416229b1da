/*
 * Offers two ways to recover the payment password. One view opens CheckImageVerifyCodeActivity for
 * a result. Another calls SettingApi.fetchSafeQuestions and, on success, shows a confirmation
 * dialog with a hard-coded number. A RESULT_OK from the verify-code screen is passed on to this
 * screen's caller and closes it.
 */
package com.mz.mall.mine.setting;

import android.content.Intent;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.DialogUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;

import org.json.JSONObject;

public class ForgetPaymentPwdActivity extends BaseActivity {

	@Override
	public void addViewIntoContent() {
		addView(R.layout.a5);
		setTitle(R.string.il);
	}
	
	@OnClick({R.id.w0, R.id.hu, R.id.hv})
	private void onClick(View view) {
		
		// Only the verify-code branch sets the intent, so the startActivityForResult call after
		// the switch runs for that view alone.
		Intent mIntent = null;
		switch (view.getId()) {
		case R.id.hu:
			mIntent = new Intent(this, CheckImageVerifyCodeActivity.class);
			break;
		case R.id.hv:
			registerNetworkReceiver();
			break;
		case R.id.w0:
			this.finish();
			break;
		default:
			break;
		}
		if(mIntent != null) {
			startActivityForResult(mIntent, CheckImageVerifyCodeActivity.CHECK_FLAG);
		}
	}
	
	private void registerNetworkReceiver(){
		ApiHandler<JSONObject> mHandler = new ApiHandler<JSONObject>(ForgetPaymentPwdActivity.this) {

			@Override
			public void onSuccess(JSONObject t) {
				closeProgressDialog();
				DialogUtil.showConfirmDialog(ForgetPaymentPwdActivity.this, "400-555-0199");
			}

			@Override
			public void onError2(int code, String message) {
				closeProgressDialog();
				ToastUtil.show(ForgetPaymentPwdActivity.this, ApiHelper.getErrorDesc(message));
			}
		};
		
		// Both callbacks close the progress dialog opened here; a failure only shows the error
		// text as a toast.
		showProgressDialog(SettingApi.fetchSafeQuestions(this, mHandler), true);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a result other than RESULT_OK, keeps this screen open.
		if(requestCode == CheckImageVerifyCodeActivity.CHECK_FLAG) {
			if(resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
