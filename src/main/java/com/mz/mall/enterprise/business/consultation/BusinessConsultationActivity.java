/*
 * Hosts the consultation list. init injects the views and builds a BusinessConsultListAdapter that
 * requests the consult-list endpoint ten rows at a time, then sets up the empty-state image and
 * title. The back control returns RESULT_OK with a looked_consult_num extra of 0 before finishing.
 */
package com.mz.mall.enterprise.business.consultation;

import android.content.Intent;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseListActivity;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewUtils;

public class BusinessConsultationActivity extends BaseListActivity implements View.OnClickListener,DataEmptyListener {
	
	private BusinessConsultListAdapter listAdapter;
	private View emptyView;
	
	@Override
	protected int getListLayout() {
		return R.layout.base_swipe_list_activity;
	}

	@Override
	public void init() {
		ViewUtils.inject(this);
		initList();
	}
	
	private void initList()  
	{
		mListView.initListView();
		setTitle(R.string.hv);
		
		RequestParams params = new RequestParams();
		// Each request asks for ten rows.
		params.put("pageSize", 10);
		
		// Passing this activity as context lets the adapter call it back through DataEmptyListener
		// and use it as a BaseActivity for progress dialogs.
		listAdapter = new BusinessConsultListAdapter(this, mListView, ApiUrls.BUSINESS_CONSULT_LIST, params);
		mListView.setAdapter(listAdapter);
		
		// Must run after listAdapter is assigned, because it configures that adapter's empty
		// state.
		setNormalEmptyView();
		
	}
	
	public void setNormalEmptyView() {
		if (emptyView != null) {
			mListView.removeStateView(emptyView);
		}
		
		listAdapter.setEmptyImageResId(R.drawable.k0);
		listAdapter.setEmptyTitleResId(R.string.wq);
		listAdapter.setEmptyTextResId(-1);
		listAdapter.setEmptyView(null);
	}
	
	@Override
	@OnClick({R.id.w0})
	public void onClick(View v){
        switch (v.getId()) {
        case R.id.w0:
        	// The result always reports zero, whatever rows were opened on this screen.
        	setResult(RESULT_OK, new Intent().putExtra("looked_consult_num", 0 ));
        	finish();
            break;
        }
	}

	@Override
	public void onDataEmpty(boolean isEmpty) {
	}



}
