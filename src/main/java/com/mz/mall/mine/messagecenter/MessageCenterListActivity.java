package com.mz.mall.mine.messagecenter;

import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

/**
 * Shows the messages behind one row. The TYPE extra is the row's type, from 1 to 11.
 */
public class MessageCenterListActivity extends BaseActivity {
	public static final String TYPE = "TYPE";

	@ViewInject(R.id.jr)
	private PullToRefreshSwipeListView mListView;

	private MessageListAdapter adapter;
	private int type;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.ah);
		initList();
	}

	private void initList() {
		String url = "";
		// A missing or unknown TYPE leaves the url empty, the title 0 and the Type param 0.
		type = getIntent().getIntExtra(TYPE, 0);
		RequestParams params = new RequestParams();
		int titleResId = 0;
		int typeId = 0;
		switch (type) {
		case 1:
			// Type 1 sends Type 0, because typeId is not set in this case.
			url = ApiUrls.MSG_LIST_101;
			titleResId = R.string.vb;
			break;
		case 2:
			// Rows 2, 5 and 6 share this endpoint, and only the Type param tells them apart.
			url = ApiUrls.MSG_LIST_BY_TYPE;
			titleResId = R.string.vc;
			typeId = 111;
			break;
		case 3:
			url = ApiUrls.MSG_LIST_311;
			titleResId = R.string.vd;
			typeId = 311;
			break;
		case 4:
			url = ApiUrls.MSG_LIST_131;
			titleResId = R.string.ve;
			typeId = 131;
			break;
		case 5:
			url = ApiUrls.MSG_LIST_BY_TYPE;
			titleResId = R.string.vf;
			typeId = 211;
			break;
		case 6:
			url = ApiUrls.MSG_LIST_BY_TYPE;
			titleResId = R.string.vg;
			typeId = 213;
			break;
		case 7:
			url = ApiUrls.MSG_LIST_222;
			titleResId = R.string.vh;
			typeId = 222;
			break;
		case 8:
			url = ApiUrls.MSG_LIST_241;
			titleResId = R.string.ve;
			typeId = 241;
			break;
		case 9:
			url = ApiUrls.MSG_LIST_301;
			titleResId = R.string.vk;
			typeId = 301;
			break;
		case 10:
			url = ApiUrls.MSG_LIST_251;
			titleResId = R.string.vi;
			typeId = 251;
			break;
		case 11:
			url = ApiUrls.MSG_LIST_261;
			titleResId = R.string.vj;
			typeId = 261;
			break;
		}
		setTitle(titleResId);
		params.put("Type", typeId);
		adapter = new MessageListAdapter(this, mListView, url, params, type);
		adapter.setEmptyTitleResId(R.string.v8);
		adapter.setEmptyImageResId(R.drawable.h_);
		adapter.setEmptyTextResId(-1);
		mListView.setAdapter(adapter);
	}
	
	@OnClick({R.id.w0})
	private void onClick(View view){
		switch(view.getId()){
		case R.id.w0:
			finish();
			break;
		}
	}

}
