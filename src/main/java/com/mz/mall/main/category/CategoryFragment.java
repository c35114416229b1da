/*
 * Shows a banner pager above a grid of industry categories, each of which opens
 * BusinessClassifyServerActivity. initData first shows any banner and category lists cached in
 * files under prefixed keys, then fetches both from the network; pull-to-refresh fetches both
 * again. showBanner and setView each write the list they display back to its cache file, so a
 * later start shows the last data displayed. Views are bound by injection in getContainerView, and
 * initData uses those bound fields.
 */
package com.mz.mall.main.category;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.enterprise.business.BusinessClassifyServerActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.common.banner.CommonBannerAdapter;
import com.mz.platform.common.banner.CommonBannerBean;
import com.mz.platform.common.webview.WebHashes;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.AdapterGirdView;
import com.mz.platform.widget.PointIndicateView;
import com.mz.platform.widget.ScrollerViewPager;
import com.mz.platform.widget.pulltorefresh.DrawableLoadingLayout;
import com.mz.platform.widget.pulltorefresh.PullToRefreshBase;
import com.mz.platform.widget.pulltorefresh.PullToRefreshScrollView;

import java.util.List;

import org.json.JSONObject;

public class CategoryFragment extends BaseFragment {

    @ViewInject(R.id.a2z)
    private PullToRefreshScrollView mScrollView;
    @ViewInject(R.id.a31)
    private FrameLayout mBannerFrame;
    @ViewInject(R.id.a32)
    private ScrollerViewPager mBanner;
    @ViewInject(R.id.a33)
    private PointIndicateView mIndicate;
    @ViewInject(R.id.a34)
    private AdapterGirdView mCategoryGrid;

