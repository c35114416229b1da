/*
 * Vertical letter index drawn as evenly spaced rows. Touching or dragging turns the Y position
 * into a row and reports that letter only when the row changes; lifting the finger clears the
 * selection. setLetters must supply a non-empty list before the view draws or receives touches,
 * since both divide by its size and index into it.
 */
package com.mz.platform.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.util.ResUtil;

import java.util.ArrayList;

/**
 * 侧边栏快速定位
 */
public class QuickLocationRightTool extends View {

	private OnLetterSelectedListener listener;
	private ArrayList<String> letters = null;
	/**
	 * -1 means nothing is selected, so the first touch after a release always reports.
	 */
	private int selectedIndex = -1;
	private Paint paint = new Paint();

	public QuickLocationRightTool(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public QuickLocationRightTool(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint.setColor(0xff057afb);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		paint.setTextSize(ResUtil.getDimension(R.dimen.px24));
	}

	/**
	 * 触摸作用下选择触点
	 */
	private void selectIndex(int index) {
		// Rows outside the list, which come from touches above or below the view, are ignored, as
		// is every touch while no listener is set.
		if (selectedIndex != index && listener != null && index >= 0
				&& index < letters.size()) {
			listener.onLetterSelected(letters.get(index));
			selectedIndex = index;
			invalidate();
		}
	}

	public void setListener(OnLetterSelectedListener listener) {
		this.listener = listener;
	}

	public void setLetters(ArrayList<String> letters) {
		this.letters = letters;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// 点击Y坐标对应的索引
		int index = (int) (event.getY() / getHeight() * letters.size());
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			selectIndex(index);
			break;
		case MotionEvent.ACTION_UP:
			selectedIndex = -1;
			invalidate();
			break;
		}
		// Consumes every event, so touches never reach views behind the index.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer row height. Each letter's baseline sits at the bottom of its row: 900 / 30
		// letters gives rows of 30, so letter i is drawn at 30 * (i + 1).
		int item_Height = height / letters.size();
		for (int i = 0; i < letters.size(); i++) {
			// Centres each letter horizontally using its measured width.
			float xPos = (width - paint.measureText(letters.get(i))) / 2;
			float yPos = item_Height * (i + 1);
			canvas.drawText(letters.get(i), xPos, yPos, paint);
		}
	}
}
