/*
 * Home-page banner section that pages through ContentItemBean banners in an auto-scrolling pager
 * with a dot indicator. bindData installs an adapter, sets up the indicator, starts scrolling and
 * stamps lastRefreshTime. refresh, reached through autoRefresh, either requests the frame's
 * DataSource from the server or fetches a category by itemId, and each successful response is fed
 * back into bindData. useRemoteData, stored on each bind, picks which of the two paths refresh
 * takes and which adapter is built.
 */
package com.mz.mall.main.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.PointIndicateView;
import com.mz.platform.widget.ScrollerViewPager;
import com.mz.mall.config.ApiUrls;

import java.util.List;

import org.json.JSONObject;

public class UserBannerView extends BaseItemView {

    private ScrollerViewPager viewPager;
    private PointIndicateView indicator;
    /**
     * Set on every bindData call. True means refresh uses the frame's DataSource URL; false means
     * the category lookup by itemId.
     */
    private boolean useRemoteData;

    public UserBannerView(Context context) {
        super(context);
        initViews();
    }

    public UserBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {

        // Inflated with attachToRoot true, so the layout's children become part of this view and
        // the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.e3, this, true);

        indicator = (PointIndicateView) findViewById(R.id.a33);
        viewPager = (ScrollerViewPager) findViewById(R.id.a32);
    }

    public void startAutoScroll() {
        if (viewPager != null)
            viewPager.startAutoScroll();
    }

    public void stopAutoScroll() {
        if (viewPager != null)
            viewPager.stopAutoScroll();
    }

    /**
     * frameItem is optional: reloads pass null, so the frame set on the first bind is kept.
     * banners must not be null, since its size sizes the indicator.
     */
    public void bindData(final List<ContentItemBean> banners, FrameItemBean frameItem, boolean useRemoteData, String itemId) {
        this.useRemoteData = useRemoteData;
        this.itemId = itemId;

        if (frameItem != null) {
            this.frameItem = frameItem;
        }

        if (useRemoteData) {
            // Remote banners get an adapter built with 3017. Local ones get 3001 and a click
            // listener whose callback does nothing.
            viewPager.setAdapter(new HomeBannerAdapter(getContext(), banners, 3017));
        } else {
            viewPager.setAdapter(new HomeBannerAdapter(getContext(), banners, 3001, new HomeBannerAdapter.BannerClickListener() {
                @Override
                public void onItemClicked() {

                }
            }));
        }

        // The indicator is sized to the banner count and starts at page 0; its page callbacks are
        // left empty.
        indicator.setup(viewPager, banners.size(), 0, true, new PointIndicateView.PageListener() {
            @Override
            public void onPageScrollStateChanged(int index) {

            }

            @Override
            public void onPageSelected(int index) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

        // Scrolling restarts on every bind, including each reload.
        viewPager.startAutoScroll();

        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public void refresh() {
        if (useRemoteData) {
            RequestParams params = new RequestParams();
            // The current itemId is sent, and on success bindData replaces it with the Id from the
            // response. The hosting context must be a BaseActivity, since the request is
            // registered with it through a cast.
            params.put("Id", itemId);

            ((BaseActivity) getContext()).addRequestKey(
                    NetworkClient.getInstance(getContext()).get(ApiUrls.BASE_URL + frameItem.DataSource, params, new ApiHandler<JSONObject>(this) {
                        @Override
                        public void onSuccess(JSONObject result) {
                            BaseResponseBean<ModuleDataBean> moduleData = new Gson().
                                    fromJson(result.toString(), new TypeToken<BaseResponseBean<ModuleDataBean>>() {
                                    }.getType());
                            // Any level of the response may be absent. Only a complete response
                            // rebinds; otherwise the current banners stay, as they do on error.
                            if (moduleData != null && moduleData.Data != null && moduleData.Data.Data != null) {
                                bindData(moduleData.Data.Data, null, true, moduleData.Data.Id);
                            }
                        }

                        @Override
                        public void onError2(int errCode, String failureMessage) {

                        }
                    })
            );

        } else {// 加载本地
            loadLocal();
        }

        // The time is stamped when the request starts, not when it ends, so a failed request still
        // waits a full interval before the next try.
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Fetches the category matching itemId and rebinds it as local data, keeping itemId unchanged.
     */
    private void loadLocal() {
        ((BaseActivity) getContext()).addRequestKey(
                ApiHelper.fetchCategoryByCode(getContext(), itemId, new ApiHandler<JSONObject>(this) {

                    @Override
                    public void onError2(int errCode, String failureMessage) {

                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        List<ContentItemBean> list = ApiHelper.parseContentItemList(result
                                .toString());
                        // A null or empty list leaves the current banners in place; errors are
                        // ignored.
                        if (list != null) {
                            if (list.size() > 0) {
                                bindData(list, null, false, itemId);
                            }
                        }
                    }
                }));
    }
}
