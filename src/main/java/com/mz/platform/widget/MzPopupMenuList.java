/*
 * A list view whose width always fits its widest row plus its horizontal padding, whatever width
 * the parent offers.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MzPopupMenuList extends ListView {

    public MzPopupMenuList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MzPopupMenuList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forcing EXACTLY overrides the parent's width limit; the height spec passes through
        // unchanged.
        int widthSpec = MeasureSpec.makeMeasureSpec(getContentWidth()+ getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec,
                heightMeasureSpec);
    }

    /**
     * Measures each adapter row with unspecified specs, reusing the previous row view as the
     * convert view, and returns the largest width. An empty adapter gives 0. An adapter must be
     * set before measuring.
     */
    public int getContentWidth() {

        // 要使其获得子View宽度，必须先调用他的测试方法。
        View itemView = null;
        int width = 0;
        for (int i = 0; i < getAdapter().getCount(); i++) {
            itemView = getAdapter().getView(i, itemView, this);
            itemView.measure(0, 0);
            if (itemView.getMeasuredWidth() > width) {
                width = itemView.getMeasuredWidth()  ;
            }
        }
        return width;

    }

}
