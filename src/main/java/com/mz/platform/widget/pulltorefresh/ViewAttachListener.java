/*
 * Single-method callback that is handed a View by whoever notifies it.
 */
package com.mz.platform.widget.pulltorefresh;

import android.view.View;

public interface ViewAttachListener {
    public void onViewAttached(View attachedView);
}
