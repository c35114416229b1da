/*
 * Shows merchant search results for a keyword passed in the intent under KEY_SEARCH_WORD.
 * addViewIntoContent inflates the page and, only for a non-empty keyword, calls
 * registerNetworkReceiver. That method fills the header and starts sendSearchReq against
 * ApiUrls.merchantSearchUrl. updateHeadVisibility toggles the no-result tip and the result header,
 * and its two forms share resultCount.
 */
package com.mz.mall.main.search;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

/** 商户搜索结果页 */

public class MerchantSearchResultActivity extends BaseActivity {

	/** 携带搜索关键字的键 */
	public static final String KEY_SEARCH_WORD = "keySearchWord";
	@ViewInject(R.id.a6r)
	private View mNoResultTip;
	@ViewInject(R.id.a6t)
	private TextView mSearchKey;
	@ViewInject(R.id.a6u)
	private TextView mSearchResultNum;
	@ViewInject(R.id.ex)
	private PullToRefreshSwipeListView mListView;
	@ViewInject(R.id.a6s)
	private LinearLayout mSearchResultListDataItem;

	private String keyword;
	private MerchantSearchAdapter adapter;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.em);
		setTitle(R.string.ec);
		Intent intent = getIntent();
		if (intent != null) {
			keyword = intent.getStringExtra(KEY_SEARCH_WORD);
		}
		// With no keyword nothing is requested, and the header texts stay as the layout set them.
		if (!TextUtils.isEmpty(keyword)) {
			registerNetworkReceiver();
		}
	}

	private void registerNetworkReceiver() {
		mSearchKey.setText(ResUtil.getString(R.string.kd)
				+ keyword);
		// The count label starts at 0; sendSearchReq hands mSearchResultNum to the adapter.
		mSearchResultNum.setText("0"
				+ ResUtil.getString(R.string.ke));
		sendSearchReq();
	}

	private int resultCount = 0;

	public void updateHeadVisibility(int lastItemVisibleFlag, int count,
			int pageIndex) {
		// With flag 0, count 5 on page 0 hides the data header, shows the tip, then hides the tip
		// again. Count 0 hides the tip and, through the no-argument form, the data header.
		resultCount = count;
		if (count == 0) {
			mNoResultTip.setVisibility(View.GONE);
		} else {
			mSearchResultListDataItem.setVisibility(View.GONE);
			mNoResultTip.setVisibility(View.VISIBLE);
		}
		if (lastItemVisibleFlag == 0) {
			if (count == 0) {
				mNoResultTip.setVisibility(View.GONE);
			} else {
				if (pageIndex == 0) {
					mNoResultTip.setVisibility(View.GONE);
				}
			}
			updateHeadVisibility();
		}
	}

	public void updateHeadVisibility() {
		if (resultCount == 0) {
			mSearchResultListDataItem.setVisibility(View.GONE);
		}
	}

	public void sendSearchReq() {
		RequestParams params = new RequestParams();
		params.put("Keyword", keyword);
		params.put("SearchRelatedType", 0);
		// The first search creates the adapter; later calls reload the same adapter through
		// loadUrl instead of building another.
		if (adapter == null) {
			adapter = new MerchantSearchAdapter(this, mListView,
					ApiUrls.merchantSearchUrl, params,mSearchResultNum);
		} else {
			adapter.loadUrl(ApiUrls.merchantSearchUrl, params);
		}
		mListView.setAdapter(adapter);
		// A new empty view is inflated and set on every call.
		View emtpyView = View.inflate(this, R.layout.ek,
				null);
		adapter.setEmptyView(emtpyView);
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
