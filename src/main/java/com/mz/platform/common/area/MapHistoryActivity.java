/*
 * Lists map locations saved by HistoryLocationStore and lets the user toggle entries. On confirm
 * it returns the chosen AreaBeans as a list under "mapDataKey"; cancel finishes with no result.
 */
package com.mz.platform.common.area;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.OnItemClick;
import com.mz.platform.util.view.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapHistoryActivity extends BaseActivity {
	@ViewInject(R.id.jd)
	private ListView mListView;
	
	private AreaAddressAdapter historyAdapter;
	
	
	@Override
	public void addViewIntoContent() {
		this.addView(R.layout.ad);
		this.setTitle(R.string.c7);
		setRightTxt(R.string.bs);
		registerNetworkReceiver();
	}
	
	/**
	 * With no saved locations no adapter is set and historyAdapter stays null, which the confirm
	 * check allows for.
	 */
	private void registerNetworkReceiver(){
		List<AreaBean> list = HistoryLocationStore.loadLocations(this);
		if(list != null && list.size() > 0){
			historyAdapter = new AreaAddressAdapter(this, list);
			mListView.setAdapter(historyAdapter);
		}
	}
	
	@OnItemClick(R.id.jd)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		historyAdapter.toggleSelection(position);
	}

	@OnClick(value = { R.id.w5, R.id.w0 })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w5:
			// Confirm needs at least one selection; otherwise a long toast is shown and the screen
			// stays open. The result follows the selection map's key order.
			if (historyAdapter != null && historyAdapter.getSelected() != null
					&& historyAdapter.getSelected().size() != 0) {
				Map<String, AreaBean> map = historyAdapter.getSelected();
				Iterator<String> it = map.keySet().iterator();
				List<AreaBean> beans = new ArrayList<AreaBean>();
				while (it.hasNext()) {
					String key = it.next();
					AreaBean bean = map.get(key);
					beans.add(bean);
				}
				Intent intent = new Intent();
				intent.putExtra("mapDataKey", (Serializable)beans);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				ToastUtil.show(this, 0, R.string.c9, Toast.LENGTH_LONG);
			}
			break;
		case R.id.w0:
			finish();
			break;
		}
	}
}
