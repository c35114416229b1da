/*
 * Screen listing the user's waiter organisations through a paging list, with an empty-state layout
 * and a back button.
 */
package com.mz.mall.main.mine;

import android.view.View;
import android.widget.LinearLayout;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

public class WaiterActivity extends BaseActivity {

	@ViewInject(R.id.vb)
	private PullToRefreshSwipeListView mListView;

	@ViewInject(R.id.vc)
	private LinearLayout mEmptyLayout;

	@Override
	public void addViewIntoContent() {
		setTitle(R.string.q9);
		// The list is built only after this layout is added.
		addView(R.layout.bl);
		registerNetworkReceiver();
	}

	private void registerNetworkReceiver() {
		WaiterListAdapter adapter = new WaiterListAdapter(this, mListView,
				ApiUrls.WAITER_LIST_URL, null);
		// When the adapter reports no data, the list is hidden and the empty layout is shown
		// instead.
		adapter.setEmptyListener(new WaiterListAdapter.EmptyListener() {
			@Override
			public void onEmpty() {
				mListView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
			}
		});
		mListView.setAdapter(adapter);
	}

	@OnClick({ R.id.w0 })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.w0:
			// The button with id w0 only closes this screen.
			finish();
			break;
		}
	}

}
