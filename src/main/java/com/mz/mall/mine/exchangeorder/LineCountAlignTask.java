/*
 * Places a label next to a value text in a RelativeLayout. The background step does nothing, so
 * the task only delays reading the measured view's line count until onPostExecute on the main
 * thread, after the binding code that started it has returned. Two or more lines pin the target to
 * the parent's top-left; one line or zero centres it vertically.
 */
package com.mz.mall.mine.exchangeorder;

import android.os.AsyncTask;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 对行数进行对齐的异步核心类
 */
public class LineCountAlignTask extends AsyncTask<Void, Void, Void> {

    private TextView targetView;
    private TextView measuredView;

    public LineCountAlignTask(TextView targetView,
            TextView measuredView) {
        super();
        this.targetView = targetView;
        this.measuredView = measuredView;
    }

    protected void applyLayout(Void result) {
        super.onPostExecute(result);
        int newLineCount = measuredView.getLineCount();
        // Precondition: the target must sit in a RelativeLayout, or this cast throws.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
        if (newLineCount > 1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        else {
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        targetView.setLayoutParams(lp);
    }

    protected Void runInBackground(Void... params) {
        return null;
    }

    
    @Override
    protected Void doInBackground(Void... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        applyLayout(result);
    }

}
