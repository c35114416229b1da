/*
 * Grid adapter for a fixed list of TOrgCert items laid out three to a row. getView inflates a cell
 * once and keeps its views in a CertHolder tag for reuse. For each position it then sets the
 * cell's alignment, optional vertical margins, the image from ResUrl and the title from ResTitle.
 * hideTitle and useMargins are fixed at construction and apply to every cell.
 */
package com.mz.mall.enterprise.business;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.widget.RoundedImageView;

import java.util.List;

public class CertGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<TOrgCert> certs;
    private boolean hideTitle;
    private boolean useMargins;

    /**
     * The list is stored as given, not copied, and must be non-null because getCount reads its
     * size.
     */
    public CertGridAdapter(Context context, List<TOrgCert> list, boolean hideTitle, boolean userMargins) {
        super();
        inflater = LayoutInflater.from(context);
        this.certs = list;
        this.context = context;
        this.hideTitle = hideTitle;
        this.useMargins = userMargins;
    }

    @Override
    public int getCount() {
        return certs.size();
    }

    @Override
    public Object getItem(int position) {
        return certs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CertHolder holder = null;
        if (convertView == null) {
            holder = new CertHolder();
            convertView = inflater.inflate(R.layout.ey, null);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.a7n);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.a7o);
            holder.icon = (RoundedImageView) convertView.findViewById(R.id.a7p);
            holder.titleView = (TextView) convertView.findViewById(R.id.a7q);
            // Title visibility is decided only when a cell is created, which is enough because
            // hideTitle never changes after construction.
            if (hideTitle) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (CertHolder) convertView.getTag();
        }
        // three columns: left, center, right
        if(position % 3 == 0){
            holder.itemLayout.setGravity(Gravity.LEFT);
        }else if(position % 3 == 1){
            holder.itemLayout.setGravity(Gravity.CENTER);
        }else{
            holder.itemLayout.setGravity(Gravity.RIGHT);
        }
        
        // Every cell gets the top margin, and only last-row cells also get it at the bottom. Other
        // rows get a zero bottom margin so that a reused cell drops a margin set earlier.
        if (useMargins) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            params.topMargin = ResUtil.getDimen(R.dimen.e);
            if (isLastRow(position)) {
                params.bottomMargin = ResUtil.getDimen(R.dimen.e);
            } else {
                params.bottomMargin = 0;
            }
            holder.contentLayout.setLayoutParams(params);
        }
        ImageLoader.getInstance(context).displayImage(certs.get(position).ResUrl, holder.icon,
           DisplayOptionsFactory.getOptions(3005));
        // A null or empty title is written as empty text so that a reused cell does not keep the
        // previous title.
        if(!TextUtils.isEmpty(certs.get(position).ResTitle)){
            holder.titleView.setText(certs.get(position).ResTitle);
        }else{
            holder.titleView.setText("");
        }
        return convertView;
    }

    /**
     * 判断是否为最后一行
     */
    private boolean isLastRow(int position) {
        // Rows here are numbered from 1. With 7 items, 7 % 3 is 1, so the last row is 2 + 1 = 3;
        // position 6 gives 6 / 3 + 1 = 3 (true) and position 5 gives 2 (false). With 6 items the
        // last row is 2, covering positions 3 to 5.
        int amount = getCount();
        int divide = amount % 3;
        int lastRowIndex = amount / 3;
        if (divide > 0) {
            lastRowIndex += 1;
        }
        int rowIndex = position / 3 + 1;
        return rowIndex == lastRowIndex ? true : false;
    }

    class CertHolder {
        public RoundedImageView icon;
        public TextView titleView;
        public LinearLayout itemLayout;
        public LinearLayout contentLayout;
    }
}
