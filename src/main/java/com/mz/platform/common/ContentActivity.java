/*
 * Reusable one-field text editor set up through intent extras: title, hint, description, initial
 * text, maximum and minimum length, minimum-length tip, error text, and whether leaving skips
 * confirmation. Save returns the text under CONTENT_INPUT with RESULT_OK. addViewIntoContent
 * inflates the layout before initData, which writes into the injected views, and only then
 * attaches ContentTextWatcher. Leaving with changed text asks for confirmation in a TipDialog
 * unless unwantedSave is set.
 */
package com.mz.platform.common;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.dialog.TipDialog;
import com.mz.platform.util.DeviceInfo;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;

/**
 * 可复用页面<br>
 * 参数为null的属性则直接忽略
 */
public class ContentActivity extends BaseActivity implements View.OnClickListener {
	public static final String CONTENT_DESCRIPTION = "content_description";
	public static final String CONTENT_HINT = "content_hint";
	public static final String CONTENT_TITLE = "content_title";
	public static final String CONTENT_NUM = "content_num";
	public static final String CONTENT_INPUT = "content_input";
	public static final String CONTENT_INPUT_ERROR = "content_input_error";
	public static final String CONTENT_LIMIT_NUM = "content_limit_num";
	public static final String CONTENT_LIMIT_TIP = "content_limit_tip";
	public static final String CONTENT_UNWANTED_SAVE = "content_save";
	public static final int CONTENT_BACK = 101;
	@ViewInject(R.id.content_num)
	TextView mContentNum;
	@ViewInject(R.id.content_description)
	private TextView mDescription;
	@ViewInject(R.id.content_description_show)
	private LinearLayout mDescriptionShow;
	@ViewInject(R.id.content_input)
	private EditTextDel mContentInput;
	@ViewInject(R.id.content_hint)
	private TextView mContentHint;

	private String title = "";
	private String hint = "";
	private String description = "";
	private String inputText = "";
	private String inputError = "";
	/**
	 * Maximum input length. The default of 0 means no length limit.
	 */
	int numMax = 0;
	/**
	 * -1 means no minimum. Otherwise save rejects text shorter than this and shows limitTip.
	 */
	private int limitNum = -1;
	private String limitTip = "";
	/** 是否不需要返回保存数据 */
	private boolean unwantedSave = false;

	private void initData() {
		Intent intent = getIntent();
		// Each extra is read in its own try, so one failing read keeps only that field's default.
		// Absent string extras come back as null, and later steps treat null as not provided.
		try {
			inputError = intent.getStringExtra(CONTENT_INPUT_ERROR);
		} catch (Exception e) {
		}
		try {
			title = intent.getStringExtra(CONTENT_TITLE);
		} catch (Exception e) {
		}
		try {
			numMax = intent.getIntExtra(CONTENT_NUM, 0);
			if (numMax != 0) {
				// Caps typed input at numMax characters.
				InputFilter[] filters = { new InputFilter.LengthFilter(numMax) };
				mContentInput.setFilters(filters);
			}
		} catch (Exception e) {
		}
		try {
			hint = intent.getStringExtra(CONTENT_HINT);
		} catch (Exception e) {
		}
		try {
			inputText = intent.getStringExtra(CONTENT_INPUT);
		} catch (Exception e) {
		}
		try {
			description = intent.getStringExtra(CONTENT_DESCRIPTION);
		} catch (Exception e) {
		}
		try {
			limitNum = intent.getIntExtra(CONTENT_LIMIT_NUM, -1);
		} catch (Exception e) {
		}
		try {
			limitTip = intent.getStringExtra(CONTENT_LIMIT_TIP);
		} catch (Exception e) {
		}
		try {
			unwantedSave = intent.getBooleanExtra(CONTENT_UNWANTED_SAVE, false);
		} catch (Exception e) {
		}

		setLeftVisibility(View.VISIBLE);
		setRightTxt(R.string.save);
		setTitle(title);
		// Initial text longer than numMax is cut. With numMax 10 and 14 characters, the first 10
		// remain and the counter shows 0.
		if (numMax != 0 && !TextUtils.isEmpty(inputText) && inputText.length() > numMax) {
			inputText = inputText.substring(0, numMax);
		}
		if (numMax != 0) {
			if (inputText != null) {
				// The counter shows the characters left: numMax 20 with 5 characters of initial
				// text shows "15", and with no text it shows "20".
				mContentNum.setText((numMax - inputText.length()) + "");
			} else {
				mContentNum.setText(numMax + "");
			}
		}
		// The same hint goes to both the label and the input.
		if (hint != null) {
			mContentHint.setText(hint);
			mContentInput.setHint(hint);
		}
		if (description == null) {
			// Without a description the whole description block is hidden.
			mDescriptionShow.setVisibility(View.GONE);
		} else {
			mDescription.setText(description);
		}
		if (inputText != null) {
			mContentInput.setText(inputText);
			// Puts the cursor at the end of the initial text.
			mContentInput.setSelection(inputText.length());
		}
		if (!TextUtils.isEmpty(inputError)) {
			mContentInput.showError(inputError);
		}
	}

