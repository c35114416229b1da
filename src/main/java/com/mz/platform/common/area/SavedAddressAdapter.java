/*
 * Lists saved AreaBean addresses in a paging pull-to-refresh list, showing each item's
 * DetailAddress. Tapping a row opens MapSelectActivity for that entry. The base class calls
 * createItemView, createHolder and bindItemView to build and fill rows, and calls onItemClick2
 * when a row is tapped.
 */
package com.mz.platform.common.area;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.io.Serializable;
import java.util.List;

public class SavedAddressAdapter extends BasePagingAdapter {

    public SavedAddressAdapter(Context context, PullToRefreshSwipeListView listView, List items) {
        super(context, listView, items);
    }

    @Override
    protected void bindItemView(Object object, Object bean, int position) {
        final AreaBean data = (AreaBean) bean;
        final ViewHolder holder = (ViewHolder) object;
        fillHolder(holder, data, position);
    }

    @Override
    protected void onItemClick2(int position, Object bean) {
        openMapEditor(position, (AreaBean) bean);
    }

    /**
     * 打开地图选择页面
     *
     * @param area
     */
    protected void openMapEditor(int position, AreaBean area) {
        // Sends the whole item list, the value 300 under mapTypeKey and the tapped position. items
        // is cast to Serializable and context to Activity, so both must be of those types or the
        // cast throws. The result returns with request code ADD_MAP_MOTIFY.
        Intent intent = new Intent(context, MapSelectActivity.class);
        intent.putExtra("mapDataKey", (Serializable) items);
        intent.putExtra("mapTypeKey", 300);
        intent.putExtra("mapMotifyPosition", position);
        ((Activity) context).startActivityForResult(intent, MapResultActivity.ADD_MAP_MOTIFY);
    }

    /**
     * Left empty, so this adapter does nothing with the raw JSON it is given.
     */
    @Override
    protected void onDataParsed(String json) {
    }

    protected void fillHolder(final ViewHolder holder, final AreaBean bean, final int position) {
        holder.nameView.setText(bean.DetailAddress);
    }

    class ViewHolder {
        TextView nameView;
    }

    @Override
    protected View createItemView(int position) {
        return inflater.inflate(R.layout.ei, null);
    }

    @Override
    protected Object createHolder(View view) {
        return createViewHolder(view);
    }

    /**
     * Only the name view is looked up; fillHolder later sets its text from DetailAddress.
     */
    protected ViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.a1k);
        return holder;
    }
}
