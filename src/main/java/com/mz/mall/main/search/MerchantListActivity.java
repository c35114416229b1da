/*
 * Lists merchants in a paged list from ApiUrls.merchantListUrl, filtered by a merchant type read
 * from the launching intent. init sends that type as SearchType through a MerchantSearchAdapter.
 * Leaving by the back key or the R.id.w0 button sets RESULT_OK first, so the caller gets OK either
 * way.
 */
package com.mz.mall.main.search;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseListActivity;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;

public class MerchantListActivity extends BaseListActivity {

	/** 传入商户类型的键 */
	public static final String MERCHANT_TYPE_KEY = "merchant_type_key";
	public static final int MERCHANT_TYPE_SAME_CITY = 1;
	/**
	 * Stays MERCHANT_TYPE_SAME_CITY when there is no intent or the intent lacks the extra.
	 */
	private int merchantType = 1;
	private MerchantSearchAdapter adapter;

	@Override
	public void init() {
		Intent intent = getIntent();
		if (intent != null)
			merchantType = intent.getIntExtra(MERCHANT_TYPE_KEY,
					MERCHANT_TYPE_SAME_CITY);
		setTitle(R.string.vu);
		RequestParams params = new RequestParams();
		params.put("SearchType", merchantType);
		// No result-count view is passed here, unlike on the search result page.
		adapter = new MerchantSearchAdapter(this, mListView,
				ApiUrls.merchantListUrl, params, null);
		mListView.setAdapter(adapter);
	}

	@OnClick(R.id.w0)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}
}
