/*
 * Guide page with a fixed layout and title; only the left title button does anything, closing the
 * page, and the other two bound ids fall to the default branch.
 */
package com.mz.platform.common.activity;

import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.view.OnClick;

/**
 * 无网络时的引导页面
 */
public class NoNetworkGuideActivity extends BaseActivity {

	@Override
	public void addViewIntoContent() {
		addView(R.layout.b1);
		setTitle(R.string.cd);
	}

	@OnClick({ R.id.w0, 2131296608, 2131296609 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		default:
			break;
		}
	}

}
