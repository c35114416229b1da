/*
 * Message form for an org: the user types up to maxLength characters while a counter shows how
 * many remain. Submitting reads the trimmed text and rejects it when empty. Otherwise it disables
 * the submit button and sends the text with orgCode and consultType through
 * BusinessApi.updateOrgContent. Success shows the server's description and closes the page after
 * one second; an error shows the description and enables the button again.
 */
package com.mz.mall.enterprise.business;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * 商家留言页面
 */
public class MallUserMessageActivity extends BaseActivity{
	
	@ViewInject(R.id.iz) private EditText mSuggestInfoEt;
	@ViewInject(R.id.j0) private TextView mSuggestFontNumTv;
	@ViewInject(R.id.jc) private Button mSubmitbtn;
	
	/**
	 * Used by both the input filter and the counter, so changing it keeps the two in step.
	 */
	private int maxLength = 500;
	/**
	 * Filled by readInput just before validation, so it always holds the latest trimmed text when
	 * the request is sent.
	 */
	private String suggestInfo;
	
	private int consultType;
	private long orgCode;
	
	private String requestKey;

	private Handler handler;
	private Runnable finishRunnable;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.ac);
		setTitle(R.string.po);
		
		Intent intent = getIntent();
		if(intent != null){
			orgCode = intent.getLongExtra("org_code",-1);
			consultType = intent.getIntExtra("consult_type", -1);
		}
		registerNetworkReceiver();
	}
	
	private void registerNetworkReceiver(){
        //设置“意见反馈”输入框的最大限制是500个字
		mSuggestInfoEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        //添加对反馈意见字数限制的对文本输入的监听器
        mSuggestFontNumTv.setText(Html.fromHtml(MessageFormat.format(this.getResources().getString(R.string.e0), String.valueOf(maxLength))));
        mSuggestInfoEt.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count is maxLength minus the raw length: 120 typed characters show
				// 380. Spaces count here even though submission trims them.
				mSuggestFontNumTv.setText(Html.fromHtml(MessageFormat.format(getResources().getString(R.string.e0),
                        String.valueOf(maxLength - mSuggestInfoEt.length()))));
			}
        	
        });
	}
	
	private void initStatusBar(){
		// Sends the message; it is called only from the submit click, after validation has passed
		// and the button has been disabled.
		requestKey = BusinessApi.updateOrgContent(this, orgCode, consultType, suggestInfo, new ApiHandler<JSONObject>(this) {
			
			@Override
			public void onSuccess(JSONObject object) {
				closeProgressDialog();
				
				// The success toast text is taken from the response's description field.
				ToastUtil.show(MallUserMessageActivity.this, ApiHelper.getErrorDesc(object));
				finishDelayed();
			}
			
			@Override
			public void onError2(int errorCode, String info) {
				closeProgressDialog();
				
				ToastUtil.show(MallUserMessageActivity.this, ApiHelper.getErrorDesc(info));
				// Enabled again so the user can retry after a failed send.
				mSubmitbtn.setEnabled(true);
			}
		});
		showProgressDialog(requestKey, true);
	}
	
	private void finishDelayed() {
		handler = new Handler();
		finishRunnable = new Runnable() {

			@Override
			public void run() {
				MallUserMessageActivity.this.finish();
			}
		};
		// The page closes 1000 ms after success. The handler and runnable are stored in fields so
		// onDestroy can cancel the close if the page is destroyed first.
		handler.postDelayed(finishRunnable, 1000);
	}
	
	private boolean validateInput() {
		readInput();
		// Input made only of spaces trims to empty, so it gets the toast and no request is sent.
		if (TextUtils.isEmpty(suggestInfo)) {
			ToastUtil.show(this, R.string.pv);
			return false;
		}
		return true;
	}
	
	private void readInput() {
		suggestInfo = mSuggestInfoEt.getText().toString().trim();
	}
	
	@OnClick({ R.id.w0, R.id.jc })
	private void OnClick(View view) {
		switch (view.getId()) {
		case R.id.w0:
			finish();
			break;
		case R.id.jc:
			if (validateInput()) {
				// Disabled before sending so that repeated taps cannot start a second request
				// while one is running.
				mSubmitbtn.setEnabled(false);
				initStatusBar();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Both fields are null unless a send succeeded, so the cancel runs only when a delayed
		// finish may still be pending.
		if (handler != null && finishRunnable != null) {
			handler.removeCallbacks(finishRunnable);
		}
		super.onDestroy();
	}
}
