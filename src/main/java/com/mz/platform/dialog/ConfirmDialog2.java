package com.mz.platform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.mall.R;

/**
 * 居中的确认对话框: a message with an optional title or icon and up to two buttons, a list of
 * options, or a caller's own content view.
 */
public class ConfirmDialog2 extends Dialog implements AdapterView.OnItemClickListener {

	public interface ButtonListener {
		void onClick();
	}

	public interface OnOptionSelectedListener {
		void onOptionSelected(int position, String content);
	}

	private TextView titleView;
	private ImageView iconView;
	private TextView messageView;
	private View buttonBar;
	private Button negativeButton;
	private Button positiveButton;

	private String[] options;
	private OnOptionSelectedListener optionSelectedListener;

	/**
	 * res is a title string, an icon drawable or a dialog style, told apart by its resource type;
	 * 0 or -1 means none.
	 */
	public ConfirmDialog2(Context context, String message, int res) {
		super(context, isStyle(context, res) ? res : R.style.j);
		init();
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
		if (res > 0) {
			String type = context.getResources().getResourceTypeName(res);
			if ("string".equals(type)) {
				setTitleText(context.getString(res));
			} else if ("drawable".equals(type) || "mipmap".equals(type)) {
				iconView.setImageResource(res);
				iconView.setVisibility(View.VISIBLE);
			}
		}
	}

	public ConfirmDialog2(Context context, int messageRes, int res) {
		this(context, context.getString(messageRes), res);
	}

	public ConfirmDialog2(Context context, int messageRes, String title) {
		this(context, context.getString(messageRes), 0);
		setTitleText(title);
	}

	/**
	 * The view is the whole dialog; it brings its own buttons.
	 */
	public ConfirmDialog2(Context context, View content) {
		super(context, R.style.j);
		setContentView(content);
	}

	/**
	 * A list of the strings of arrayRes, with icons when given; picking one tells the
	 * OnOptionSelectedListener. requestCode only tells the caller's dialogs apart.
	 */
	public ConfirmDialog2(Context context, int titleRes, int arrayRes, int[] icons, int requestCode) {
		super(context, R.style.j);
		init();
		if (titleRes > 0) {
			setTitleText(context.getString(titleRes));
		}
		options = context.getResources().getStringArray(arrayRes);
		ListView optionList = (ListView) findViewById(R.id.dialog_options);
		boolean withIcons = icons != null && icons.length > 0;
		optionList.setAdapter(new ItemListAdapter(context, this, options, icons, withIcons));
		optionList.setOnItemClickListener(this);
		optionList.setVisibility(View.VISIBLE);
	}

	private static boolean isStyle(Context context, int res) {
		if (res <= 0) {
			return false;
		}
		try {
			return "style".equals(context.getResources().getResourceTypeName(res));
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}

	private void init() {
		setContentView(R.layout.dialog_confirm2);
		setCanceledOnTouchOutside(true);
		titleView = (TextView) findViewById(R.id.dialog_title);
		iconView = (ImageView) findViewById(R.id.dialog_icon);
		messageView = (TextView) findViewById(R.id.dialog_message);
		buttonBar = findViewById(R.id.dialog_buttons);
		negativeButton = (Button) findViewById(R.id.dialog_negative);
		positiveButton = (Button) findViewById(R.id.dialog_positive);
	}

	private void setTitleText(String title) {
		titleView.setText(title);
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setPositiveButton(int textRes, ButtonListener listener) {
		bindButton(positiveButton, textRes, listener);
	}

	public void setNegativeButton(int textRes, ButtonListener listener) {
		bindButton(negativeButton, textRes, listener);
	}

	/**
	 * A button calls its listener, then closes the dialog.
	 */
	private void bindButton(Button button, int textRes, final ButtonListener listener) {
		button.setText(textRes);
		button.setVisibility(View.VISIBLE);
		buttonBar.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick();
				}
				dismiss();
			}
		});
	}

	/**
	 * false keeps the dialog open on back and on touches outside it.
	 */
	public void setDismissible(boolean dismissible) {
		setCancelable(dismissible);
		setCanceledOnTouchOutside(dismissible);
	}

	public void setContentGravity(int gravity) {
		messageView.setGravity(gravity);
	}

	public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
		this.optionSelectedListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (optionSelectedListener != null) {
			optionSelectedListener.onOptionSelected(position, options[position]);
		}
		dismiss();
	}
}
