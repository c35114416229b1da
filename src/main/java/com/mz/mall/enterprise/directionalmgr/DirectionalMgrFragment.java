/*
 * Lists products of one status, with a search box that filters them by name. The activity calls
 * setType and setContent before the fragment is shown. initData wires the search box, then creates
 * a CommodityListAdapter from Status and Name parameters. Each text change or search action
 * rebuilds the parameters with buildParams and asks the adapter to reload.
 */
package com.mz.mall.enterprise.directionalmgr;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.enterprise.productmgr.CommodityListAdapter;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.EditTextDel;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

public class DirectionalMgrFragment extends BaseFragment {
	/**
	 * Set through setType before initData runs; it stays 0 if never set.
	 */
	private int type; // 1 在售，3 待售，4 未售
	
	private String keyword = "";

	@ViewInject(R.id.y0)
	private EditTextDel mSearchEditText;
	@ViewInject(R.id.y1)
	private PullToRefreshSwipeListView mListView;
	private CommodityListAdapter listLoader;

	/**
	 * The Integer argument is unboxed, so passing null throws.
	 */
	public void setType(Integer type){
		this.type = type;
	}
	
	public void setContent(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public View getContainerView() {
		View view = View.inflate(getActivity(), R.layout.c9, null);
		// Binds the annotated fields to the inflated view before initData uses them.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData() {
		// The watcher exists before listLoader, hence the null check in afterTextChanged.
		bindSearchBox();

		RequestParams params = new RequestParams();
		params.put("Status", type);
		params.put("Name", keyword);
		listLoader = new CommodityListAdapter(context, mListView, ApiUrls.PRODUCT_LIST, params, type, true);
		mListView.setAdapter(listLoader);
	}

	private void bindSearchBox() {
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Every edit reloads the list with the trimmed text, including one that empties
				// the box.
				keyword = s.toString().trim();
				if(listLoader != null) {
					listLoader.loadWithParams(buildParams());
				}
			}
		});

		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyword = v.getText().toString().trim();
					// An empty search shows a toast and consumes the action without reloading.
					if(TextUtils.isEmpty(keyword)) {
						ToastUtil.show(context, R.string.wo);
						return true;
					}
					
					listLoader.loadWithParams(buildParams());
				}
				// Returning false after a search lets the editor's default handling still run.
				return false;
			}
		});
	}

	/**
	 * Builds fresh parameters on each call instead of changing the ones given to the adapter.
	 */
	private RequestParams buildParams() {
		RequestParams params = new RequestParams();
		params.put("Status", type);
		params.put("Name", keyword);
		return params;
	}

	

}
