/*
 * Shows one paged list of mail orders filtered by type: setType picks the search type, and
 * initData sends the first list request through a MailOrderAdapter bound to the pull-to-refresh
 * list. Later calls to sendOrderListReq reuse that adapter and reload the same URL with fresh
 * parameters.
 */
package com.mz.mall.mine.mailorder;

import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

public class MailOrderFragment extends BaseFragment {

    @ViewInject(R.id.ex)
    private PullToRefreshSwipeListView mListView;

    private MailOrderAdapter listAdapter;
    /**
     * Stays 0 unless setType runs before initData, and is sent as SearchType.
     */
    private int orderType = 0;

    /**
     * 订单类型
     *
     * @param orderType
     */
    public void setType(Integer orderType) {
        this.orderType = orderType;
    }

    @Override
    public View getContainerView() {
        View containerView = View.inflate(getActivity(), R.layout.ef, null);
        ViewUtils.inject(this, containerView);
        return containerView;
    }

    @Override
    public void initData() {
        sendOrderListReq();
    }

    /**
     * 获得订单列表
     */
    public void sendOrderListReq() {
        RequestParams params = new RequestParams();
        params.put("pageSize", 10);
        params.put("SearchType", orderType);
        // The adapter is built once; later calls, such as the host activity's refresh after a
        // payment, reload it instead of replacing it.
        if (listAdapter == null) {
            listAdapter = new MailOrderAdapter(getActivity(), mListView, ApiUrls.MAIL_ORDER_LIST
                    , params, orderType);
        } else {
            listAdapter.loadUrl(ApiUrls.MAIL_ORDER_LIST, params);
        }
        mListView.setAdapter(listAdapter);
        listAdapter.setEmptyTitleResId(R.string.om);
        listAdapter.setEmptyImageResId(R.drawable.k0);
        listAdapter.setEmptyTextResId(-1);
    }

}
