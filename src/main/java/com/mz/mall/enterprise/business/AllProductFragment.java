/*
 * Shows one organisation's products in a pull-to-refresh list and lets the user re-sort it through
 * three tabs: newest, sales and price. Every tab tap changes orderType, recolours the tabs from
 * that value and reloads the shared adapter with a fresh parameter set. initData creates the
 * adapter once and afterwards reuses it with loadUrl, so requestList relies on initData having
 * run. setOrgCode and setComefrom must be called before initData, because their values go into the
 * request and the adapter.
 */
package com.mz.mall.enterprise.business;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

/**
 *全部服务
 */
public class AllProductFragment extends BaseFragment {
    @ViewInject(R.id.ex)
    private PullToRefreshSwipeListView mListView;
    @ViewInject(R.id.xt)
    private TextView mBusinessProductNewest;
    @ViewInject(R.id.xr)
    private TextView mBusinessProductSale;
    @ViewInject(R.id.xu)
    private TextView mBusinessProductPrice;
    private MerchantCommodityAdapter productAdapter;

    /**
     * Organisation whose products are listed; sent as OrgCode on every request.
     */
    private long orgCode;
    /**
     * Sort mode sent as OrderType: 0 newest, 1 sales (the default), 2 and 3 the two price
     * directions, shown with the up and down arrows.
     */
    private int orderType = 1;
    /**
     * Never changed here, so every request sends ProductCategory 0.
     */
    private int productCategory = 0;
    private int comFrom;

    @Override
    public View getContainerView() {
        View contentView = View.inflate(getActivity(), R.layout.c6, null);
        ViewUtils.inject(this,contentView);
        return contentView;
    }

    /**
     * Each action is bound to two view ids, so either view of a pair triggers the same sort
     * change.
     */
    @OnClick({R.id.xt, R.id.xs, R.id.xr, R.id.xq, R.id.cd, R.id.xu})
    private void OnClick(View v){
        switch (v.getId()){
            case R.id.xt:
            case R.id.xs:
                selectNewest();
                break;
            case R.id.xr:
            case R.id.xq:
                selectSale();
                break;
            case R.id.cd:
            case R.id.xu:
                togglePriceSort();
                break;
        }
    }

    public void setOrgCode(Long orgCode) {
        this.orgCode = orgCode;
    }

    /**
     * Only the int part of the Long is kept, and a null argument throws NullPointerException on
     * unboxing; the value reaches the adapter only when initData first builds it.
     */
    public void setComefrom(Long comFrom){
        this.comFrom = comFrom.intValue();
    }

    @Override
    public void initData() {
        RequestParams params = new RequestParams();
        params.put("OrgCode", orgCode);
        params.put("OrderType", orderType);
        params.put("pageSize", 10);
        params.put("ProductCategory",productCategory);
        // The first call builds the adapter with the request; later calls reuse it and just load
        // the new parameters.
        if(productAdapter == null){
            productAdapter = new MerchantCommodityAdapter(mContext,mListView, ApiUrls.ORG_PRODUCT_LIST,params,comFrom);
        }else{
            productAdapter.loadUrl(ApiUrls.ORG_PRODUCT_LIST, params);
        }
        mListView.setAdapter(productAdapter);
    }

    /**
     * 搜索销量
     */
    private void selectSale(){
        orderType=1;
        updateTabStyles();
        requestList();
    }

    /**
     * 搜索价格
     */
    private void togglePriceSort(){
        // Any non-price mode starts at 2; after that each tap flips between 2 and 3, e.g. 1 → 2 →
        // 3 → 2.
        if(orderType!=2&&orderType!=3){
            orderType=2;
        }else if (orderType==2) {
            orderType=3;
        }else if (orderType==3) {
            orderType=2;
        }
        updateTabStyles();
        requestList();
    }

    /**
     * 搜索最新
     */
    private void selectNewest(){
        orderType=0;
        updateTabStyles();
        requestList();
    }

    /**
     * 更新Tab的颜色样式
     */
    private void updateTabStyles(){
        int mSelectedColor = ResUtil.getColor(R.color.c);
        Drawable up_image = ResUtil.getDrawable(R.drawable.dx);
        Drawable none_image = ResUtil.getDrawable(R.drawable.dt);
        Drawable down_image = ResUtil.getDrawable(R.drawable.m7);
        // setCompoundDrawables uses each drawable's existing bounds, so they are sized to their
        // minimum size first or the arrows would not show.
        up_image.setBounds(0, 0, up_image.getMinimumWidth(), up_image.getMinimumHeight());
        none_image.setBounds(0, 0, none_image.getMinimumWidth(), none_image.getMinimumHeight());
        down_image.setBounds(0, 0, down_image.getMinimumWidth(), down_image.getMinimumHeight());
        // Price modes highlight only the price tab and pick the arrow by direction; otherwise the
        // price tab gets the neutral icon and the newest or sales tab is highlighted with colour
        // ah.
        if (orderType==2||orderType==3) {
            mBusinessProductSale.setTextColor(ResUtil.getColor(R.color.ac));
            mBusinessProductNewest.setTextColor(ResUtil.getColor(R.color.ac));
            if (orderType==2) {
                mBusinessProductPrice.setTextColor(mSelectedColor);
                mBusinessProductPrice.setCompoundDrawables(null, null, up_image, null);
            }else if (orderType==3) {
                mBusinessProductPrice.setTextColor(mSelectedColor);
                mBusinessProductPrice.setCompoundDrawables(null, null, down_image, null);
            }
        }else{
            mBusinessProductPrice.setCompoundDrawables(null, null, none_image, null);
            mBusinessProductPrice.setTextColor(ResUtil.getColor(R.color.ac));
            if (orderType==0) {
                mBusinessProductNewest.setTextColor(ResUtil.getColor(R.color.ah));
                mBusinessProductSale.setTextColor(ResUtil.getColor(R.color.ac));
                mBusinessProductPrice.setTextColor(ResUtil.getColor(R.color.ac));
            }else if (orderType==1) {
                mBusinessProductSale.setTextColor(ResUtil.getColor(R.color.ah));
                mBusinessProductNewest.setTextColor(ResUtil.getColor(R.color.ac));
                mBusinessProductPrice.setTextColor(ResUtil.getColor(R.color.ac));
            }
        }
    }

    /**
     * Rebuilds the same parameters as initData from the current orderType and reloads the existing
     * adapter.
     */
    private void requestList(){
        RequestParams params = new RequestParams();
        params.put("OrgCode", orgCode);
        params.put("OrderType", orderType);
        params.put("pageSize", 10);
        params.put("ProductCategory",productCategory);
        productAdapter.loadUrl(ApiUrls.ORG_PRODUCT_LIST, params);
    }

}
