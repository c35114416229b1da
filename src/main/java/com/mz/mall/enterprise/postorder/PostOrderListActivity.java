/*
 * Shows the post orders for one status code, which is passed in the intent. initStatusBar reads
 * the extras, picks the endpoint from where_from, builds the Status and OrgCode parameters and
 * sets up the adapter. An ACTION_CHANGE_STATUS broadcast switches the status and title in place
 * and reloads. The receiver is registered in addViewIntoContent and removed in onDestroy.
 */
package com.mz.mall.enterprise.postorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

public class PostOrderListActivity extends BaseActivity {
	public static final String STATUS = "STATUS";
	public static final String TITLE = "TITLE";
	public static final String ACTION_CHANGE_STATUS = "ACTION_CHANGE_STATUS";
	public static final String BROADCAST_TIME = "BROADCAST_TIME";
	/**
	 * Static, so all open list screens share it. Only the first instance to handle a broadcast
	 * with a newer BROADCAST_TIME reloads; the others see a time that is no longer newer and skip
	 * it. A broadcast with no time gives -1, which is never newer.
	 */
	private static long lastBroadcastTime = 0;
	@ViewInject(R.id.yn)
	private PullToRefreshSwipeListView mListView;
	
	private PostOrderAdapter adapter;
	private int status;
	private int whereFrom; //来源，默认 1
	private long orgCode; 
	private int title;
	@Override
	public void addViewIntoContent() {
		addView(R.layout.cg);
		registerStatusReceiver();
		initStatusBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(statusReceiver);
	}

	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_CHANGE_STATUS)) {
				long curBroadcastTime = intent.getLongExtra(BROADCAST_TIME, -1);
				if(curBroadcastTime > lastBroadcastTime){
					lastBroadcastTime = curBroadcastTime;
					title = intent.getIntExtra(TITLE, 0);
					setTitle(title);
					status = intent.getIntExtra(STATUS, 0);
					adapter.setStatus(status);
					RequestParams params = new RequestParams();
					// A status of zero or below sends no Status filter, so the list is unfiltered.
					if (status > 0) {
						params.put("Status", status);
					}
					//来源为 2 时请求参数增加 OrgCode
					if(whereFrom == 2 && orgCode > 0){
						params.put("OrgCode", orgCode);
					}
					adapter.loadWithParams(params);
				}
			}
		}
	};

	private void initStatusBar() {
		Intent i = getIntent();
		if(i!=null){
			title = i.getIntExtra(TITLE, -1);
			if (title > 0) {
				setTitle(title);
			}
			// The sender may store ORG_CODE as a long or an int. A long read of an int extra
			// yields the default -1, so the int read is tried next.
			orgCode = i.getLongExtra("ORG_CODE", -1);
			if(orgCode == -1){
				orgCode = i.getIntExtra("ORG_CODE", -1);
			}
			status = i.getIntExtra(STATUS,-1);
			// A where_from of 1 or 2 selects an endpoint; any other value leaves apiUrl null.
			whereFrom = i.getIntExtra("where_from",1);
			String apiUrl = null;
			switch (whereFrom) {
			case 1:
				apiUrl = ApiUrls.POST_ORDER_LIST_URL;
				break;
			case 2:
				apiUrl = ApiUrls.ORG_POST_ORDER_LIST_URL;
				break;
			}
		
			RequestParams params = new RequestParams();
			if (status > 0) {
				params.put("Status", status);
			}
			//来源为 2 时请求参数增加 OrgCode
			if(whereFrom == 2 && orgCode > 0){
				params.put("OrgCode", orgCode);
			}
			
			adapter = new PostOrderAdapter(this, mListView, apiUrl, params, status,whereFrom);
			adapter.setEmptyTextResId(R.string.om);
			adapter.setEmptyImageResId(R.drawable.k0);
			adapter.setEmptyBackgroundColor(-1);
			mListView.setAdapter(adapter);
		}
	}

	@OnClick({ R.id.w0 })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		}
	}

	/**
	 * Registered in addViewIntoContent and paired with unregisterReceiver in onDestroy.
	 */
	private void registerStatusReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CHANGE_STATUS);
		registerReceiver(statusReceiver, filter);
	}
}
