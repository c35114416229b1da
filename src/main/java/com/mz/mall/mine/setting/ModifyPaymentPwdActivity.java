/*
 * Collects the current password, the new one and its repetition, and checks them locally before
 * sending the old and new values through SettingApi.updatePaymentPwd. Checks run in a fixed order
 * and stop at the first failure with a toast. On success the screen shows a confirmation and
 * closes; a server error keeps it open and shows the error text.
 */
package com.mz.mall.mine.setting;

import android.text.TextUtils;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;

import org.json.JSONObject;

public class ModifyPaymentPwdActivity extends BaseActivity {

	@Override
	public void addViewIntoContent() {
		addView(R.layout.as);
		setTitle(R.string.ik);
	}
	
	@ViewInject(R.id.fj)
	private EditTextDel mEtOriginPwd;
	@ViewInject(R.id.lw)
	private EditTextDel mEtNewPwd;
	@ViewInject(R.id.lx)
	private EditTextDel mEtConfrimNewPwd;
	
	@OnClick({R.id.w0, R.id.ly})
	private void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.ly:
			registerNetworkReceiver();
			break;
		case R.id.w0:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	//修改密码网络
	private void registerNetworkReceiver() {
		// All three inputs are trimmed first, so surrounding spaces neither count toward the
		// length nor reach the server.
		String originPwd = mEtOriginPwd.getText().toString().trim();
		String newPwd = mEtNewPwd.getText().toString().trim();
		String comfirmPwd = mEtConfrimNewPwd.getText().toString().trim();
		
		if(TextUtils.isEmpty(originPwd)) {
			ToastUtil.show(this, R.string.ff);
			return;
		}
		
		if(TextUtils.isEmpty(newPwd)) {
			ToastUtil.show(this, R.string.fg);
			return;
		}
		
		if(TextUtils.isEmpty(comfirmPwd)) {
			ToastUtil.show(this, R.string.fh);
			return;
		}
		
		// Matching is checked before length, so a mismatched pair gets the mismatch toast even
		// when both values have the wrong length.
		if(!newPwd.equals(comfirmPwd)) {
			ToastUtil.show(this, R.string.fy);
			return;
		}
		
		int newPwdSize = newPwd.length();
		int originPwdSize = originPwd.length();
		// Old and new passwords must each be exactly six characters; for example, a five-character
		// old password with a valid six-character new one is rejected here. The repetition already
		// equals the new value at this point, so it needs no length check of its own.
		if(newPwdSize != 6 || originPwdSize != 6) {
			ToastUtil.show(this, R.string.fz);
			return;
		}
		
		ApiHandler<JSONObject> mHandler = new ApiHandler<JSONObject>(ModifyPaymentPwdActivity.this) {

			@Override
			public void onSuccess(JSONObject t) {
				closeProgressDialog();
				ToastUtil.show(ModifyPaymentPwdActivity.this, R.string.g0);
				finish();
			}

			@Override
			public void onError2(int code, String message) {
				closeProgressDialog();
				ToastUtil.show(ModifyPaymentPwdActivity.this, ApiHelper.getErrorDesc(message));
			}
		};
		
		showProgressDialog(SettingApi.updatePaymentPwd(this, originPwd, newPwd, mHandler), true);
	}
}
