/*
 * Builds a dimmed dialog anchored to the bottom, made from a fixed layout, and places a caller
 * view in its content area next to a message and two buttons. The dialog is created in the
 * constructor. setMessage and the listener setters act on it afterwards, and show wires up the
 * buttons each time it is called. Cancel always dismisses before its listener runs; confirm does
 * so while autoDismiss is true.
 */
package com.mz.platform.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mz.mall.R;

/**
 *主题为可变内容的确认对话框
 */
public class ConfirmDialog {

	/**
	 * 消失回调
	 */
	public interface DismissCallback {
		void onDismissed();
	}

	private Dialog dialog;
	private Button confirmButton;
	private Button cancelButton;

	private View contentView;

	private String message;

	private OnClickListener confirmListener;
	private OnClickListener cancelListener;

	/**
	 * While true, a confirm click closes the dialog before confirmListener runs.
	 */
	private boolean autoDismiss = true;

	private DismissCallback dismissCallback;

	public ConfirmDialog(View contentView) {
		this.contentView = contentView;
		this.createDialog();
	}

	public void setMessage(int messageId) {
		// A Context from the content view is needed here. The text is written straight to the view
		// inside the dialog that was already built.
		if (this.contentView != null) {
			message = this.contentView.getContext().getString(messageId);
			TextView messageTextView = (TextView) dialog.getWindow()
					.findViewById(R.id.wa);
			messageTextView.setText(message);
		}
	}

	public void setConfirmListener(OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void setCancelListener(OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	private void createDialog() {
		dialog = new Dialog(this.contentView.getContext(),
				R.style.j);

		dialog.setCanceledOnTouchOutside(true);

		dialog.setContentView(R.layout.bq);

		Window window = dialog.getWindow();

		window.setWindowAnimations(R.style.k);

		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.dimAmount = 0.5f;

		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		window.setAttributes(windowParams);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);

		FrameLayout contentContainer = (FrameLayout) window
				.findViewById(R.id.wc);
		contentContainer.addView(contentView);

		TextView messageTextView = (TextView) window.findViewById(R.id.wa);
		// message is still null here, so the message view starts empty until setMessage is called.
		messageTextView.setText(message);

		cancelButton = (Button) window.findViewById(R.id.w_);
		confirmButton = (Button) window.findViewById(R.id.wb);

		// A cancel from the back key or an outside touch is followed by a dismiss, so in that case
		// dismissCallback, when set, runs from both listeners.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dismissCallback != null) {
					dismissCallback.onDismissed();
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dismissCallback != null) {
					dismissCallback.onDismissed();
				}
			}
		});
	}

	public void show() {
		// The listeners are read at click time, so they may be set before or after show. Calling
		// show again replaces these handlers.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autoDismiss) {
					dismiss();
				}
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
