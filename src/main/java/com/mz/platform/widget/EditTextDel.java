/*
 * Keeps a clear icon in the right compound drawable slot only while clearing is enabled, the field
 * has focus and it holds text. updateClearIcon recomputes this after every text change, focus
 * change and setClearEnabled call. A touch released over the icon's strip at the right edge
 * empties the text, and the text watcher then hides the icon.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a delete icon at its right end while it has focus and text; tapping
 * the icon clears the text.
 */
public class EditTextDel extends EditText {

	private Drawable clearIcon;
	private boolean clearEnabled = true;

	public EditTextDel(Context context) {
		super(context);
		init();
	}

	public EditTextDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// Sized from the text, e.g. 20 px text gives a 24 px square icon; setCompoundDrawables
		// draws only drawables whose bounds are set.
		int size = (int) (getTextSize() * 1.2f);
		clearIcon.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		// Sets the initial slot state before any text change has happened.
		updateClearIcon();
	}

	public void setClearEnabled(boolean enabled) {
		this.clearEnabled = enabled;
		updateClearIcon();
	}

	public void showErrorTip(String message) {
		requestFocus();
		setError(message);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	private void updateClearIcon() {
		if (clearIcon == null) {
			return;
		}
		boolean show = clearEnabled && isFocused() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = show ? clearIcon : null;
		// Replaces the slot only when its drawable actually changes, keeping the left, top and
		// bottom drawables as they are.
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit test checks x only: the icon-wide strip left of the right padding, at any
		// height. Events other than the release still reach EditText.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearIcon
				&& clearIcon != null
				&& event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