	private void initInputWatcher() {
		ContentTextWatcher inputWatcher = new ContentTextWatcher(this);
		mContentInput.setDeleteEnabled(false);
		mContentInput.addTextChangedListener(inputWatcher);
	}

	@Override
	public void addViewIntoContent() {
		addView(R.layout.activity_content);
		initData();
		initInputWatcher();
	}

	public void backDialog() {
		// Asks for confirmation when the user typed into an empty start, cleared a non-empty
		// start, or changed the text. inputText may already have been cut to numMax. The message
		// is content_back followed by the title, or a default label when the title is empty; with
		// no change the page just closes.
		if ((inputText == null && !TextUtils.isEmpty(mContentInput.getText()
				.toString()))
				|| (!TextUtils.isEmpty(inputText) && TextUtils.isEmpty(mContentInput
						.getText().toString()))
				|| (inputText != null && !inputText.equals(mContentInput
						.getText().toString()))) {
			String content = ResourceUtil
					.getString(R.string.content_back)
					+ (TextUtils.isEmpty(title) ? ResourceUtil
							.getString(R.string.new_bind_exchange_good_description)
							: title);

			final TipDialog dialog = new TipDialog(this, content, 0);
			dialog.setNegativeButton(R.string.cancel,
					new BackCancelListener(this, dialog));
			dialog.setPositiveButton(R.string.ok,
					new BackConfirmListener(this, dialog));
			dialog.show();
		} else {
			finish();
		}
	}

	@OnClick({ R.id.left_view, R.id.right_view })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			// With unwantedSave the page closes without hiding the keyboard or asking.
			if (unwantedSave) {
				finish();
			} else {
				DeviceInfo.hideSoftKeyboard(ContentActivity.this, getCurrentFocus()
						.getWindowToken());
				backDialog();
			}
			break;
		case R.id.right_view:
			DeviceInfo.hideSoftKeyboard(ContentActivity.this, getCurrentFocus()
					.getWindowToken());
			save();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows the same confirmation and skips super, so default handling does not
		// close the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && !unwantedSave) {
			backDialog();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	public void save() {
		// Empty or unchanged text only shows a toast. Otherwise the length is checked against
		// limitNum: with limitNum 5, "abc" (3) shows limitTip and "abcde" is returned.
		if (TextUtils.isEmpty(mContentInput.getText().toString())
				|| mContentInput.getText().toString().equals(inputText)) {
			ToastUtil.show(ContentActivity.this,
					ResUtil.getString(R.string.history_not_selected));
		} else {
			int currentNum = mContentInput.getText().toString().length();
			if (limitNum > -1 && currentNum < limitNum) {
				ToastUtil.show(ContentActivity.this, limitTip);
			} else {
				Intent intent = new Intent();
				intent.putExtra(CONTENT_INPUT, mContentInput.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
