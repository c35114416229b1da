/*
 * A dialog with style j. It inflates its layout in onCreate, which runs on the first show, and
 * then copies message into the text view if message is not empty. Touching outside never closes
 * it.
 */
package com.mz.platform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.mz.mall.R;

public class MessageDialog extends Dialog {
	private TextView messageView;
	private String message;

    public MessageDialog(Context context) {
		super(context, R.style.j) ;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex);

        messageView = (TextView) findViewById(R.id.a7m);
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
		}

		setCanceledOnTouchOutside(false);
    }


}
