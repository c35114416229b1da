/*
 * Shows a full-width drop-down list of industries under an anchor view and reports the tapped
 * entry to a listener. Data comes from the in-memory list, else from the local IndustryTable
 * cache, and only when both are empty from a network request for ParentCode 0, whose response is
 * parsed and cached off the main thread. The adapter is handed the same list object and edits it,
 * so its default entry ends up inside industries too.
 */
package com.mz.platform.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.base.IndustryBean;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.database.AppDatabaseHelper;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IndustryPopup implements AdapterView.OnItemClickListener {

	private Context context;
	private View contentView;
	private IndustryAdapter adapter;
	private List<IndustryBean> industries;
	private PopupWindow popupWindow;
	private OnIndustrySelectedListener listener;
	private ListView listView;
	private View loadingView;

	public IndustryPopup(Context context, OnIndustrySelectedListener listener) {
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.fp,
				null);
		loadingView = contentView.findViewById(R.id.bt);
		popupWindow = new PopupWindow(contentView);
		adapter = new IndustryAdapter(context);
		listView = (ListView)contentView.findViewById(R.id.aay);
		listView.setOnItemClickListener(this);
		this.listener = listener;
	}

	/**
	 * When neither memory nor cache has entries, the popup still opens at once with the loading
	 * view, and the list is bound later when the request finishes.
	 */
	public void show(View anchor) {
		if (industries == null || industries.isEmpty()) {
			industries = readCachedIndustries(context);
			if (industries == null || industries.isEmpty()) {
				loadIndustries(0);
			} else {
				bindAdapter();
			}
		} else {
			bindAdapter();
		}
		// Focusable and outside-touchable, with a background set, let a touch outside the popup
		// close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The popup fills from the anchor's bottom edge to the screen bottom: screen height 1920,
		// anchor top at 300 and 120 tall gives 1920 - 300 - 120 = 1500.
		int height = ResUtil.getScreenHeight() - location[1] - anchor.getHeight();
		popupWindow.setHeight(height);
		popupWindow.showAsDropDown(anchor);
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	private void loadIndustries(final int parentCode) {
		RequestParams params = new RequestParams();
		params.put("ParentCode", parentCode);

		showLoading();

		String key = NetworkClient.getInstance(context).get(
				ApiUrls.INDUSTRY_LIST, params,
				new ApiHandler<JSONObject>(context) {
			
			@Override
			public void onSuccess(final JSONObject object) {
				// Parsing and the database write run in doInBackground; onPostExecute then updates
				// industries and the views on the main thread.
				AsyncTask<Void, Void, List<IndustryBean>> task = new AsyncTask<Void, Void, List<IndustryBean>>() {
					
					@Override
					protected List<IndustryBean> doInBackground(Void... params) {
						List<IndustryBean> data = parseIndustries(object.toString());
						cacheIndustries(context, data);
						return data;
					}

					@Override
					protected void onPostExecute(List<IndustryBean> result) {
						// A null list takes the result object directly; an existing one is
						// refilled in place so the adapter, which holds that same list, sees the
						// new rows.
						if (industries == null) {
							industries = result;
						} else if (result != null) {
							industries.clear();
							industries.addAll(result);
						}
						hideLoading();
						bindAdapter();
					}

				};
				task.execute();
			}
			
			@Override
			public void onError2(final int errorCode, final String errorMsg) {
				hideLoading();
				if (context instanceof BaseActivity) {
					((BaseActivity)context).showFailedView(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Retry repeats the request with the same parent code.
							loadIndustries(parentCode);
						}
					});
				}
			}
		});
		if (context instanceof BaseActivity) {
			((BaseActivity)context).addRequestKey(key);
		}
		
	}

	/**
	 * Any parse failure or a response without Data yields an empty list, never null.
	 */
	private List<IndustryBean> parseIndustries(String json) {
		List<IndustryBean> data = new ArrayList<IndustryBean>();
		try {
			Gson gson = new Gson();
			BaseResponseBean<List<IndustryBean>> responseBeans = gson.fromJson(json,
					new TypeToken<BaseResponseBean<List<IndustryBean>>>(){}.getType());
			if (responseBeans != null && responseBeans.Data != null) {
				data = responseBeans.Data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	private void cacheIndustries(Context context, List<IndustryBean> industries) {
		if (industries == null) return;
		IndustryBean industryBean = null;
		ContentValues values = null;
		List<ContentValues> valuesList = new ArrayList<ContentValues>();
		try {
			// The table is cleared only when there are new rows, so an empty response keeps the
			// old cache.
			if (industries.size() != 0) {
				AppDatabaseHelper.getInstance(context).deleteAll("IndustryTable");
			}
			for (int i = 0; i < industries.size(); i++) {
				industryBean = industries.get(i);
				values = new ContentValues();
				values.put("Code", industryBean.Code);
				values.put("Name", industryBean.Name);
				values.put("ParentCode", industryBean.ParentCode);
				values.put("Icon", industryBean.Icon);
				valuesList.add(values);
			}
			AppDatabaseHelper.getInstance(context).insertAll("IndustryTable", valuesList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the table has no rows or reading fails, which sends show to the network;
	 * the cursor is closed in every case.
	 */
	private List<IndustryBean> readCachedIndustries(Context context) {
		List<IndustryBean> beans = null;
		Cursor c = null;
		try {
			c = AppDatabaseHelper.getInstance(context).queryWhere("IndustryTable", null);
			if (c != null && c.moveToFirst()) {
				beans = new ArrayList<IndustryBean>();
				do {
					IndustryBean bean = new IndustryBean();
					bean.Code = c.getInt(c.getColumnIndex("Code"));
					bean.Name = c.getString(c.getColumnIndex("Name"));
					bean.ParentCode = c.getInt(c.getColumnIndex("ParentCode"));
					bean.Icon = c.getString(c.getColumnIndex("Icon"));
					beans.add(bean);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return beans;
	}

	private void bindAdapter() {
		adapter.setIndustries(industries);
		listView.setAdapter(adapter);
	}

	private void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// bean is null only when position falls outside the adapter's list; the listener receives
		// it as is and the popup closes either way.
		IndustryBean bean = adapter.selectItem(view, position);
		if (listener != null) {
			listener.onIndustrySelected(bean);
		}
		popupWindow.dismiss();
	}


	public interface OnIndustrySelectedListener {
		void onIndustrySelected(IndustryBean bean);
	}
}