    /**
     * Cache file names; onCreate prefixes both with StorageUtil.getCachePrefix(), and before then
     * they hold the bare names.
     */
    private String userCategoryKey = "userCategory";
    private String userBannerKey = "userBanner";
    /**
     * Tag of the latest category request, which its callbacks use to close progress registered
     * under that tag.
     */
    private String requestTag;
    private IndustryAdapter adapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        userCategoryKey = StorageUtil.getCachePrefix() + userCategoryKey;
        userBannerKey = StorageUtil.getCachePrefix() + userBannerKey;
    }

    @Override
    public View getContainerView() {
        View view = createContentView();
        if (view != null) {
            // Binds the @ViewInject fields to the inflated layout; they stay null if inflation
            // returns null.
            ViewUtils.inject(this, view);
        }
        return view;
    }

    @Override
    public void initData() {
        loadCache();

        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Both reloads run without a dialog; only the category callbacks end the refresh
                // animation.
                loadBanner();
                loadCategories(false);
            }
        });

        DrawableLoadingLayout<ScrollView> indicator = new DrawableLoadingLayout<ScrollView>(mContext);
        indicator.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refresh);
        mScrollView.setOnPullEventListener(indicator);
    }

    private void loadCache() {
        String banner = StorageUtil.readFile(userBannerKey);
        // An empty cache triggers only the network load; otherwise a non-empty cached list is
        // shown first and the network load still follows to refresh it.
        if (TextUtils.isEmpty(banner)) {
            loadBanner();// 加载网络
        } else {
            try {
                List<CommonBannerBean> bannerList = new Gson().fromJson(banner, new TypeToken<List<CommonBannerBean>>() {
                }.getType());
                if (bannerList != null && bannerList.size() > 0) {
                    // 加载缓存
                    showBanner(mBanner, mIndicate, bannerList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadBanner();// 加载网络
        }

        String content = StorageUtil.readFile(userCategoryKey);
        // With no cached categories the network load shows a progress dialog; with cached ones,
        // even an empty list, the grid is filled first and the reload shows no dialog.
        if (TextUtils.isEmpty(content)) {
            loadCategories(true);// 加载网络
        } else {
            try {
                List<IndustryItemBean> categoryList = new Gson().fromJson(content, new TypeToken<List<IndustryItemBean>>() {
                }.getType());
                if (categoryList != null) {
                    setView(categoryList);// 加载缓存
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadCategories(false);// 加载网络
        }
    }

    private void loadCategories(boolean isShowDlg) {
        RequestParams params = new RequestParams();

        requestTag = NetworkClient.getInstance(mContext).get(ApiUrls.INDUSTRY_LIST, params, new ApiHandler<JSONObject>(this) {

            @Override
            public void onSuccess(JSONObject jsonParser) {
                // Both outcomes close progress for requestTag and end the pull-to-refresh state,
                // whether or not a dialog was shown.
                closeProgress(requestTag);
                mScrollView.onRefreshComplete();

                String jsonStr = jsonParser.toString();
                try {
                    BaseResponseBean<List<IndustryItemBean>> base = new Gson().fromJson(jsonStr, new TypeToken<BaseResponseBean<List<IndustryItemBean>>>() {
                    }.getType());
                    if (base != null && base.Data != null) {
                        // setView rebuilds the grid and writes the fresh list to the cache.
                        setView((base.Data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError2(int errorCode, String msg) {
                closeProgress(requestTag);
                mScrollView.onRefreshComplete();
            }
        });

        // A dialog is shown only on a first load without cache; otherwise the tag is just
        // registered with the fragment.
        if (isShowDlg) {
            showProgress(requestTag, false);
        } else {
            addRequestCode(requestTag);
        }
    }

    public void setView(final List<IndustryItemBean> list) {
        // A new adapter replaces the old one each time; the click listener reads the same list, so
        // a position maps straight to its bean.
        adapter = new IndustryAdapter(mContext, list);
        mCategoryGrid.setAdapter(adapter);
        mCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IndustryItemBean bean = list.get(position);
                openCategory(bean);
            }
        });

        // Rewrites the cache even when the list came from it, keeping the file in step with what
        // is shown.
        StorageUtil.writeFile(new Gson().toJson(list), userCategoryKey);
    }

    private void openCategory(IndustryItemBean bean) {
        Intent intent = new Intent(mContext, BusinessClassifyServerActivity.class);
        // The category's numeric Code goes as an int extra and its Name as a string.
        intent.putExtra("product_code", bean.Code);
        intent.putExtra("product_name", bean.Name);
        mContext.startActivity(intent);
    }

    private View createContentView() {
        return View.inflate(mContext, R.layout.dk, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null checks cover pause or resume before the views are injected.
        if (mBanner != null) {
            mBanner.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBanner != null) {
            mBanner.stopAutoScroll();
        }
    }

    private void loadBanner() {
        addRequestCode(ApiHelper.fetchCategoryByCode(mContext, WebHashes.hash3, new ApiHandler<JSONObject>(this) {

            @Override
            public void onSuccess(JSONObject response) {
                List<CommonBannerBean> bannerList = ApiHelper.parseBannerList(response.toString());
                if (bannerList != null && bannerList.size() > 0) {
                    showBanner(mBanner, mIndicate, bannerList);
                }
            }

            @Override
            public void onError2(int errorCode, String msg) {
                // A failed banner load only shows a toast; banners already shown stay visible.
                ToastUtil.show(mContext, ApiHelper.getErrorDesc(msg));
            }
        }));
    }

    private void showBanner(ScrollerViewPager viewPager, PointIndicateView indicator,  List<CommonBannerBean> bannerList) {
        // Caches the list first, so banners shown from either source are saved.
        StorageUtil.writeFile(new Gson().toJson(bannerList), userBannerKey);

        CommonBannerAdapter adapter = new CommonBannerAdapter(this.getActivity(), bannerList, 3001);
        viewPager.setAdapter(adapter);

        // One point per banner; the page callbacks do nothing.
        indicator.setup(viewPager, bannerList.size(), 0, true, new PointIndicateView.PageListener() {

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                  int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        // Auto-scroll also restarts in onResume and stops in onPause.
        viewPager.startAutoScroll();
    }
}
