/*
 * Shows a caller-supplied view as a panel anchored to the bottom of a full-screen, dimmed dialog.
 * The constructors store the view and the layout numbers, then build the dialog at once, so
 * everything the container uses must be set before initDialog runs. A full-screen FrameLayout
 * backdrop holds the content. Tapping the backdrop dismisses the dialog unless
 * setCancelable(false) has been called.
 */
package com.mz.platform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mz.mall.R;
import com.mz.platform.util.ResUtil;

public class BottomPopupDialog {

	private Context context;
	private View contentView;
	private Dialog dialog;

	private int topMargin;

	private int bottomOffset;

	private int height;

	/**
	 * Checked on each backdrop click, so it can be changed after construction.
	 */
	private boolean cancelable = true;

	public BottomPopupDialog(View contentView, int topMargin, int bottomOffset) {
		this.contentView = contentView;
		context = contentView.getContext();
		this.topMargin = topMargin;
		this.bottomOffset = bottomOffset;
		initDialog();
	}

	public BottomPopupDialog(View contentView, int topMargin, int bottomOffset,
			int height) {
		this.contentView = contentView;
		context = contentView.getContext();
		this.topMargin = topMargin;
		this.bottomOffset = bottomOffset;
		this.height = height;
		initDialog();
	}

	public void setOnDismissListener(
			android.content.DialogInterface.OnDismissListener listener) {
		// A null listener is ignored, which leaves any earlier listener in place.
		if (listener != null) {
			dialog.setOnDismissListener(listener);
		}
	}

	private void initDialog() {
		dialog = new Dialog(contentView.getContext(),
				R.style.j);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(buildContainer());

		Window window = dialog.getWindow();

		window.setWindowAnimations(R.style.k);

		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.dimAmount = 0.5f;
		// The window fills the screen so that the backdrop container covers all of it and receives
		// taps outside the content.
		windowParams.width = LayoutParams.MATCH_PARENT;
		windowParams.height = LayoutParams.MATCH_PARENT;

		window.setAttributes(windowParams);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setGravity(Gravity.BOTTOM);
	}

	private View buildContainer() {
		FrameLayout container = new FrameLayout(context);
		container.setBackgroundColor(context.getResources().getColor(
				R.color.ax));

		FrameLayout content = new FrameLayout(context);
		// Zero, the value left by the three-argument constructor, means the content wraps its own
		// height.
		if (height == 0) {
			height = LayoutParams.WRAP_CONTENT;
		}
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);

		// A positive bottomOffset overrides topMargin. With a 1920 px screen and an offset of 600,
		// topMargin becomes 1320.
		if (bottomOffset > 0) {
			topMargin = ResUtil.getScreenHeight() - bottomOffset;
		}
		contentParams.topMargin = topMargin;
		contentParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		content.setLayoutParams(contentParams);

		content.addView(contentView);
		container.addView(content);
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelable)
					dialog.dismiss();
			}
		});

		return container;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
