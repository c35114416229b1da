/*
 * Drives a drill-down picker over the area tree. The list shows one level of BaiduAreaBean
 * children at a time, grouped under sticky headers by the first letter of Spell. The caller moves
 * between levels with pushParent, popParent and replaceAreas. The parent stack sets the current
 * depth, and it also supplies the province and city when a chosen item is turned into an AreaBean.
 * Check boxes appear only at the last level allowed by levelCount. Chosen areas are kept in a map
 * keyed by RegionId, which is cleared first on each pick when singleSelect is on.
 */
package com.mz.platform.common.area;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.ResUtil;
import com.mz.platform.widget.stickylistheaders.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

/**
 * 百度地图地址选择适配器
 */
public class BaiduAreaAdapter extends BaseAdapter implements StickyHeaderAdapter {
    private List<BaiduAreaBean> areas;
    /**
     * Chosen areas keyed by RegionId; the values are AreaBean objects built by toAreaBean.
     */
    private Map<Integer, AreaBean> selected;
    private LayoutInflater inflater;
    // 地址的级别
    private int levelCount;
    /**
     * When true, checking a box drops every earlier choice, so the map holds at most one entry.
     */
    private boolean singleSelect;
    private Context context;

    // 上级栈
    private Stack<BaiduAreaBean> parentStack;

    public BaiduAreaAdapter(Context context, List<BaiduAreaBean> areas, Map<Integer, AreaBean> selected, int levelCount,
                            boolean singleSelect) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // The given areas are copied into the adapter's own list, so later replaceAreas calls do
        // not change the caller's list.
        this.areas = new ArrayList<BaiduAreaBean>();
        this.parentStack = new Stack<BaiduAreaBean>();
        this.levelCount = levelCount;
        // A non-empty map from the caller is kept by reference, so changes made here are also
        // visible through the caller's map.
        if (selected == null || selected.size() == 0)
            this.selected = new HashMap<Integer, AreaBean>();
        else
            this.selected = selected;
        if (areas != null && areas.size() != 0)
            this.areas.addAll(areas);
        if (selected != null && this.selected.size() != 0)
            this.selected.putAll(selected);
        this.singleSelect = singleSelect;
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
        final BaiduAreaBean area = areas.get(position);
        if (area == null)
            return;
        holder.nameView.setText(area.Name);
        // 只有当前层级到了最后一个才能更多地进行选择
        if (parentStack.size() == levelCount - 1) {
            // The checked state is set from the map on every bind because recycled rows keep their
            // old state.
            if (selected.get(area.RegionId) != null) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked already reflects the tap, so true means the user has just checked
                    // this row.
                    if (holder.checkBox.isChecked()) {
                        if (singleSelect) {
                            // selectOnly clears the map and calls notifyDataSetChanged, so other
                            // visible rows lose their check.
                            selectOnly(position);
                        } else {
                            selected.put(area.RegionId, toAreaBean(area));
                        }
                    } else {
                        selected.remove(area.RegionId);
                    }
                }
            });
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an AreaBean from a tree item and its ancestors. The item's Level decides which fields
     * come from the item and which from the parent stack, where index 0 holds the province and
     * index 1 the city. PutRegionalType becomes 3, 4 or 5 for Level 1, 2 or 3; any other Level
     * gives an AreaBean with none of these fields set.
     */
    private AreaBean toAreaBean(BaiduAreaBean item) {
        if (item == null)
            return null;
        AreaBean b = new AreaBean();
        switch (item.Level) {
            case 1:
                b.ProvinceId = item.RegionId;
                b.Province = item.Name;
                b.PutRegionalType = 3;
                break;
            case 2:
                // Level 2 needs at least one parent on the stack; parentStack.get(0) is the first
                // parent pushed.
                b.ProvinceId = parentStack.get(0).RegionId;
                b.Province = parentStack.get(0).Name;
                b.CityId = item.RegionId;
                b.City = item.Name;
                b.PutRegionalType = 4;
                break;
            case 3:
                b.ProvinceId = parentStack.get(0).RegionId;
                b.Province = parentStack.get(0).Name;
                b.CityId = parentStack.get(1).RegionId;
                b.City = parentStack.get(1).Name;
                b.DistrictId = item.RegionId;
                b.District = item.Name;
                b.PutRegionalType = 5;
                break;
            default:
                break;
        }
        return b;
    }

    /**
     * Swaps in the children of one level. They are copied, so the caller may reuse or clear its
     * own list afterwards.
     */
    public void replaceAreas(List<BaiduAreaBean> areas) {
        this.areas.clear();
        this.areas.addAll(areas);
        notifyDataSetChanged();
    }

    /*
     * 选中处理
     */
    public void toggleSelection(int position) {
        // Adds or removes the item by RegionId without looking at singleSelect. The redraw then
        // brings the check boxes in line with the map.
        BaiduAreaBean item = areas.get(position);
        if (selected.get(item.RegionId) != null) {
            selected.remove(item.RegionId);
        } else {
            selected.put(item.RegionId, toAreaBean(item));
        }
        notifyDataSetChanged();
    }

    /*
     * 只选择当前项
     */
    public void selectOnly(int position) {
        BaiduAreaBean item = areas.get(position);
        // Clearing first means this item is the only entry in the map after the put.
        if (selected.size() >= 1)
            selected.clear();
        selected.put(item.RegionId, toAreaBean(item));
        notifyDataSetChanged();
    }

    /**
     * 获取当前层级
     */
    public int getDepth() {
        // The number of parents pushed: 0 at the top level, 1 after entering one level down, and
        // so on.
        return parentStack.size();
    }

    /*
     * 进入子层
     */
    public void pushParent(BaiduAreaBean parent) {
        // A null parent is ignored, so the depth grows only for a real parent.
        if (parent != null)
            parentStack.add(parent);
    }

    /**
     * 获取上层层ID
     */
    public int popParent() {
        // Returns 0 at the top level. Otherwise it removes the current parent and returns that
        // parent's ParentId, the id whose children make up the level above.
        if (parentStack.size() == 0) {
            return 0;
        } else {
            return parentStack.pop().ParentId;
        }
    }

    class ViewHolder {
        TextView nameView;
        CheckBox checkBox;
    }

    public Map<Integer, AreaBean> getSelected() {
        return selected;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the character code of Spell's first letter after upper-casing and
        // trimming, so rows with the same initial share one header. For example, Spell "beijing"
        // gives 'B', which is id 66.
        if (position < areas.size())
            return (long) areas.get(position).Spell.toUpperCase(Locale.CHINA).trim().subSequence(0, 1).charAt(0);
        return 0L;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A new header TextView is styled once here. A recycled header keeps that styling and only
        // gets new text.
        if (convertView == null) {
            textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setBackgroundColor(Color.parseColor("#f7f7f7"));
            textView.setPadding((int) ResUtil.getDimension(R.dimen.e), (int) ResUtil.getDimension(R.dimen.s), 0,
                    (int) ResUtil.getDimension(R.dimen.s));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(R.dimen.nb));
            textView.setTextColor(Color.parseColor("#999999"));
        } else {
            textView = (TextView) convertView;
        }
        if (position < areas.size())
            textView.setText("" + areas.get(position).Spell.toUpperCase(Locale.CHINA).trim().subSequence(0, 1).charAt(0));
        return textView;
    }

}
