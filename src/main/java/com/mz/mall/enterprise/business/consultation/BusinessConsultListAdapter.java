/*
 * Backs the paged, pull-to-refresh consultation list: the base adapter fetches pages from the
 * given URL and params, onDataParsed turns each JSON response into BusinessConsultListBean rows,
 * and bindRow fills each row's account, time, content and unread marker. Rows sit under date
 * headers whose id is the hash of a day label, so items with the same label share a header id.
 * Tapping a row clears its unread flag locally and opens the detail screen by counsel code. The
 * isItemClickable hook sends a delete request instead, and removes the row once the server
 * confirms. The host context hears about empty or non-empty data when it implements
 * DataEmptyListener.
 */
package com.mz.mall.enterprise.business.consultation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.PageBean;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class BusinessConsultListAdapter extends BasePagingAdapter {

    @Override
    protected void onItemClick2(int position, Object object) {
        // Rows come from onDataParsed as BusinessConsultListBean instances, so this cast holds.
        BusinessConsultListBean item = (BusinessConsultListBean) object;
        openDetail(position, item);
    }

    @Override
    protected void bindItemView(Object holderObj, Object itemObj, int row) {
        ItemViewHolder holder = (ItemViewHolder) holderObj;
        BusinessConsultListBean item = (BusinessConsultListBean) itemObj;
        bindRow(holder, item, row);
    }

    @Override
    protected Object createHolder(View view) {
        return createItemHolder(view);
    }

    public BusinessConsultListAdapter(Context context,
                                      PullToRefreshSwipeListView listView, String url, RequestParams params) {
        super(context, listView, url, params);
    }

    protected void bindRow(ItemViewHolder holder, BusinessConsultListBean item,
                           int i) {

        // Both states are set on every bind so the icon always matches the item; INVISIBLE keeps
        // the icon's space in the row layout.
        if (item.IsUnread) {
            holder.unreadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.unreadIcon.setVisibility(View.INVISIBLE);
        }

        holder.accountView.setText(item.UserAccount);
        // Only the HH:mm part of the server time is shown here, because the day goes in the
        // section header.
        holder.timeView.setText(formatListTime(item.Time));
        holder.contentView.setText(item.Content);
    }

    @Override
    protected View createItemView(int position) {

        return (LayoutInflater.from(context).inflate(R.layout.d3, null));
    }

    protected ItemViewHolder createItemHolder(View view) {

        ItemViewHolder holder = new ItemViewHolder();

        holder.contentView = (TextView) view.findViewById(R.id.a18);
        holder.accountView = (TextView) view.findViewById(R.id.a15);
        holder.timeView = (TextView) view.findViewById(R.id.a17);
        holder.unreadIcon = (ImageView) view.findViewById(R.id.a16);

        return holder;
    }

    @Override
    protected void onDataParsed(String response) {
        try {
            PageBean<BusinessConsultListBean> pageBean = null;

            // Gson maps the whole response onto a PageBean whose PageData holds the rows;
            // malformed JSON throws and lands in the catch below.
            pageBean = new Gson().fromJson(response,
                    new TypeToken<PageBean<BusinessConsultListBean>>() {
                    }.getType());

            // Only a page with at least one row is appended and reported as non-empty; a null
            // bean, a null list or zero rows all fall through to addPage(null).
            if (pageBean != null && pageBean.PageData != null
                    && pageBean.PageData.size() > 0) {
                addPage(pageBean.PageData);
                if (context instanceof DataEmptyListener) {
                    ((DataEmptyListener) context).onDataEmpty(false);
                }

            } else {
                addPage(null);
            }

        } catch (Exception e) {
            // A parse failure is handled the same way as an empty page instead of propagating.
            addPage(null);
        }
    }

    protected void openDetail(int position, BusinessConsultListBean item) {

        // The unread flag is cleared on the list's own item, and notifyDataSetChanged below
        // redraws the row without the marker.
        item.IsUnread = false;

        // The detail screen reads the counsel code under COUNSELCODE_KEY and treats a missing code
        // as -1.
        context.startActivity(new Intent(context,
                BusinessConsultationDetailActivity.class).putExtra(
                BusinessConsultationDetailActivity.COUNSELCODE_KEY,
                item.CounselCode));

        notifyDataSetChanged();
    }

    @Override
    protected boolean isItemClickable(final int position) {

        // Stays false; the delete request runs asynchronously and does not affect the returned
        // value.
        boolean result = false;

        // The counsel code of the row at this position is what the server is asked to delete.
        final BusinessConsultListBean selectItem = (BusinessConsultListBean) items.get(position);

        // Requires the context to be a BaseActivity; its progress dialog stays up until one of the
        // callbacks closes it.
        if (selectItem != null) {
            ((BaseActivity) this.context)
                    .showProgressDialog(
                            BusinessCounselApi.deleteCounsel(this.context,
                                    selectItem.CounselCode,
                                    new ApiHandler<JSONObject>(this.context) {
                                        @Override
                                        public void onSuccess(
                                                JSONObject response) {
                                            ((BaseActivity) BusinessConsultListAdapter.this.context)
                                                    .closeProgressDialog();
                                            ToastUtil.show(BusinessConsultListAdapter.this.context, -1,
                                                    R.string.i1,
                                                    Toast.LENGTH_LONG);
                                            // After the confirmation toast, the row at the
                                            // captured position is removed with animation.
                                            BusinessConsultListAdapter.this.removeItemAnimated(position);
                                        }

                                        @Override
                                        public void onError2(int errorCode,
                                                             String errorString) {
                                            ((BaseActivity) BusinessConsultListAdapter.this.context)
                                                    .closeProgressDialog();
                                            // On error the dialog closes and the server's
                                            // description is shown; the row stays in the list.
                                            ToastUtil.show(BusinessConsultListAdapter.this.context, -1,ApiHelper.getErrorDesc(errorString),
                                                    Toast.LENGTH_LONG);
                                        }
                                    }), true);
        }

        return result;
    }

    @Override
    protected void onEmptyData() {

        // Reports an empty list to the host context only if it implements DataEmptyListener.
        if (context instanceof DataEmptyListener) {
            ((DataEmptyListener) context).onDataEmpty(true);
        }
    }

    /**
     * Reshapes the server pattern to hours and minutes, e.g. a time part of 14:05:09 becomes
     * 14:05.
     */
    private String formatListTime(String time) {
        return DateUtil.convert(time, "yyyy-MM-dd'T'HH:mm:ss",
                "HH:mm");
    }

    @Override
    public long getHeaderId(int position) {
        // Hashing the day label gives every item with the same label the same id, so all of
        // today's items share one header.
        return getSectionTitle(position).hashCode();
    }

    class ItemViewHolder {
        public TextView accountView;
        public TextView timeView;
        public TextView contentView;
        public ImageView unreadIcon;
    }

    class HeaderViewHolder {
        TextView dateView;
    }

    private String getSectionTitle(int position) {
        String title = null;
        // The section title is the day label of the item at this position.
        BusinessConsultListBean bl = ((BusinessConsultListBean) getItem(position));

        if (bl != null) {
            title = formatDateLabel(bl.Time);
        }
        return title;
    }

    @Override
    public View getHeaderView(int position, View convertView,
                  ViewGroup parent) {
        // A recycled header is reused only if its tag holds a HeaderViewHolder; otherwise a fresh
        // header is inflated and its holder stored in the tag.
        HeaderViewHolder holder = null;
        if (convertView != null) {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        if (convertView == null || holder == null) {
            holder = new HeaderViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fe, parent, false);

            holder.dateView = (TextView) convertView
                    .findViewById(R.id.a8n);

            convertView.setTag(holder);
        }

        CharSequence headerChar = getSectionTitle(position);
        holder.dateView.setText(headerChar);
        return convertView;
    }


    /**
     * Returns 今天 for items dated today, 昨天 for items dated the day before, and the plain
     * yyyy-MM-dd date for anything else.
     */
    private String formatDateLabel(String input) {
        String format = "yyyy-MM-dd'T'HH:mm:ss";
        String dateString = DateUtil.convert(input, format,
                "yyyy-MM-dd");
        String currentDate = DateUtil.format(new Date().getTime(), "yyyy-MM-dd");
        Date d = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // Subtracting one DAY_OF_YEAR through Calendar rolls across month and year boundaries, so
        // yesterday is correct on the first of a month.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        String preDate = DateUtil.format(calendar.getTime().getTime(),
                "yyyy-MM-dd");

        String hintString;
        // The comparison uses formatted day strings, so time of day is ignored: items at 00:01 and
        // at 23:59 of the same day both count as today.
        if (currentDate.equals(dateString)) {
            hintString = "今天";
        } else if (preDate.equals(dateString)) {
            hintString = "昨天";
        } else {
            hintString = dateString;
            return hintString;
        }
        return hintString;
    }

}
