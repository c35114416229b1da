/*
 * Drop-down area picker: on each show it gets top-level areas (parent id 0) from the cache or the
 * server and fills a sticky-header list of them. A second list, backed by AreaAdapter, shows the
 * children of whichever entry is tapped. The popup keeps a province/city/district selection, 0
 * meaning none, which showWithSelection sets before show so bindContent can restore the checked
 * rows. Picks in the child list are turned into that triple and passed to OnAreaChosenListener.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.area.AreaDataLoader;
import com.mz.platform.common.area.BaiduAreaBean;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.stickylistheaders.StickyAreaAdapter;
import com.mz.platform.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AreaPopup {
    private PopupWindow popupWindow;
    private PopupWindow.OnDismissListener dismissListener;
    private Context context;
    private View contentView;
    private OnAreaChosenListener listener;
    private int provinceId;
    private int cityId;
    private int districtId;
    /**
     * Region of the entry last tapped in the sticky list, whose children the child list shows. The
     * child-row listener compares ParentIds against it to tell cities from districts.
     */
    private int currentParentId;
    /**
     * Name of that tapped entry, reported in place of the header row's label.
     */
    private String selectedName;

    public AreaPopup(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.fo, null);
    }

    public AreaPopup(Context context, OnAreaChosenListener listener, PopupWindow.OnDismissListener dismissListener) {
        this(context);
        this.listener = listener;
        this.dismissListener = dismissListener;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Builds both lists on every show, wires the two listeners, then restores the stored selection
     * before hooking up the close control.
     */
    private void bindContent(List<BaiduAreaBean> areas, final View view) {
        List<BaiduAreaBean> filters = new ArrayList<>();
        filters = buildAreaList(areas);
        final StickyListHeadersListView stickyListHeadersListView = (StickyListHeadersListView) view.findViewById(R.id.aau);
        final StickyAreaAdapter adapter = new StickyAreaAdapter(context, filters);
        stickyListHeadersListView.setAdapter(adapter);

        ListView listView = (ListView) view.findViewById(R.id.aaw);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.aav);

        final AreaAdapter adapter2 = new AreaAdapter(context, progressBar, -1);
        listView.setAdapter(adapter2);
        adapter2.bindListView(listView, new AreaAdapter.OnAreaSelectedListener() {
            @Override
            public void onAreaSelected(String name, int parentId, int regionId) {
                // Mapping for province P with children from AreaAdapter. RegionId -1 clears
                // everything. A header with ParentId -1 chooses P only. A city with ParentId P
                // gives (P, city, 0). A district with ParentId C, after AreaAdapter skips P's
                // single child C, gives (P, C, district).
                if (regionId == -1) {
                    provinceId = cityId = districtId = 0;
                } else {
                    if (parentId == -1) {
                        provinceId = currentParentId;
                        cityId = districtId = 0;
                    } else { // 城市
                        if (parentId == currentParentId) {
                            provinceId = currentParentId;
                            cityId = regionId;
                            districtId = 0;
                        } else {
                            provinceId = currentParentId;
                            cityId = parentId;
                            districtId = regionId;
                        }
                    }
                }
                if (listener != null) {
                    // The header row's label is replaced by the tapped province's name.
                    if (name.equals(ResUtil.getString(R.string.ed))) {
                        listener.onAreaChosen(provinceId, cityId, districtId, selectedName);
                    } else {
                        listener.onAreaChosen(provinceId, cityId, districtId, name);
                    }
                }
            }
        });

        adapter.setOnStickyAreaClickListener(new StickyAreaAdapter.OnStickyAreaClickListener() {
            @Override
            public void onAreaClick(BaiduAreaBean bean) {
                // Tapping an entry only loads its children and records it; nothing is reported
                // until a child row is tapped.
                currentParentId = bean.RegionId;
                selectedName = bean.Name;
                adapter2.setRegion(bean.RegionId);
            }
        });

        // Restoring a saved province: its children are loaded, and the district or, without one,
        // the city is checked. Its name is found so a header pick reports it. A child list still
        // being fetched gets no check.
        if (provinceId != 0) {
            adapter2.setRegion(provinceId);
            if (districtId == 0) {
                adapter2.selectRegion(cityId);
            } else {
                adapter2.selectRegion(districtId);
            }
            currentParentId = provinceId;
            if (filters != null) {
                for (BaiduAreaBean area : filters) {
                    if (area.RegionId == provinceId) {
                        selectedName = area.Name;
                        break;
                    }
                }
            }
        } else {
            adapter2.selectRegion(-1);
        }

        (view.findViewById(R.id.aax)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sticky list order: an "all" row (Level -1, RegionId -1), checked when nothing is selected; a
     * row named from the "province" preference, also RegionId -1; then each area given, checked
     * only if it is the selected province. The isCheck flags are set on the objects passed in.
     */
    private List<BaiduAreaBean> buildAreaList(List<BaiduAreaBean> oldAreas) {
        List<BaiduAreaBean> areas = new ArrayList<>();

        BaiduAreaBean allArea = new BaiduAreaBean();
        allArea.Name = ResUtil.getString(R.string.ea);
        allArea.Level = -1;
        allArea.RegionId = -1;
        if (cityId == 0 && provinceId == 0 && districtId == 0) {
            allArea.isCheck = true;
        }

        areas.add(allArea);

        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        BaiduAreaBean province = new BaiduAreaBean();
        province.Name = preferenceStore.getString("province", ResUtil.getString(R.string.em));
        province.RegionId = -1;
        areas.add(province);

        for (int i = 0; i < oldAreas.size(); i++) {
            BaiduAreaBean tempBean = oldAreas.get(i);
            if (provinceId == tempBean.RegionId) {
                tempBean.isCheck = true;
            } else {
                tempBean.isCheck = false;
            }

            areas.add(tempBean);
        }

        return areas;
    }

    /**
     * Uses cached children of regionId when present; otherwise fetches them, and the success path
     * comes back here to bind from the cache.
     */
    private void loadAreas(int regionId, View v) {
        List<BaiduAreaBean> areas = AreaDataLoader.loadChildAreas(context, regionId);
        if (areas == null || areas.size() == 0) {
            fetchChildAreas(regionId, v);
        } else {
            bindContent(areas, v);
        }
    }

    private void fetchChildAreas(final int parentId, final View view) {
        RequestParams params = new RequestParams();
        params.put("ParentId", parentId);
        // The returned request key is registered with a BaseActivity host.
        String requestKey = NetworkClient.getInstance(context).get(ApiUrls.TOP_AREA_LIST, params, new ApiHandler<JSONObject>(context) {
            @Override
            public void onSuccess(final JSONObject response) {
                new AsyncTask<Integer, Integer, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Integer... params) {
                        AreaDataLoader.saveAreas(AreaPopup.this.context, AreaDataLoader.parseAreas(response.toString()));
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        reloadAreas(aBoolean);
                    }

                    protected void reloadAreas(Boolean aBoolean) {
                        loadAreas(parentId, view);
                    }
                }.execute(0);

            }

            @Override
            public void onError2(int code, String errMessage) {
                // A retry view is offered only when the host is a BaseActivity, and its retry
                // repeats the same fetch.
                if (AreaPopup.this.context instanceof BaseActivity) {
                    ((BaseActivity) AreaPopup.this.context).showFailedView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fetchChildAreas(parentId, view);
                        }
                    });
                }
            }
        });
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addRequestKey(requestKey);
        }
    }

    /**
     * Reuses one PopupWindow and reapplies its settings and contents on every call.
     */
    public void show(View v) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView);
        }
        if (dismissListener != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the window dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        // Fills the screen below the anchor. Example: screen 1920 px, anchor top 200 and height
        // 100 gives 1920 - 300 = 1620 px.
        int maxHeight = ResUtil.getScreenHeight() - (locations[1] + v.getHeight());
        popupWindow.setHeight(maxHeight);
        popupWindow.showAsDropDown(v);
        // Top-level areas are requested with parent id 0 each time the popup opens.
        loadAreas(0, contentView);
    }

    /**
     * Stores the selection before show, because bindContent reads it to restore the checked rows.
     */
    public void showWithSelection(View v, int provinceId, int cityId, int districtId) {
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.districtId = districtId;
        show(v);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public interface OnAreaChosenListener {
        public void onAreaChosen(int provinceId, int cityId, int districtId, String name);
    }
}
