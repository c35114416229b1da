/*
 * Lets the user walk down a region tree, one parent id at a time from AreaDataLoader, and tick
 * regions at the level the requested area type needs: type 3 selects at depth 0, type 4 at depth 1
 * and type 5 at depth 2. The incoming list is split first: entries of the requested type move out
 * of areaList into areaMap, which is handed to the adapter, and entries of other types stay in
 * areaList. If local data for a level is missing, the whole area set is downloaded, parsed and
 * saved in the background, and then that level is reloaded. On confirm, the adapter's selection is
 * added back to areaList and returned; back pops one level or finishes.
 */
package com.mz.platform.common.area;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.OnItemClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.stickylistheaders.StickyListHeadersListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AreaSelectActivity extends BaseActivity {
	public static final String AREA_TYPE_KEY = "areaTypeKey";
	private List<AreaBean> areaList;
	/**
	 * Keyed by province, city or district id, depending on areaType. It stays null when
	 * onlyOneThrowType is set or no list was passed in.
	 */
	private Map<Integer, AreaBean> areaMap;
	
	/**
	 * -1 when the extra is missing. Only 3, 4 and 5 change regionLevel.
	 */
	private int areaType;
	
	// 区域的级别数
	private int regionLevel = 0;
	
	@ViewInject(R.id.b7)
	private StickyListHeadersListView mListView;
	
	private BaiduAreaAdapter adapter;
	
	/**
	 * When true, a tap replaces the selection instead of toggling it, and areaList is not split
	 * into areaMap.
	 */
	private boolean onlyOneThrowType = false;
	
	// Set once a download has been saved, so an empty result is shown instead of fetched again.
	private boolean areasFetched = false;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.e);
		onlyOneThrowType = getIntent().getBooleanExtra(
				AreaSettingActivity.ONLY_ONE_THROW_TYPE, false);
		init();
	}

	/**
	 * 初始化
	 * 
	 */
	public void init() {
		BaiduAreaBean bean = new BaiduAreaBean();
		bean.ParentId = 0;
		bean.RegionId = 0;
		Intent intent = getIntent();
		if (intent != null) {
			this.areaList = (List<AreaBean>) intent.getSerializableExtra(AreaSettingActivity.LIST_DATA_KEY);
			this.areaType = intent.getIntExtra(AREA_TYPE_KEY, -1);
			// regionLevel must be set before loadAreas, because both the fetch decision and the
			// confirm button compare regionLevel - 1 with the adapter depth.
			applyAreaType(this.areaType);
			if(areaList != null && !onlyOneThrowType)
			{
				this.areaMap = buildAreaMap(areaList);
			}
			loadAreas(0);
		}
	}
	
	/**
	 * Sets how many levels the user descends: a province gives 1, a city 2, a district 3. Any
	 * other type leaves regionLevel at 0.
	 */
	private void applyAreaType(int areaType) {
		switch(areaType){
		case 3:
			this.regionLevel = 1;
			break;
		case 4:
			this.regionLevel = 2;
			break;
		case 5:
			this.regionLevel = 3;
			break;
		}
	}
	
	/**
	 * Loops over a copy so that areaList can lose entries during the loop. Each entry of the
	 * requested type is keyed by the id for that level; for example, type 4 keys by CityId. A
	 * duplicate id keeps the later entry.
	 */
	private Map<Integer, AreaBean> buildAreaMap(List<AreaBean> areas) {
		Map<Integer, AreaBean> map = new HashMap<Integer, AreaBean>();
		List<AreaBean> list = new ArrayList<AreaBean>(areas);
		// 防止并发异常，这里要这样遍历删除
		for(int i = 0; i < list.size(); i++) {
			AreaBean area = list.get(i);
			if(area.PutRegionalType == this.areaType) {
				// Matching entries leave areaList, so they come back only if they are still
				// selected on confirm, when initStatusBar adds the adapter's selection back.
				this.areaList.remove(area);
				switch (this.areaType) {
					case 3:
						map.put(area.ProvinceId, area);
						break;
					case 4:
						map.put(area.CityId, area);
						break;
					case 5:
						map.put(area.DistrictId, area);
						break;
				}
			}
		}
		return map;
	}

	private void showAreaList(final List<BaiduAreaBean> list) {
		if(adapter != null){
			adapter.replaceAreas(list);
		} else {
			adapter = new BaiduAreaAdapter(this, list, areaMap, regionLevel, onlyOneThrowType);
			mListView.setAdapter(adapter);
		}
		
		// The confirm text appears only at the selectable depth. For example, regionLevel 2 (city)
		// shows it at depth 1.
		if((regionLevel -1 ) == adapter.getDepth()){
			setRightTxt(R.string.bs);
		} else {
			setRightTxt(0);
		}
		mListView.scrollTo(0, 0);
	}


	@OnItemClick(R.id.b7)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// At the selectable depth a tap changes the selection. Otherwise pushParent records the
		// tapped region before its children are loaded, so loadAreas sees the new depth.
		if((regionLevel - 1 ) == adapter.getDepth()){
			if(onlyOneThrowType){
				adapter.selectOnly(position);
			} else{
				adapter.toggleSelection(position);
			}
		} else {
			BaiduAreaBean area = (BaiduAreaBean) adapter.getItem(position);
			adapter.pushParent(area);
			loadAreas(area.RegionId);
		}
	}


	@OnClick({ R.id.w0 , R.id.w5 })
	private void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.w0:
			registerNetworkReceiver();
			break;
		case R.id.w5:
			initStatusBar();
			break;
			
		default:
			break;
		}
	}
	
	private void registerNetworkReceiver()
	{
		// Reloads the level above, using the parent id returned by popParent. At the top level it
		// finishes without setting a result.
		if(adapter != null && adapter.getDepth() > 0){
			loadAreas(adapter.popParent());
			return;
		} else {
			finish();
		}
	}

	private void initStatusBar()
	{
		// Appended to areaList, which still holds the entries of other types, so the result
		// carries both.
		Map<Integer,AreaBean> map = adapter.getSelected();
		for(int key : map.keySet()){
			AreaBean area = map.get(key);
			areaList.add(area);
		}
		Intent intent = new Intent();
		intent.putExtra(AreaSettingActivity.LIST_DATA_KEY, (Serializable) areaList);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void loadAreas(int parentId){
		
		List<BaiduAreaBean> dataList = getAreaList(parentId);
		// Before the first list is shown there is no adapter yet: that is the top level.
		int depth = adapter == null ? 0 : adapter.getDepth();
		
		// A download happens only before the first save, and only when there is no local data or
		// an empty level that should still have children. For example, with regionLevel 2, an
		// empty list at depth 1 triggers a fetch. Once areasFetched is set, an empty level is
		// shown instead of fetched again.
		if (!areasFetched && (dataList == null || (dataList.size() == 0 && (regionLevel - 1) >= depth)) ) {
			fetchRemoteAreas(parentId);
		}else {
			showAreaList(dataList != null ? dataList : new ArrayList<BaiduAreaBean>());
		}
		
		// Uses the depth after showAreaList may have created the adapter. While a fetch is pending
		// and no adapter exists, the top-level title is used.
		switch (adapter == null ? depth : adapter.getDepth()) {
		case 0:
			setTitle(R.string.ar);
			break;
		case 1:
			setTitle(R.string.as);
			break;
		case 2:
			setTitle(R.string.at);
			break;
		}
	}
	
	private List<BaiduAreaBean> getAreaList(int parentId) {
		return AreaDataLoader.loadChildAreas(this, parentId);
	}

	/**
	 * The request runs under a progress dialog. On success the data is parsed and saved off the
	 * main thread, then the same parent is reloaded. On error the dialog closes and a failed view
	 * is shown, and tapping it retries the same parent.
	 */
	private void fetchRemoteAreas(final int parentId){
		showProgressDialog(
				NetworkClient.getInstance(this).get(ApiUrls.AREA_DATA,
						new ApiHandler<JSONObject>(this) {
							@Override
							public void onSuccess(final JSONObject data) {
								new AsyncTask<Integer, String, Boolean>() {
									@Override
									protected Boolean doInBackground(
											Integer... count) {
										return saveParsedAreas(count);
									}

									@Override
									protected void onPostExecute(Boolean parsed) {
										onAreasSaved(parsed);
									}

									protected Boolean saveParsedAreas(Integer... counts) {
										// Parses the whole response text; the count passed to
										// execute is not read.
										List<BaiduAreaBean> areas = AreaDataLoader.parseAreas(data.toString());
										AreaDataLoader.saveAreas(AreaSelectActivity.this, areas);
										return true;
									}

									protected void onAreasSaved(Boolean saved){
										// Must be set before loadAreas, or an empty level would
										// start another download.
										areasFetched = true;
										loadAreas(parentId);
										AreaSelectActivity.this.closeProgressDialog();
									}
								}.execute(0);
							}

							@Override
							public void onError2(int code, String msg) {
								AreaSelectActivity.this.closeProgressDialog();
								AreaSelectActivity.this.showFailedView(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										fetchRemoteAreas(parentId);
									}
								});
							}
						}), true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key takes the same path as the back button: pop one level or finish.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			registerNetworkReceiver();
			result = true;
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
