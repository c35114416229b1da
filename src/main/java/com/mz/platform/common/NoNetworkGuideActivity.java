/*
 * Shows the no-network page with its title. The click handler is bound to three views, but only
 * the left view acts, by finishing; taps on the two no_network views reach the default branch and
 * do nothing.
 */
package com.mz.platform.common;

import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.view.OnClick;

/**
 * 无法连网时显示
 */
public class NoNetworkGuideActivity extends BaseActivity {

	@OnClick({ R.id.left_view, R.id.no_network_view_1, R.id.no_network_view_2 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void addViewIntoContent() {
		addView(R.layout.activity_no_network);
		setTitle(R.string.no_network_title);
	}
}
