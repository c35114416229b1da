/*
 * Shows a list of AreaBean locations passed in under "listDataKey" and lets the user add to it,
 * either through MapSelectActivity in multi-location mode or from MapHistoryActivity. Results from
 * those screens come back in onActivityResult and are merged into the areas field, then pushed
 * into the list adapter. Once the adapter exists, its items are treated as the current list:
 * syncAreasFromAdapter copies them into areas before the list is sent out. Both the back key and
 * the w0 button return the list under MAP_DATA_KEY with RESULT_OK.
 */
package com.mz.platform.common.area;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapResultActivity extends BaseActivity {

	/**
	 * Request codes for onActivityResult; ADD_MAP_MOTIFY is public and is handled the same way as
	 * a select result.
	 */
	private final int requestSelect = 3000;
	private final int requestHistory = 3001;
	public static final int ADD_MAP_MOTIFY = 3002;

	@ViewInject(R.id.jg)
	private PullToRefreshSwipeListView mListResult;
	@ViewInject(R.id.jf)
	private ImageView mHistory;

	private List<AreaBean> areas;
	private SavedAddressAdapter resultAdapter;
	public static final String MOTIFY_POSITION = "mapMotifyPosition";

	@Override
	public void addViewIntoContent() {
		addView(R.layout.ae);
		setTitle(R.string.au);
		loadIntentData();
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			areas = (List<AreaBean>) intent.getSerializableExtra("listDataKey");

			// A missing or empty list becomes an empty list, so a later addAll from history has a
			// list to add to; the adapter is only created once there is data.
			if (areas != null && areas.size() > 0) {
				refreshList(areas);
			} else {
				areas = new ArrayList<AreaBean>();
			}
		}

		// 若没有保存记录，则隐藏历史记录按钮
		if (!HistoryLocationStore.hasLocations(this)) {
			mHistory.setVisibility(View.GONE);
		}

		else {
			mHistory.setVisibility(View.VISIBLE);
		}

	}

	@OnClick({R.id.w0, R.id.je, R.id.jf })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finishWithResult();
			break;
		case R.id.je:
			syncAreasFromAdapter();
			Intent intent = new Intent(this, MapSelectActivity.class);
			intent.putExtra(MapSelectActivity.MAP_DATA_KEY, (Serializable) areas);
			intent.putExtra(MapSelectActivity.MAP_TYPE_MAP, MapSelectActivity.TYPE_LOCATION_MULTI);
			startActivityForResult(intent, requestSelect);
			break;
		case R.id.jf:
			startActivityForResult(new Intent(this, MapHistoryActivity.class), requestHistory);
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the adapter's items into areas so that changes made through the list are what gets
	 * sent to the select screen or returned.
	 */
	private void syncAreasFromAdapter() {
		if (resultAdapter != null && resultAdapter.getItems() != null)
			areas = resultAdapter.getItems();
	}

	private void refreshList(List<AreaBean> data) {
		// The first call initialises the list view and creates the adapter on areas; later calls
		// hand areas to the existing adapter.
		if (resultAdapter == null) {
			mListResult.initListView();
			resultAdapter = new SavedAddressAdapter(this, mListResult, areas);
			mListResult.setAdapter(resultAdapter);
		} else {
			resultAdapter.setItems(areas, true);
		}

	}

	private void finishWithResult() {
		syncAreasFromAdapter();

		Intent intent = new Intent();
		intent.putExtra(MapSelectActivity.MAP_DATA_KEY, (Serializable) areas);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the current list as a result instead of cancelling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			List<AreaBean> resultAreas = (List<AreaBean>) data.getSerializableExtra(MapSelectActivity.MAP_DATA_KEY);

			// Select and modify results replace the whole list, while history results are appended
			// to it.
			switch (requestCode) {
			case requestSelect:
			case ADD_MAP_MOTIFY:
				areas = resultAreas;
				break;
			case requestHistory:
				if (resultAreas != null && resultAreas.size() > 0) {
					areas.addAll(resultAreas);
				}
				break;
			default:
				break;
			}

			refreshList(areas);
		}

	}

}
