/*
 * Shows a list of AreaBean rows, each with its DetailAddress text and a check box, and keeps track
 * of which rows are checked. Checked rows live in one map keyed by DetailAddress, so two entries
 * with the same address share one checked state. Row clicks through toggleSelection and direct
 * taps on a check box both edit that same map. getSelected hands the live map to the caller.
 */
package com.mz.platform.common.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mz.mall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史地址适配器
 *
 */
public class AreaAddressAdapter extends BaseAdapter {
    private List<AreaBean> areas;
    private LayoutInflater inflater;
    /**
     * Checked areas keyed by DetailAddress; a key is present only while its row is checked.
     */
    private Map<String, AreaBean> selected;

    public AreaAddressAdapter(Context context, List<AreaBean> areas) {
        inflater = LayoutInflater.from(context);
        // A null or empty list is replaced by a new empty list, so getCount never meets null. A
        // non-empty list is kept by reference, not copied.
        if (areas == null || areas.size() == 0)
            this.areas = new ArrayList<AreaBean>();
        else
            this.areas = areas;
        selected = new HashMap<String, AreaBean>();
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Only a new row is inflated. A recycled row reuses the ViewHolder stored in its tag,
            // so findViewById is not repeated.
            convertView = inflater.inflate(R.layout.d7, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.a1k);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.a1l);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindRow(position, holder);
        return convertView;
    }

    /*
     * 绑定数据
     */
    private void bindRow(final int position, final ViewHolder holder) {
        final AreaBean area = areas.get(position);
        // A null entry hides the check box and returns before any text is set.
        if (area == null) {
            holder.checkBox.setVisibility(View.GONE);
            return;
        }
        holder.nameView.setText(area.DetailAddress);
        // The checked state is set from the map on every bind because a recycled view still holds
        // the previous row's state.
        if (selected.get(area.DetailAddress) != null) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // The listener is replaced on each bind so that it refers to this row's area. It reads the
        // box after the tap has flipped it and copies that state into the map.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBox.isChecked())
                    selected.put(area.DetailAddress, area);
                else
                    selected.remove(area.DetailAddress);
            }
        });
        // Visibility is restored here because a row reused from a null entry may still have its
        // box hidden.
        holder.checkBox.setVisibility(View.VISIBLE);
    }

    /*
     * 选中处理
     */
    public void toggleSelection(int position) {
        AreaBean item = areas.get(position);
        if (selected.get(item.DetailAddress) != null)
            selected.remove(item.DetailAddress);
        else
            selected.put(item.DetailAddress, item);
        // Redraws the rows so the check boxes match the map after the toggle.
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView nameView;
        CheckBox checkBox;
    }

    public Map<String, AreaBean> getSelected() {
        return selected;
    }

}
