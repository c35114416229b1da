/*
 * Lists company invitations through a CompanyInvitationAdapter that is bound to the invitation
 * list URL and a page size of 20. The list only supports pull-down refresh. agreeInvitation closes
 * the screen with RESULT_OK.
 */
package com.mz.mall.mine.personal;

import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.pulltorefresh.PullToRefreshBase;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

public class CompanyInvitationListActivity extends BaseActivity {
	@ViewInject(R.id.ex)
	public PullToRefreshSwipeListView mListView;

	private CompanyInvitationAdapter adapter;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.t);
		init();
	}

	public void init() {
		setTitle(R.string.b6);
		registerNetworkReceiver();
	}

	/**
	 * The adapter gets the list view, the URL and the parameters, so loading is done by the
	 * adapter, not by this activity.
	 */
	private void registerNetworkReceiver() {
		RequestParams params = new RequestParams();
		params.put("pageSize", 20);
		adapter = new CompanyInvitationAdapter(this, mListView, ApiUrls.COMPANY_INVITATION_LIST, params);
		mListView.setAdapter(adapter);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Passes -1 as the empty-state image id and b8 as the empty-state text.
		adapter.setEmptyImageResId(-1);
		adapter.setEmptyTextResId(R.string.b8);
	}

	@OnClick(R.id.w0)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Public so other code can close this screen with RESULT_OK after an invitation is accepted.
	 */
	public void agreeInvitation() {
		setResult(RESULT_OK);
		finish();
	}
}
