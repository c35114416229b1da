/*
 * Builds a translucent message view from a layout, each instance inflating its own copy. It sets
 * the message text and a click handler only when they are given, and callers read the result
 * through getView.
 */
package com.mz.platform.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;

/**
 * 提示视图
 */
public class ToastView {
    private View view;

    public ToastView(Context context) {
        this(context, "");
    }

    public ToastView(Context context, String msg) {
        this(context, msg, null);
    }

    public ToastView(Context context, String msg, View.OnClickListener listener) {
        view = LayoutInflater.from(context).inflate(R.layout.e1, null);
        // Alpha 230 of 255 leaves the background slightly see-through. The layout's root must have
        // a background drawable.
        view.getBackground().setAlpha(230);
        // An empty or null msg keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(msg)) {
            ((TextView) view.findViewById(R.id.a5a)).setText(msg);
        }
        if (listener != null) {
            view.setOnClickListener(listener);
        }
    }

    public View getView() {
        return view;
    }
}
