/*
 * Merchant grid section of the home page: a title, a grid of ContentItemBean entries that open a
 * merchant shop when tapped, and an action button whose role comes from the frame's ExtraAction.
 * loadData requests a page of six items from the frame's DataSource, sending PageIndex and
 * PageSize. On success it advances pageIndex and feeds the new items back into bindData, which
 * swaps in a fresh adapter. refresh starts again from page 0, while loadData(true) continues from
 * the current page with the action button disabled until the request ends.
 */
package com.mz.mall.main.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.mall.main.search.MerchantListActivity;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.AdapterGirdView;

import java.util.List;

import org.json.JSONObject;

public class UserEnterpriseView extends BaseItemView {
    private TextView titleView;
    private AdapterGirdView gridView;
    private TextView actionButton;
    private HomeCategoryAdapter adapter;
    /**
     * Next page to request. It starts at 1, a refresh resets it to 0, and each successful response
     * adds 1.
     */
    private int pageIndex = 1;

    public UserEnterpriseView(Context context) {
        super(context);
        initViews();
    }

    public UserEnterpriseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserEnterpriseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Each call builds a new adapter holding only the given items, so a load-more shows the new
     * page in place of the old one instead of appending to it.
     */
    public void bindData(final List<ContentItemBean> items, FrameItemBean frameItem, String itemId) {

        this.itemId = itemId;

        adapter = new HomeCategoryAdapter(getContext(), items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click handler captures this call's items list, the same list the adapter was
                // just built with.
                openMerchantShop(items.get(position));
            }
        });

        // Reloads pass null, so the title and action button set up on the first bind stay
        // unchanged.
        if (frameItem != null) {
            this.frameItem = frameItem;
            titleView.setText(this.frameItem.Title);

            if (this.frameItem.ExtraAction != null) {
                // Type 1 makes the button open the full merchant list and enables it. Type 2 makes
                // it load the next page, and leaves the enabled state to loadData.
                if (this.frameItem.ExtraAction.Type == 1) {

                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMerchantList();
                        }
                    });
                    actionButton.setText(R.string.gk);
                    Drawable drawable = ResUtil.getDrawable(R.drawable.a);
                    // setCompoundDrawables draws a drawable only if it has bounds, so they are set
                    // to its own intrinsic size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    actionButton.setCompoundDrawables(null, null, drawable, null);
                    actionButton.setEnabled(true);

                } else if (this.frameItem.ExtraAction.Type == 2) {

                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(true);
                        }
                    });
                    actionButton.setText(R.string.ga);
                    Drawable drawable = ResUtil.getDrawable(R.drawable.b);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    actionButton.setCompoundDrawables(null, null, drawable, null);

                }
            }
        }

        lastRefreshTime = System.currentTimeMillis();
    }

    private void openMerchantShop(ContentItemBean content) {
        ContentParamsBean params = content.Params;
        Intent intent = new Intent(getContext(), BusinessMerchantShopActivity.class);
        if (params != null) {
            // org_code is passed as a long. With no Params, the shop screen opens without it.
            intent.putExtra("org_code", params.Id);
        }
        getContext().startActivity(intent);
    }

    @Override
    public void refresh() {
        // A timed refresh reloads from the first page rather than fetching more.
        loadData(false);
    }

    private void openMerchantList() {
        Intent intent = new Intent(getContext(), MerchantListActivity.class);
        intent.putExtra("merchant_type_key", 1);
        getContext().startActivity(intent);
    }

    @Override
    public void loadData(boolean more) {
        // For a load-more, the button is disabled until the response or error enables it again, so
        // repeated taps cannot send overlapping page requests. A refresh leaves it enabled.
        actionButton.setEnabled(!more);
        // Example: after the first bind pageIndex is 1. Tapping more requests page 1 and then
        // moves to 2, while a refresh requests page 0 and then moves to 1.
        if (!more) {
            // 刷新
            pageIndex = 0;
        }
        RequestParams params = new RequestParams();
        params.put("Id", itemId);
        // 分页
        params.put("PageIndex", Integer.valueOf(pageIndex));
        // Each page holds six items.
        int size = 6;
        params.put("PageSize", Integer.valueOf(size));

        // Only DataType 2 frames send SearchType. frameItem must already be set by a bind, since
        // its DataSource forms the URL.
        if (frameItem.DataType == 2) {// 筛选
            params.put("SearchType", Integer.valueOf(frameItem.SearchType));
        }

        ((BaseActivity) getContext()).addRequestKey(NetworkClient.getInstance(getContext())
                .get(ApiUrls.BASE_URL + frameItem.DataSource, params,
                        new ApiHandler<JSONObject>(this) {

                            @Override
                            public void onSuccess(JSONObject result) {
                                // pageIndex advances only on success, so a failed page is
                                // requested again on the next tap.
                                pageIndex++;
                                actionButton.setEnabled(true);
                                BaseResponseBean<ModuleDataBean> bean = new Gson().fromJson(
                                        result.toString(),
                                        new TypeToken<BaseResponseBean<ModuleDataBean>>() {
                                        }.getType());
                                if (bean != null && bean.Data != null) {
                                    ModuleDataBean data = bean.Data;
                                    if (data.Data != null) {
                                        // The Id in the response becomes the itemId for later
                                        // requests; a response without Data leaves the grid
                                        // unchanged.
                                        bindData(data.Data, null, data.Id);
                                    }
                                }
                            }

                            @Override
                            public void onError2(int errCode, String failureMessage) {
                                actionButton.setEnabled(true);
                            }
                        }));

        // Stamped when the request is sent, so autoRefresh measures its interval from the start of
        // the last load, whether or not it succeeded.
        lastRefreshTime = System.currentTimeMillis();

    }

    private void initViews() {
        // The layout is attached to this view, so the returned root is this view and the lookups
        // search the inflated children.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.e4, this, true);

        titleView = (TextView) contentView.findViewById(R.id.a5c);
        gridView = (AdapterGirdView) contentView.findViewById(R.id.a5e);
        actionButton = (TextView) contentView.findViewById(R.id.a5d);
    }
}
