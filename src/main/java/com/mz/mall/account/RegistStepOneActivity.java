/*
 * First registration step: it collects a mobile number and a verification code. requestVerifyCode
 * validates the number, stores it in verifiedPhone and sends a GET with the number and the device
 * IMEI. The returned request is handed to showProgressDialog. goNextStep later requires the typed
 * number to still equal verifiedPhone before it passes the number and the code to
 * RegistStepTwoActivity. The next-step button is enabled only while the protocol box is checked,
 * and the description text gets a coloured prefix plus a clickable span handled by
 * RegistProtocolSpan.
 */
package com.mz.mall.account;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.CheckHelper;
import com.mz.platform.util.DeviceInfo;
import com.mz.platform.util.Logger;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.http.HttpRequestManager;
import com.mz.platform.util.http.HttpRequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

/**
 * 注册第一步
 */
public class RegistStepOneActivity extends BaseActivity {
	private final int requestCode = 0x5dd;
	public static final String TAG = "RegistStepOneActivity";
	/**
	 * Extra keys that RegistStepTwoActivity reads back to get the number and the code from this
	 * step.
	 */
	public static final String PHONE_KEY = "phoneKey";
	public static final String CODE_KEY = "codeKey";
	@ViewInject(R.id.phoneNumberInput)
	EditText mEtPhone;
	@ViewInject(R.id.verificationCodeInput)
	TextView mTvVerifyCode;
	@ViewInject(R.id.protocol_check)
	private CheckedTextView mProtocolCheck;
	@ViewInject(R.id.regist_des)
	private TextView mDesContent;
	@ViewInject(R.id.regist_get_verify_code)
	private TextView mGetVerifyCode;
	@ViewInject(R.id.regist_next_step)
	private TextView mNextStep;
	
	/**
	 * Number a code was last requested for; it stays null until requestVerifyCode accepts a
	 * number. It is set before the request is sent, so it holds even if that request fails.
	 */
	String verifiedPhone = null;
	@OnClick({R.id.regist_next_step, R.id.regist_get_verify_code,
			R.id.protocol_check, R.id.left_view})
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.regist_next_step:
        	goNextStep();
        	break;
        	
		case R.id.regist_get_verify_code:
			requestVerifyCode();
			break;
			
		case R.id.protocol_check:
			// The check state is flipped by hand, and the next button's enabled state is copied
			// from it, so the button works only while the protocol is checked.
			mProtocolCheck.toggle();
			mNextStep.setEnabled(mProtocolCheck.isChecked());
			break;
			
		case R.id.left_view:
			finish();
			break;
			
        default:
            break;
        }
    }
	
	/**
	 * Checks run in order and the first failure shows its toast. The number must match the one a
	 * code was requested for; verifiedPhone and the typed code are passed on, and step two sends
	 * the code with the registration for the server to check.
	 */
	private void goNextStep(){
		String securityCode = mTvVerifyCode.getText().toString().trim();
		String phoneNumber = mEtPhone.getText().toString().trim();
		if(TextUtils.isEmpty(phoneNumber)){
			ToastUtil.show(this, R.string.input_phone_num);
		}else if(!CheckHelper.isMobileNumber(phoneNumber)){
			ToastUtil.show(this, R.string.input_right_phone_num);
		}else if(TextUtils.isEmpty(verifiedPhone)){
			ToastUtil.show(this, R.string.insert_identifying_code);
		}else if(!verifiedPhone.equals(phoneNumber)){
			ToastUtil.show(this, R.string.register_phone_different);
		}else if(TextUtils.isEmpty(securityCode)){
			ToastUtil.show(this, R.string.insert_identifying_code);
		}else{
			Intent intent = new Intent();
			intent.setClass(this, RegistStepTwoActivity.class);
			intent.putExtra(PHONE_KEY, verifiedPhone);
			intent.putExtra(CODE_KEY, securityCode);
			startActivity(intent);
		}
	}
	private void requestVerifyCode(){
		String phoneNumber = mEtPhone.getText().toString().trim();
		if(TextUtils.isEmpty(phoneNumber)){
			ToastUtil.show(this, R.string.input_phone_num);
		}else if(!CheckHelper.isMobileNumber(phoneNumber)){
			ToastUtil.show(this, R.string.input_right_phone_num);
		}else{
			// Example: if a code is requested for one number and the field is then edited to
			// another valid number, goNextStep shows register_phone_different until a new code is
			// requested.
			verifiedPhone = phoneNumber;
			HttpRequestParams params = new HttpRequestParams();
			params.put("Phone", phoneNumber);
			params.put("imei", DeviceInfo.getImei(this));
			Logger.d(TAG, "phone:" + phoneNumber + " imei:" + DeviceInfo.getImei(this));
			showProgressDialog(HttpRequestManager.getInstance(this).get(com.mz.mall.config.Urls.REGISTER_VERIFY_CODE, params,
					new VerifyCodeResponseHandler(this, this)), true);
		}
	}


	@Override
	public void addViewIntoContent() {
		addView(R.layout.activity_regist_step_one);
		setTitle(R.string.regist_step_one);
		SpannableString ss = new SpannableString(ResUtil.getString(R.string.regist_des));
		// regist_des must be at least 15 characters long: characters 0 to 4 get the small
		// description colour and 5 to 14 become the protocol link. A shorter string makes setSpan
		// throw.
		ss.setSpan(new ForegroundColorSpan(ResUtil.getColor(R.color.common_small_des_text)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new RegistProtocolSpan(this), 5, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mDesContent.setText(ss);
		// LinkMovementMethod is what lets the clickable span receive taps inside the TextView.
		mDesContent.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
