/*
 * Hosts one commodity list with a search box. Callers set status, source and org code through the
 * setters before initData runs, because initData reads them to build the first request params and
 * the CommodityListAdapter bound to the list view. Afterwards the search box rebuilds the params
 * with the current keyword and reloads the adapter, both on every text change and on the keyboard
 * search action. source picks the endpoint: 2 uses the organization list and adds OrgCode, and 1
 * uses the plain commodity list.
 */
package com.mz.mall.enterprise.productmgr;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.EditTextDel;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

public class CommodityMgrFragment extends BaseFragment{

	@ViewInject(R.id.y1)
	private PullToRefreshSwipeListView mListView;
	
	@ViewInject(R.id.y0)
	private EditTextDel mSearchEditText;
	
	private String keyword = "";
	
	private int status;
	private int source;
	private long orgCode;
	
	private CommodityListAdapter listAdapter;

	/**
	 * 商品状态
	 * @param type
	 */
	public void setType(Integer type) {
		this.status = type ;
	}

	/**
	 * 设置搜索关键字
	 * @param content
	 */
	public void setContent(String content) {
		this.keyword = content ;
	}

	public void setFrom(Integer from) {
		this.source = from;
	}

	public void setOrgCode(Long orgCode) {
		this.orgCode = orgCode;
	}

	@Override
	public View getContainerView() {
		View view = View.inflate(getActivity(), R.layout.c9, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData() {
		// Listeners are registered before the adapter exists, which is why the text watcher checks
		// listAdapter for null.
		bindSearchListeners();
		
		RequestParams params = new RequestParams();
		params.put("Status", status);
		params.put("Name", keyword);
		
		// Any source other than 1 or 2 leaves the url empty.
		String url = "";
		if(2 == source) {
			params.put("OrgCode", orgCode);
			url = ApiUrls.ORG_COMMODITY_LIST;
		} else if(1 == source) {
			url = ApiUrls.COMMODITY_LIST;
		}
		// Lists built here are never directional, and status doubles as the adapter's initial list
		// type.
		listAdapter = new CommodityListAdapter(mContext, mListView, url, params, status, false);
		
		mListView.setAdapter(listAdapter);
		
	}
	
	/**
	 * 注册搜索框事件
	 */
	private void bindSearchListeners() {
		// 搜索框文字监听
		mSearchEditText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Every edit reloads with the trimmed keyword, including clearing the box,
						// which sends an empty Name.
						keyword = s.toString().trim();
						
						if(listAdapter != null){
							listAdapter.loadWithParams(buildParams());
						}
					}
				});

		// 搜索框键盘事件
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// An empty keyword on search shows a toast and returns true to consume the
						// action; otherwise the list reloads and false is returned, leaving the
						// event to default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							keyword = v.getText().toString().trim();
							if(TextUtils.isEmpty(keyword)){
								ToastUtil.show(mContext, R.string.wo);
								return true;
							}
							
							listAdapter.loadWithParams(buildParams());
						}
						return false;
					}
				});
	}
	
	/**
	 * Mirrors the params from initData, so a reload keeps the same status and org filter and only
	 * swaps the keyword.
	 */
	private RequestParams buildParams(){
		RequestParams params = new RequestParams();
		params.put("Status", status);
		params.put("Name", keyword);
		if(2 == source) {
			params.put("OrgCode", orgCode);
		}
		return params;
	}
	
}
