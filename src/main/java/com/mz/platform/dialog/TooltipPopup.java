/*
 * Shows a text tooltip just above an anchor view. Its position is computed once, in the
 * constructor, from the anchor's size and the measured width of the text. An offset of 0 means
 * "compute it", so an explicit zero offset can't be requested. Any focus change on the anchor
 * closes the tooltip.
 */
package com.mz.platform.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.ResUtil;

public class TooltipPopup extends PopupWindow {

	private Context context;

	private View anchorView;

	private String text;

	private int xOffset;
	private int yOffset;

	public TooltipPopup(Context context, View anchorView, String text) {
		this(context, anchorView, text, 0, 0);
	}

	public TooltipPopup(Context context, View anchorView, String text,
			int xOffset, int yOffset) {
		this.context = context;
		this.anchorView = anchorView;
		this.text = text;
		setupPopup(xOffset, yOffset);
	}

	private void setupPopup(int xOffset, int yOffset) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.et, null);
		TextView textView = (TextView) contentView
				.findViewById(R.id.a7e);
		textView.setText(text);

		anchorView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				dismiss();
			}
		});

		// 通过计算文本的宽度来设置弹出框的位置
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The width is measured with the nf dimension as text size, not with the paint of the
		// inflated TextView.
		paint.setTextSize(ResUtil.getDimension(R.dimen.nf));

		int destWidth = anchorView.getWidth();
		int destHeight = anchorView.getHeight();
		// A view that has not been laid out yet reports 0 x 0, so it is measured without limits to
		// get its natural size.
		if (destWidth == 0 && destHeight == 0) {
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			anchorView.measure(w, h);
			destWidth = anchorView.getMeasuredWidth();
			destHeight = anchorView.getMeasuredHeight();
		}
		float width = paint.measureText(text);

		this.setBackgroundDrawable(new BitmapDrawable());

		this.setContentView(contentView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setOutsideTouchable(true);
		// Not focusable, so the anchor keeps focus and keyboard input while the tip is shown.
		this.setFocusable(false);
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		if (xOffset == 0) {
			// This right-aligns the tip with the anchor. Example: an anchor 400 px wide and text
			// 150 px wide give 250, then 240 after the 10 px gap.
			xOffset = (int) (destWidth - width);

			if (xOffset > destWidth) {
				xOffset = 0;
			} else {
				// 顺便给提示信息右侧预留点间隙
				xOffset -= 10;
			}

		}

		if (yOffset == 0) {
			// Moves the drop-down up by the anchor height plus 35 dp, which places it above the
			// anchor. Example: a height of 120 and 35 dp = 70 px give -190.
			int margin = ResUtil.dpToPx(35);
			yOffset = -(destHeight + margin);
		}

		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public void show() {
		this.showAsDropDown(anchorView, xOffset, yOffset);
	}

	public void hide() {
		this.dismiss();
	}
}
