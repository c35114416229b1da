/*
 * Text-entry page that takes its title, hint, starting text, description, length limits and flags
 * from the launching Intent. It returns the edited text under CONTENT_INPUT with RESULT_OK.
 * registerNetworkReceiver reads the extras and fills the views, then initStatusBar adds a watcher
 * that keeps the remaining-count label up to date. The left button and Back go through backDialog
 * unless CONTENT_UNWANTED_SAVE is true. The right button goes through save, which refuses empty,
 * unchanged or too-short text.
 */
package com.mz.platform.common.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.DeviceInfo;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.ResUtil;
import com.mz.platform.widget.EditTextDel;

/**
 * 内容输入页面
 */
public class ContentActivity extends BaseActivity implements View.OnClickListener {
	public static final String CONTENT_TITLE = "content_title";
	public static final String CONTENT_INPUT = "content_input";
	public static final String CONTENT_INPUT_ERROR = "content_input_error";
	public static final String CONTENT_NUM = "content_num";
	public static final String CONTENT_HINT = "content_hint";
	public static final String CONTENT_DESCRIPTION = "content_description";
	public static final String CONTENT_LIMIT_NUM = "content_limit_num";
	public static final String CONTENT_LIMIT_TIP = "content_limit_tip";
	public static final String CONTENT_UNWANTED_SAVE = "content_save";
	public static final int CONTENT_BACK = 101;

	private String contentTitle = "";
	private String contentHint = "";
	private String contentDescription = "";
	private String contentInput = "";
	private String contentInputError = "";
	/**
	 * This is 0 when CONTENT_NUM is absent, which means no length limit.
	 */
	private int contentNum = 0;
	/**
	 * -1 means no minimum length is enforced in save.
	 */
	private int contentLimitNum = -1;
	private String contentLimitTip = "";
	private boolean unwantedSave = false;

