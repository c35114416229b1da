/*
 * Second registration step. It reads the number and the code passed from step one, lets the user
 * type a password with a show/hide toggle, and posts account, password and code to the register
 * URL. The post is sent when the finish button is tapped, and the handler also receives the
 * password.
 */
package com.mz.mall.account;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.http.HttpRequestManager;
import com.mz.platform.util.http.HttpRequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

/**
 * 注册第二步
 */
public class RegistStepTwoActivity extends BaseActivity {
    private final int requestCode = 0x5de;
	/**
	 * Filled from step one's extras in addViewIntoContent and sent unchanged as UserAccount and
	 * ValidateCode.
	 */
	String phone;
	String verifyCode;
	@ViewInject(R.id.pwInput)
	private EditText mPasswordEt;
	@ViewInject(R.id.regist_next_step)
	private TextView mFinish;
	@ViewInject(R.id.hidePw)
	private ImageView mBtnHidePw;
	@OnClick({R.id.hidePw, R.id.left_view})
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.hidePw:
        	String pwText = mPasswordEt.getText().toString().trim();
    		// When passwordVisible is true, a tap switches to plain text and clears the flag;
    		// otherwise it masks the text again and sets the flag. Because the flag starts true,
    		// the first tap shows the text.
    		if(passwordVisible){
    			mBtnHidePw.setImageDrawable(getResources().getDrawable(R.drawable.show_pw_selector));
    			mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    			passwordVisible = false;
    		}else{
    			mBtnHidePw.setImageDrawable(getResources().getDrawable(R.drawable.hide_pw_selector));
    			mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
    			passwordVisible = true;
    		}
    		// The trimmed text is written back and the cursor is placed at its end after the
    		// transformation changes. As a side effect, this removes leading and trailing spaces
    		// from the field.
    		mPasswordEt.setText(pwText);
    		mPasswordEt.setSelection(pwText.length());
        	break;
        	
		case R.id.left_view:
			finish();
			break;
			
        default:
            break;
        }
    }
	private boolean passwordVisible = true;
	/**
	 * The password is trimmed and must be non-empty and at least 4 characters. phone and the
	 * verification code come from step one and stay null if those extras are missing.
	 */
	final void submitRegister(){
		String pw = mPasswordEt.getText().toString().trim();
		if(TextUtils.isEmpty(pw)){
			ToastUtil.show(RegistStepTwoActivity.this, R.string.register_please_input_pw);
			return;
		}
		// Length is counted after trimming: "  abc  " becomes "abc", which has 3 characters and is
		// rejected.
		if(pw.length() < 4){
			ToastUtil.show(RegistStepTwoActivity.this, R.string.register_error_length);
			return;
		}
		HttpRequestParams params = new HttpRequestParams();
		params.put("UserAccount", phone);
		params.put("Password", pw);
		params.put("ValidateCode", verifyCode);
		showProgressDialog(HttpRequestManager.getInstance(this).post(com.mz.mall.config.Urls.REGISTER, params,
				new RegistResponseHandler(this, this, pw)), true);
	}
	@Override
	public void addViewIntoContent() {
		addView(R.layout.activity_regist_step_two);
		setTitle(R.string.regist_step_two);
		Intent intent = getIntent();
		if(intent != null){
			phone = intent.getStringExtra(RegistStepOneActivity.PHONE_KEY);
			verifyCode = intent.getStringExtra(RegistStepOneActivity.CODE_KEY);
		}
		// The finish button gets its own listener here instead of being in the @OnClick list, so
		// submitRegister runs only through this click.
		mFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitRegister();
			}
		});
	}
}
