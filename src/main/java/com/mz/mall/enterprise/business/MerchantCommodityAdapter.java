/*
 * Paging list adapter for a merchant's commodities. onDataParsed turns each response into a
 * PageBean with Gson, hands PageData to addPage, and reads the page's ExtraData to pass the
 * IsFriend, OrgTitle, Cif, Csd and UserCode values to the hosting BusinessMerchantDetailActivity.
 * bindItemView fills a row with the same layout as the service list but with its price block
 * hidden, and a tap opens ProductDetailActivity. A failed request with entryType 3 opens
 * MainActivity and closes the current activity.
 */
package com.mz.mall.enterprise.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.mall.main.MainActivity;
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

import org.json.JSONObject;

public class MerchantCommodityAdapter
        extends BasePagingAdapter<AllCommodityBean, MerchantCommodityAdapter.CommodityHolder> {

    private PageBean<AllCommodityBean> merchantPage;
    private ImageLoader imageLoader;
    private DisplayOptions imageOptions = DisplayOptionsFactory.getOptions(3005);
    /**
     * Read only by onRequestFailed, where 3 is the one value that changes behavior.
     */
    private int entryType;

    public MerchantCommodityAdapter(Context context, PullToRefreshSwipeListView listView, String allCommodityUrl,
            RequestParams params, int entryType) {
        super(context, listView, allCommodityUrl, params);
        imageLoader = ImageLoader.getInstance(context);
        this.entryType = entryType;
    }

    @Override
    protected View createItemView(int position) {
        return LayoutInflater.from(context).inflate(R.layout.bn, null);
    }

    @Override
    protected CommodityHolder createHolder(View convertView) {
        CommodityHolder holder = new CommodityHolder();
        holder.logo = (RoundedImageView) convertView.findViewById(R.id.vl);
        holder.tagA = (ImageView) convertView.findViewById(R.id.vq);
        holder.tagB = (ImageView) convertView.findViewById(R.id.vr);
        holder.rangeView = (TextView) convertView.findViewById(R.id.vp);
        holder.priceView = (TextView) convertView.findViewById(R.id.vo);
        holder.salesView = (TextView) convertView.findViewById(R.id.vs);
        holder.nameView = (TextView) convertView.findViewById(R.id.vn);
        holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.vt);
        convertView.setBackgroundResource(R.drawable.d6);
        return holder;
    }

    @Override
    protected void bindItemView(CommodityHolder holder, AllCommodityBean data, int index) {
        imageLoader.displayImage(data.PicUrl, holder.logo, imageOptions);
        // The price block is hidden on every bind, and unlike the service list this row has no
        // amount view.
        holder.priceLayout.setVisibility(View.GONE);
        holder.nameView.setText(data.ProductName);
        holder.priceView.setText(MoneyUtil.formatDecimal(data.MinPrice, 2));
        holder.tagA.setBackgroundResource(R.drawable.lb);
        holder.tagB.setBackgroundResource(R.drawable.mi);
        holder.salesView.setText(ResUtil.formatString(R.string.vq, data.TransQty));
        // MinPrice 10 with MaxPrice 25 shows the range view; equal prices hide it.
        if (data.MinPrice < data.MaxPrice) {
            holder.rangeView.setVisibility(View.VISIBLE);
        } else {
            holder.rangeView.setVisibility(View.GONE);
        }
        // category 1 shows the flag tags, category 2 hides them and covers the logo
        if (data.ProductCategory == 1) {
            // PostFlag 1 or 2 shows tagA, and tagB needs LocaleFlag to be exactly 1.
            holder.tagA.setVisibility((data.PostFlag == 1 || data.PostFlag == 2) ? View.VISIBLE : View.GONE);
            holder.tagB
            .setVisibility(data.LocaleFlag == 1 ? View.VISIBLE : View.GONE);
            holder.logo.setOverlayVisible(false);
        } else if (data.ProductCategory == 2) {
            // As in the other branches, the overlay and both tags are all set, so nothing from an
            // earlier binding of the holder carries over.
            holder.logo.setOverlayVisible(true);
            holder.tagA.setVisibility(View.GONE);
            holder.tagB.setVisibility(View.GONE);
        } else {
            holder.logo.setOverlayVisible(false);
            holder.tagA.setVisibility(View.GONE);
            holder.tagB.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDataParsed(String data) {
        try {
            merchantPage = new Gson().fromJson(data, new TypeToken<PageBean<AllCommodityBean>>() {
            }.getType());
            // A null page goes to addPage as a null list, and so does the failure path in the
            // catch.
            if (merchantPage != null) {
                addPage(merchantPage.PageData);
                // ExtraData is turned into text and reparsed as a JSONObject. All five keys must
                // be present with matching types, because each getX call throws JSONException
                // otherwise and the exception lands in the catch below.
                if (merchantPage.ExtraData != null) {
                    JSONObject json = new JSONObject(merchantPage.ExtraData.toString());
                    boolean isFriend = json.getBoolean("IsFriend");
                    long code = json.getLong("UserCode");
                    int title = json.getInt("OrgTitle");
                    boolean cif = json.getBoolean("Cif");
                    boolean csd = json.getBoolean("Csd");
                    // The context must be a BusinessMerchantDetailActivity or the cast throws into
                    // the catch. setOrgInfo receives isFriend, cif, csd and title in that order,
                    // and the user code is set by a separate call.
                    if(context != null){
                        ((BusinessMerchantDetailActivity)context).setOrgInfo(isFriend, cif, csd, title);
                        ((BusinessMerchantDetailActivity)context).setUserCode(code);
                    }
                }
            } else {
                addPage((List<AllCommodityBean>) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            addPage((List<AllCommodityBean>) null);
        }
    }
    
    @Override
    public void onRequestError(int errorNo, String strMsg) {
        super.onRequestError(errorNo, strMsg);
    }

    @Override
    public void onRequestFailed() {
         // Only entry type 3 reacts to a failure, starting MainActivity and finishing the current
         // screen, which requires the context to be an Activity. Other entry types do nothing
         // here.
         if(entryType == 3){
             context.startActivity(new Intent(context, MainActivity.class));
             ((Activity)context).finish();
         }
    }

    public class CommodityHolder {
        private RoundedImageView logo;
        private TextView nameView;
        private ImageView tagA;
        private TextView priceView;
        private TextView rangeView;
        private TextView salesView;
        private LinearLayout priceLayout;
        private ImageView tagB;
    }

    @Override
    protected void onItemClick2(int position, AllCommodityBean data) {
        // The product code is passed under the extra key product_code, matching the service list.
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("product_code", data.ProductCode);
        context.startActivity(intent);
    }

}