	@ViewInject(R.id.fm)
	private TextView mContentHint;
	@ViewInject(R.id.fn)
	private EditTextDel mContentInput;
	@ViewInject(R.id.fo)
	private TextView mContentNum;
	@ViewInject(R.id.fp)
	private LinearLayout mDescriptionShow;
	@ViewInject(R.id.fq)
	private TextView mDescription;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.x);
		// The views are filled before the watcher is attached, which is why the initial remaining
		// count is set by hand there rather than by the watcher.
		registerNetworkReceiver();
		initStatusBar();
	}

	// 读取传入的参数并初始化界面
	private void registerNetworkReceiver() {
		Intent intent = this.getIntent();
		// Each extra is read in its own try block, so one failing read leaves only that field at
		// its default. An absent string extra comes back as null and replaces the "" default,
		// which is why later checks test for null.
		try {
			this.contentInputError = intent.getStringExtra(CONTENT_INPUT_ERROR);
		} catch (Exception e) {
		}
		try {
			this.contentTitle = intent.getStringExtra(CONTENT_TITLE);
		} catch (Exception e) {
		}
		try {
			this.contentNum = intent.getIntExtra(CONTENT_NUM, 0);
			if (contentNum != 0) {
				// The LengthFilter caps typed or pasted text at contentNum characters.
				InputFilter[] filters = { new InputFilter.LengthFilter(contentNum) };
				mContentInput.setFilters(filters);
			}
		} catch (Exception e) {
		}
		try {
			this.contentHint = intent.getStringExtra(CONTENT_HINT);
		} catch (Exception e) {
		}
		try {
			this.contentInput = intent.getStringExtra(CONTENT_INPUT);
		} catch (Exception e) {
		}
		try {
			this.contentDescription = intent.getStringExtra(CONTENT_DESCRIPTION);
		} catch (Exception e) {
		}
		try {
			this.contentLimitNum = intent.getIntExtra(CONTENT_LIMIT_NUM, -1);
		} catch (Exception e) {
		}
		try {
			this.contentLimitTip = intent.getStringExtra(CONTENT_LIMIT_TIP);
		} catch (Exception e) {
		}
		try {// 为true时返回不弹出确认对话框
			this.unwantedSave = intent.getBooleanExtra(CONTENT_UNWANTED_SAVE,
					false);
		} catch (Exception e) {
		}

		setLeftVisibility(View.VISIBLE);
		setRightTxt(R.string.bs);
		setTitle(contentTitle);
		if (contentNum != 0 && !TextUtils.isEmpty(contentInput)
				&& contentInput.length() > contentNum) {
			// For example, with contentNum 10 and a 14-character starting text, only the first 10
			// characters are kept; save and backDialog then compare against this shortened text.
			contentInput = contentInput.substring(0, contentNum);
		}
		if (contentNum != 0) {
			if (contentInput != null) {
				// The label shows the characters left, for example 20 - 5 = 15.
				mContentNum.setText(""
						+ (contentNum - contentInput.length()));
			} else {
				mContentNum.setText("" + contentNum);
			}
		}
		if (contentHint != null) {
			mContentHint.setText(contentHint);
			mContentInput.setHint(contentHint);
		}
		if (contentDescription == null) {
			// A null description hides the whole description area.
			mDescriptionShow.setVisibility(View.GONE);
		} else {
			mDescription.setText(contentDescription);
		}
		if (contentInput != null) {
			mContentInput.setText(contentInput);
			// Puts the cursor after the starting text.
			mContentInput.setSelection(contentInput.length());
		}

		if (!TextUtils.isEmpty(contentInputError)) {
			mContentInput.showErrorTip(contentInputError);
		}
	}

	// 监听输入，更新剩余字数
	private void initStatusBar() {
		TextWatcher w = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (contentNum == 0) {
					return;
				}
				if (s.length() > contentNum) {
					// A duration of 0 is the short toast length.
					Toast.makeText(ContentActivity.this, R.string.hs, 0)
							.show();
				}
				mContentNum.setText(""
						+ (contentNum - s.length()));
			}
		};
		mContentInput.setClearEnabled(false);
		mContentInput.addTextChangedListener(w);
	}

	@OnClick(value = { R.id.w0, R.id.w5 })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			// Closing here sets no result, so the caller receives RESULT_CANCELED.
			if (unwantedSave) {
				finish();
			} else {
				DeviceInfo.hideSoftKeyboard(this, getCurrentFocus().getWindowToken());
				backDialog();
			}
			break;
		case R.id.w5:
			DeviceInfo.hideSoftKeyboard(this, getCurrentFocus().getWindowToken());
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存
	 * 
	 * @return void
	 */
	public void save() {
		// Empty text or text equal to the starting value only shows a toast; when contentInput is
		// null, equals returns false and only the empty check applies.
		if (TextUtils.isEmpty(mContentInput.getText().toString())
				|| mContentInput.getText().toString().equals(contentInput)) {
			ToastUtil.show(this, ResUtil.getString(R.string.c9));
		} else {
			int length = mContentInput.getText().toString().length();
			// For example, with contentLimitNum 5, three characters show contentLimitTip and keep
			// the page open.
			if (contentLimitNum > -1 && length < contentLimitNum) {
				ToastUtil.show(this, contentLimitTip);
			} else {
				Intent intent = new Intent();
				intent.putExtra(CONTENT_INPUT, mContentInput.getText()
						.toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * 内容有改动时弹出确认对话框，否则直接关闭
	 */
	public void backDialog() {
		// Shows the dialog when text was typed into an empty start, when a non-empty start was
		// cleared, or when the text differs from the start, such as "abc" edited to "abd".
		if ((contentInput == null && !TextUtils
				.isEmpty(mContentInput.getText().toString()))
				|| (!TextUtils.isEmpty(contentInput) && TextUtils.isEmpty(mContentInput
						.getText().toString()))
				|| (contentInput != null && !contentInput.equals(mContentInput
						.getText().toString()))) {
			String message = "";
			if (TextUtils.isEmpty(contentTitle)) {
				message = ResUtil.getString(R.string.o_)
						+ ResUtil.getString(R.string.g4);
			} else {
				message = ResUtil.getString(R.string.o_) + contentTitle;
			}
			final ConfirmDialog2 dialog = new ConfirmDialog2(
					this, message, 0);
			// The negative button discards the edit and closes the page.
			dialog.setNegativeButton(R.string.ad,
					new ConfirmDialog2.ButtonListener() {
						@Override
						public void onClick() {
							dialog.dismiss();
							finish();
						}
					});
			dialog.setPositiveButton(R.string.gz,
					new ConfirmDialog2.ButtonListener() {
						@Override
						public void onClick() {
							dialog.dismiss();
							// save() closes the page only when it accepts the text; a refused text
							// stays open for editing.
							save();
						}
					});
			dialog.show();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is skipped here, so the default Back handling never closes the page;
		// backDialog decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && !unwantedSave) {
			backDialog();
			return false;
		} else
			return super.onKeyDown(keyCode, event);

	}

}
