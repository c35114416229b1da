/*
 * Two-level region list for a drop-down picker: given a parent region id, it shows that region's
 * children from the local area cache and fetches them from the server when the cache is empty. A
 * fetched response is parsed and saved on a background thread, then the cache is read again on the
 * UI thread. A header row is placed first, and a parent with exactly one Level 2 child is skipped
 * so its children show directly. Clicks and selectRegion keep one isCheck flag per row and report
 * name, ParentId and RegionId to an OnAreaSelectedListener.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.common.area.AreaDataLoader;
import com.mz.platform.common.area.BaiduAreaBean;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AreaAdapter extends BaseAdapter {

    /**
     * Rows currently displayed. The list is replaced, not edited, whenever new children are built.
     */
    private List<BaiduAreaBean> areas = new ArrayList<>();
    /**
     * Region whose children are shown; -1 means the single "all" row instead of a lookup.
     */
    private int regionId;
    /**
     * ParentId given to the next header row. It is set only when a single Level 2 child is
     * skipped, and buildAreaList resets it to -1.
     */
    private int parentRegionId = -1;

    private Context context;
    /**
     * Regions with a request started. An entry is removed only when the request fails, so after a
     * successful fetch this adapter never requests that region again.
     */
    private Map<Integer, Boolean> loadingRegions;
    private ProgressBar progressBar;

    public AreaAdapter(Context context, ProgressBar progressBar, int regionId) {
        this.context = context;
        this.regionId = regionId;
        this.loadingRegions = new HashMap<>();
        this.progressBar = progressBar;
        loadAreas();
    }

    /**
     * A one-row list is built for -1. Otherwise the cache decides: empty starts a fetch once per
     * region, exactly one Level 2 child makes the adapter descend into it and recurse, and any
     * other result gets a header row and is displayed.
     */
    private void loadAreas() {
        if (regionId == -1) {
            BaiduAreaBean allArea = new BaiduAreaBean();
            allArea.Name = ResUtil.getString(R.string.ea);
            allArea.RegionId = -1;
            areas = new ArrayList<>();
            areas.add(allArea);
            notifyDataSetChanged();
        } else {
            List<BaiduAreaBean> loadedAreas = AreaDataLoader.loadChildAreas(context, regionId);
            if (loadedAreas == null || loadedAreas.size() == 0) {
                // Stops repeat requests while one for this region is in flight or has already
                // succeeded.
                if (loadingRegions.get(regionId) == null) {
                    loadingRegions.put(regionId, true);
                    progressBar.setVisibility(View.VISIBLE);
                    fetchAreas();
                }
            } else {
                // Example: province P whose only child is C at Level 2 gives regionId = C and
                // parentRegionId = P, and the recursion lists C's children under a header with
                // RegionId C and ParentId P.
                if (loadedAreas.size() == 1 && loadedAreas.get(0).Level == 2) {
                    regionId = loadedAreas.get(0).RegionId;
                    parentRegionId = loadedAreas.get(0).ParentId;
                    loadAreas();
                } else {
                    areas = buildAreaList(loadedAreas);
                    progressBar.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Needs a non-empty list, because the header takes its RegionId from the first child's
     * ParentId, which is the region being listed. With no skip its ParentId is -1, which AreaPopup
     * reads as "whole parent region chosen".
     */
    private List<BaiduAreaBean> buildAreaList(List<BaiduAreaBean> loadedAreas) {
        List<BaiduAreaBean> areas = new ArrayList<>();

        BaiduAreaBean allArea = new BaiduAreaBean();
        allArea.RegionId = loadedAreas.get(0).ParentId;
        allArea.Name = ResUtil.getString(R.string.ed);
        allArea.ParentId = parentRegionId;
        areas.add(allArea);

        for (int i = 0; i < loadedAreas.size(); i++) {
            areas.add(loadedAreas.get(i));
        }
        // Reset so a later list without a skip gets a -1 header again.
        parentRegionId = -1;

        return areas;
    }

    private void fetchAreas() {
        // Captured because setRegion may change regionId before the response arrives, and the
        // error path must clear the entry for the region actually requested.
        final int fetchingRegionId = regionId;
        RequestParams params = new RequestParams();
        params.put("ParentId", regionId);
        NetworkClient.getInstance(context).get(ApiUrls.CHILD_AREA_LIST, params, new ApiHandler<JSONObject>(this) {
            @Override
            public void onSuccess(final JSONObject response) {
                new AsyncTask<Integer, Integer, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Integer... params) {
                        // Parsing and saving to the cache run off the UI thread, and only the
                        // re-read happens afterwards.
                        AreaDataLoader.saveAreas(AreaAdapter.this.context, AreaDataLoader.parseAreas(response.toString()));
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        reloadAreas(aBoolean);
                    }

                    protected void reloadAreas(Boolean aBoolean) {
                        progressBar.setVisibility(View.GONE);
                        // Reads the cache again for the current regionId, which may differ from
                        // the one fetched if setRegion ran meanwhile.
                        loadAreas();
                    }
                }.execute(0);

            }

            @Override
            public void onError2(int code, String errMessage) {
                // Clearing the entry lets a later loadAreas for this region try the network again.
                loadingRegions.remove(fetchingRegionId);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaViewHolder areaViewHolder;
        // Rows are inflated and styled once and then reused through the holder kept in the view's
        // tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ez, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ResUtil.getDimen(R.dimen.br));
            convertView.findViewById(R.id.a7r).setLayoutParams(params);
            convertView
                    .setBackgroundDrawable(ResUtil.getDrawable(R.drawable.be));
            areaViewHolder = new AreaViewHolder();
            areaViewHolder.textView = (TextView) convertView.findViewById(R.id.a7s);
            areaViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ResUtil.getDimension(R.dimen.nf));
            areaViewHolder.imageView = (ImageView) convertView.findViewById(R.id.a7t);
            convertView.setTag(areaViewHolder);
        } else {
            areaViewHolder = (AreaViewHolder) convertView.getTag();
        }

        // A checked row shows the mark image and one text colour, and an unchecked row hides the
        // image but keeps its space with INVISIBLE.
        if (areas.get(position).isCheck) {
            areaViewHolder.imageView.setVisibility(View.VISIBLE);
            areaViewHolder.imageView
                    .setBackgroundDrawable(ResUtil.getDrawable(R.drawable.ji));
            areaViewHolder.textView
                    .setTextColor(ResUtil.getColor((R.color.c)));
        } else {
            areaViewHolder.imageView.setVisibility(View.INVISIBLE);
            areaViewHolder.textView
                    .setTextColor(ResUtil.getColor((R.color.n)));
        }

        areaViewHolder.textView.setText(areas.get(position).Name);
        return convertView;
    }

    /**
     * Rows are cleared and redrawn before loading, so old children do not stay on screen while a
     * fetch is pending.
     */
    public void setRegion(int id) {
        this.regionId = id;
        areas.clear();
        notifyDataSetChanged();
        loadAreas();
    }

    public void bindListView(ListView listView, final OnAreaSelectedListener listener) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Single choice: only the clicked row stays checked.
                for (int i = 0; i < areas.size(); i++) {
                    if (i == position) {
                        areas.get(i).isCheck = true;
                    } else {
                        areas.get(i).isCheck = false;
                    }
                }
                BaiduAreaBean area = areas.get(position);
                listener.onAreaSelected(areas.get(position).Name, area.ParentId, area.RegionId);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Checks every row whose RegionId matches and clears the rest. Only rows already loaded are
     * affected, so a list still being fetched ends with nothing checked.
     */
    public void selectRegion(int regionId) {
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).RegionId == regionId) {
                areas.get(i).isCheck = true;
            } else {
                areas.get(i).isCheck = false;
            }
        }
        notifyDataSetChanged();
    }

    class AreaViewHolder {
        TextView textView;
        ImageView imageView;
    }

    public interface OnAreaSelectedListener {
        public void onAreaSelected(String name, int parentId, int regionId);
    }
}
