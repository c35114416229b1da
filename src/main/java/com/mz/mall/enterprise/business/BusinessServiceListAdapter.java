/*
 * Paging list adapter that shows a merchant's services. onDataParsed turns each response into a
 * PageBean with Gson and hands its PageData to addPage. createItemView and createHolder build a
 * row and collect its views into a ServiceHolder, and bindItemView fills those views from one
 * BusinessServiceBean. Tapping a row opens ProductDetailActivity for that item's ProductCode.
 */
package com.mz.mall.enterprise.business;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.platform.base.PageBean;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.RoundedImageView;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.List;

public class BusinessServiceListAdapter
        extends BasePagingAdapter<BusinessServiceBean, BusinessServiceListAdapter.ServiceHolder> {

    /**
     * Holds the most recently parsed page and is replaced on each response.
     */
    private PageBean<BusinessServiceBean> servicePage;
    private ImageLoader imageLoader;
    /**
     * Fetched once and shared by every row's image load.
     */
    private DisplayOptions imageOptions = DisplayOptionsFactory.getOptions(3005);

    public BusinessServiceListAdapter(Context context, PullToRefreshSwipeListView listView, String serviceUrl,
            RequestParams params) {
        super(context, listView, serviceUrl, params);
        imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    protected View createItemView(int position) {
        return LayoutInflater.from(context).inflate(R.layout.bn, null);
    }

    @Override
    protected ServiceHolder createHolder(View convertView) {
        ServiceHolder holder = new ServiceHolder();
        holder.logo = (RoundedImageView) convertView.findViewById(R.id.vl);
        holder.tagA = (ImageView) convertView.findViewById(R.id.vq);
        holder.tagB = (ImageView) convertView.findViewById(R.id.vr);
        holder.priceView = (TextView) convertView.findViewById(R.id.vo);
        holder.salesView = (TextView) convertView.findViewById(R.id.vs);
        holder.nameView = (TextView) convertView.findViewById(R.id.vn);
        holder.rangeView = (TextView) convertView.findViewById(R.id.vp);
        holder.amountView = (TextView) convertView.findViewById(R.id.vu);
        // The row background is set once when the holder is built, not on each bind.
        convertView.setBackgroundResource(R.drawable.d6);
        return holder;
    }

    @Override
    protected void bindItemView(ServiceHolder holder, BusinessServiceBean data, int index) {
        imageLoader.displayImage(data.PicUrl, holder.logo, imageOptions);
        holder.nameView.setText(data.ProductName);
        // MinPrice is formatted with 2 as the decimal argument, and rangeView below appears only
        // when a larger MaxPrice exists.
        holder.priceView.setText(MoneyUtil.formatDecimal(data.MinPrice, 2));
        holder.tagA.setBackgroundResource(R.drawable.lb);
        holder.tagB.setBackgroundResource(R.drawable.mi);
        holder.salesView.setText(ResUtil.formatString(R.string.vq, data.TransQty));
        // Unlike the commodity list, this row also fills the amount view, passing TransAmount
        // through formatWanYuan.
        holder.amountView.setText(MoneyUtil.formatWanYuan(data.TransAmount));
        // The comparison is strict: MinPrice 10 with MaxPrice 25 shows the range view, while 10
        // with 10 hides it.
        if (data.MinPrice < data.MaxPrice) {
            holder.rangeView.setVisibility(View.VISIBLE);
        } else {
            holder.rangeView.setVisibility(View.GONE);
        }
                // category 1 shows the flag tags, category 2 hides them and covers the logo
                if (data.ProductCategory == 1) {
                    // PostFlag 1 or 2 shows tagA, and any other value, such as 0, hides it; tagB
                    // needs LocaleFlag to be exactly 1.
                    holder.tagA.setVisibility((data.PostFlag == 1 
                            || data.PostFlag == 2)? View.VISIBLE : View.GONE);
                    holder.tagB.setVisibility(data.LocaleFlag == 1 ? View.VISIBLE : View.GONE);
                    holder.logo.setOverlayVisible(false);
                } else if (data.ProductCategory == 2) {
                    holder.tagA.setVisibility(View.GONE);
                    holder.tagB.setVisibility(View.GONE);
                    holder.logo.setOverlayVisible(true);
                } else {
                    holder.tagA.setVisibility(View.GONE);
                    holder.tagB.setVisibility(View.GONE);
                    holder.logo.setOverlayVisible(false);
                }
    }

    @Override
    protected void onDataParsed(String data) {
        try {
            // A null result from Gson still reaches addPage, as a null list, and a parse exception
            // also ends in addPage with a null list. Either way a bad response is reported as an
            // empty page rather than skipped.
            servicePage = new Gson().fromJson(data, new TypeToken<PageBean<BusinessServiceBean>>() {
            }.getType());
            if (servicePage != null) {
                addPage(servicePage.PageData);
            } else {
                addPage((List<BusinessServiceBean>) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            addPage((List<BusinessServiceBean>) null);
        }
    }

    /**
     * Fields are filled once in createHolder and read on every bind.
     */
    public class ServiceHolder {
        private RoundedImageView logo;
        private TextView nameView;
        private ImageView tagA;
        private TextView priceView;
        private TextView rangeView;
        private TextView salesView;
        private TextView amountView;
        private ImageView tagB;
    }

    @Override
    protected void onItemClick2(int position, BusinessServiceBean data) {
        // The product code is passed under the extra key product_code.
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("product_code", data.ProductCode);
        context.startActivity(intent);
    }

}
