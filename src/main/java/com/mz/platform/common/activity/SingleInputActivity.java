/*
 * Single-line input page that reads an optional title, hint, starting text and maximum length from
 * the launching Intent. It returns the trimmed, non-empty text under SINGLE_RESULT with RESULT_OK.
 * When there is no Intent, or the title and hint are both empty, initStatusBar applies one default
 * string resource to both. Otherwise, whichever of the two is missing falls back to that same
 * resource. The left button closes without a result, and the right button rejects blank input with
 * a toast.
 */
package com.mz.platform.common.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;

/**
 * 一个编辑框时的输入
 */
public class SingleInputActivity extends BaseActivity {
	public static final String SINGLE_RESULT = "singleInputResult";
	public static final String SINGLE_TITLE = "singleTitle";
	public static final String SINGLE_HINT = "singleHint";
	public static final String SINGLE_TEXT = "singleText";
	public static final String MAX_LENGTH = "singleMaxLength";

	@ViewInject(R.id.v1)
	private EditTextDel mEtInput;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.bi);
		registerNetworkReceiver();
	}

	// 读取传入的参数并初始化界面
	private void registerNetworkReceiver() {
		Intent intent = this.getIntent();
		if (intent != null) {
			String title = intent.getStringExtra(SINGLE_TITLE);
			String hint = intent.getStringExtra(SINGLE_HINT);
			String text = intent.getStringExtra(SINGLE_TEXT);
			int maxLength = intent.getIntExtra(MAX_LENGTH, 0);
			// 0, which is also the value when the extra is absent, means no length limit.
			if (maxLength != 0) {
				InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
				mEtInput.setFilters(filters);
			}
			if (TextUtils.isEmpty(title) && TextUtils.isEmpty(hint)) {
				initStatusBar();
			} else {
				if (TextUtils.isEmpty(hint)) {
					mEtInput.setHint(R.string.t);
				} else {
					mEtInput.setHint(hint);
				}
				if (TextUtils.isEmpty(title)) {
					setTitle(R.string.t);
				} else {
					setTitle(title);
				}
			}

			if (!TextUtils.isEmpty(text)) {
				// The starting text is set after the filter, so it is cut to maxLength if it is
				// longer.
				mEtInput.setText(text);
			}

		} else {
			initStatusBar();
		}
		// These button labels are set on every path, including the default-title path.
		setLeftText(R.string.ad);
		setRightTxt(R.string.bs);
	}

	// 设置默认标题和提示
	private void initStatusBar() {
		setTitle(R.string.t);
		mEtInput.setHint(R.string.t);
	}

	@OnClick({ R.id.w0, R.id.w5 })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		case R.id.w5:
			// Trimming makes input of only spaces count as empty, so it is refused.
			String input = mEtInput.getText().toString().trim();
			if (!TextUtils.isEmpty(input)) {
				Intent intent = new Intent();
				intent.putExtra(SINGLE_RESULT, input);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtil.show(this, 0, R.string.iz, 1);
			}
			break;
		default:
			break;
		}
	}

}
