/*
 * Shows the detail of one oriented barter order and the actions allowed on it, chosen by trade
 * side (sent or received) and numeric order status. addViewIntoContent reads the order code, side
 * and caller flag from the launching Intent, picks the sent or received detail URL, and starts a
 * GET request. A successful response has its "Data" object parsed by Gson into
 * OrientedTradeDetailBean; bindTradeDetail fills the header, goods area, remark and trade log, and
 * initStatusBar then shows one of three bottom button layouts. Taps go through mBtnClickListener
 * to OrientedBarterOrderActions, and TradeResultCallback posts each outcome to mHandler, which
 * toasts errors or returns a result and closes the screen. mTradeType and mTradeStatus are shared
 * by layout and dispatch, so the status must be bound before the buttons are set up.
 */
package com.mz.mall.mine.orientedbartermsg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ClipboardUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.AdapterListView;

import java.util.List;

import org.json.JSONObject;

public class OrientedBarterTradeDetailActivity extends BaseActivity {

    /**
     * Set to the activity itself in addViewIntoContent and passed to every
     * OrientedBarterOrderActions call and TradeResultCallback, so it has to be assigned before any
     * button can be tapped.
     */
    private Context mContext;

    // 用于标记当前订单的id号
    private long mOrderCode;

    // 用于标记当前订单状态值
    private int mTradeStatus = 101;

    // 用于标记订單类型是收到的还是发出的
    private int mTradeType;

    /**
     * Read from the "key_trade_detail_from" extra with a default of 1; mHandler returns a result
     * and finishes only when this is 1, so with any other value a successful action leaves the
     * screen open.
     */
    private int mDetailFrom = 1;

    // 用于标记请求订单详情的请求地址
    private String mApiUrl;

    /**
     * Shown and hidden by the R.id.w4 click in onClick.
     */
    @ViewInject(R.id.a9h)
    private View mKindlyTips;

    /**
     * Displays the service number through a format string; tapping it copies the number to the
     * clipboard.
     */
    @ViewInject(R.id.a9i)
    private TextView mTvServiceLine;

    /**
     * Hidden while the intent is read and made visible only in initStatusBar, after a detail has
     * been bound, so no action button can be tapped before mTradeStatus holds the server value.
     */
    @ViewInject(R.id.a9j)
    private View mBootomActionLayout;

    /**
     * Filled with a label string followed by detail.OrderCode.
     */
    @ViewInject(R.id.a9k)
    private TextView mTvDetailOrderNumber;

    /**
     * Filled by getStatusText from the loaded status.
     */
    @ViewInject(R.id.a9l)
    private TextView mTvDetailOrderStatus;

    // 显示报盘商品的FrameLayout
    @ViewInject(R.id.a9m)
    private FrameLayout mLyOfferGoodsList;

    /**
     * Shown or hidden together with the remark views by bindRemark; the status-101 branch of
     * bindTradeDetail does not touch it.
     */
    @ViewInject(R.id.a9n)
    private View mGoodlistDivideLine;
    // 备注的Title显示“卖家备注/买家备注”
    @ViewInject(R.id.a9o)
    private TextView mTvBarterTradeRemark;
    // 备注的内容
    @ViewInject(R.id.a9p)
    private TextView mTvBarterTradeRemarkContent;
    //交易管道
    @ViewInject(R.id.a9q)
    private TextView mTvTradePipeline;
    // 用于展示【交易管道】Title下面的分割线
    @ViewInject(R.id.a9r)
    private View mTradePipelineDivideline;

    // 交易管道记录列表
    @ViewInject(R.id.a9s)
    private AdapterListView mTradePipeline;

    /**
     * Single action button; its id R.id.a9t is what mBtnClickListener tests for in single-button
     * statuses, and its label is set per status in initStatusBar.
     */
    @ViewInject(R.id.a9t)
    private Button mLySingleBtnBarter;

    /**
     * Container for the two-button row; only one of the single, double and multi containers is
     * visible at a time.
     */
    @ViewInject(R.id.a9u)
    private LinearLayout mLyDoubleBtnBarter;

    /**
     * Left button of the two-button row (R.id.a9v in the click dispatch).
     */
    @ViewInject(R.id.a9v)
    private Button mDoubleLeftBtn;

    /**
     * Right button of the two-button row (R.id.a9w in the click dispatch).
     */
    @ViewInject(R.id.a9w)
    private Button mDoubleRightBtn;

    /**
     * Wraps both the multi-action row and mTvTips; updateMultiButtons decides which of the two is
     * visible inside it.
     */
    @ViewInject(R.id.a9x)
    private FrameLayout mLyMultiBtnBarter;

    /**
     * Row holding the three text actions and the fourth button; hidden by updateMultiButtons when
     * a tip replaces it.
     */
    @ViewInject(R.id.a9y)
    private LinearLayout mMultiBtnBarter;

    /**
     * First multi-row action, dispatched as R.id.a9z.
     */
    @ViewInject(R.id.a9z)
    private TextView mTvMultiFirst;

    /**
     * Second multi-row action, dispatched as R.id.a_0.
     */
    @ViewInject(R.id.a_0)
    private TextView mTvMultiSecond;

    /**
     * Third multi-row action, dispatched as R.id.a_1.
     */
    @ViewInject(R.id.a_1)
    private TextView mTvMultiThree;

    /**
     * Fourth multi-row action, dispatched as R.id.a_2.
     */
    @ViewInject(R.id.a_2)
    private Button mBtnMultiFour;

    /**
     * Tip text shown instead of the multi-action row for statuses 402, 403 and 404, depending on
     * side.
     */
    @ViewInject(R.id.a_3)
    private TextView mTvTips;

    /**
     * Created only when the loaded status is not 101; it receives the detail and trade type as
     * arguments and reports tab changes back so the remark can be rebound.
     */
    private OrientedBarterInfoTabFragment mInfoTabFragment;
    // 操作订单或者单个商品的处理
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch uses three keys: side, status group, and clicked view id; an id not handled
            // for the current status does nothing. Actions that get a TradeResultCallback carry a
            // code (2, 8, 16, 256 or 1024) that becomes msg.what in mHandler and is returned as
            // "key_trade_action". For example, a seller in status 201 tapping the right button
            // opens the comment dialog with code 2; on success mHandler receives what 2 and, with
            // mDetailFrom 1, finishes with that code in the result.
            if (mTradeType == BarterTabConstants.TAB_TYPE_SENT) {
                // 卖家界面
                switch (mTradeStatus) {
                    // In seller status 101 initStatusBar shows only the single button, so only
                    // R.id.a9t is handled.
                    case 101:
                        if (v.getId() == R.id.a9t) { // 申请取消
                            // 进入取消订单界面
                            OrientedBarterOrderActions.showCommentDialogWithType(mContext, mOrderCode, mTradeType, new TradeResultCallback(mContext, 2));
                        }
                        break;
                    // Seller status 201 shows the two-button row: the left button goes to the
                    // cancel-confirmation dialog with code 16, the right to the comment dialog
                    // with code 2.
                    case 201:
                        switch (v.getId()) {
                            case R.id.a9v: // 拒绝取消申请
                                OrientedBarterOrderActions.showConfirmCancelDialog(mContext, mOrderCode, mTradeType, new TradeResultCallback(mContext, 16));
                                break;
                            case R.id.a9w: // 取消订单
                                OrientedBarterOrderActions.showCommentDialogWithType(mContext, mOrderCode, mTradeType, new TradeResultCallback(mContext, 2));
                                break;
                            default:
                                break;
                        }
                        break;
                    // Statuses 301 and 302 show only the single button, and its tap calls
                    // showUnavailableHint, which takes no callback.
                    case 301:
                    case 302:
                        if (v.getId() == R.id.a9t) { // 确认收货
                            OrientedBarterOrderActions.showUnavailableHint(mContext, mOrderCode, mTradeType);
                        }
                        break;
                    // Statuses 401 to 404 use the multi-action row; when updateMultiButtons hides
                    // that row (seller 402, any 404) it is GONE, so these ids cannot be clicked.
                    case 401:
                    case 402:
                    case 403:
                    case 404:
                        switch (v.getId()) {
                            case R.id.a9z: // 联系买家
                                OrientedBarterOrderActions.showUnavailableNotice(mContext, mOrderCode, mTradeType);
                                break;
                            case R.id.a_0: // 延长收货
                                // Only this multi-row action sends a request with a callback (code
                                // 256); the other three take no TradeResultCallback.
                                OrientedBarterOrderActions.postOrderRequest(mContext, mOrderCode, mTradeType, new TradeResultCallback(mContext, 256));
                                break;
                            case R.id.a_1: // 查看物流
                                OrientedBarterOrderActions.showUnavailableWarning(mContext, mOrderCode, mTradeType);
                                break;
                            case R.id.a_2: // 申请退款
                                // Gets the current status instead of a callback, so nothing from
                                // this call is routed to mHandler by this class.
                                OrientedBarterOrderActions.startPaymentFlow(mContext, mOrderCode, mTradeType, mTradeStatus);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Seller statuses 501 to 507 share the two-button row; only the right button
                    // carries a callback (code 1024).
                    case 501:
                    case 502:
                    case 503:
                    case 504:
                    case 505:
                    case 506:
                    case 507:
                        switch (v.getId()) {
                            case R.id.a9v: // 拒绝退款申请
                                OrientedBarterOrderActions.showUnavailableAlert(mContext, mOrderCode, mTradeType);
                                break;
                            case R.id.a9w: // 同意退款申请
                                OrientedBarterOrderActions.showConfirmActionDialog(mContext, mOrderCode, mTradeType, new TradeResultCallback(mContext, 1024));
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // 买家界面
                switch (mTradeStatus) {
                    // Buyer side, taken for any mTradeType other than TAB_TYPE_SENT. Status 101
                    // shows two buttons: the left calls showUnavailableMessage with no callback,
                    // the right opens the simple comment dialog with code 8.
                    case 101:
                        switch (v.getId()) {
                            case R.id.a9v: // 取消订单
                                OrientedBarterOrderActions.showUnavailableMessage(mContext, mOrderCode, mTradeType);
                                break;
                            case R.id.a9w: // 同意报价
                                OrientedBarterOrderActions.showCommentDialogSimple(mContext, mOrderCode, mTradeType, new TradeResultCallback(mContext, 8));
                                break;
                            default:
                                break;
                        }
                        break;
                    // Buyer status 201 shows the single button and reuses the comment dialog with
                    // code 2, as in the seller's status 201 right button.
                    case 201: // 申请取消
                        if (v.getId() == R.id.a9t) {
                            OrientedBarterOrderActions.showCommentDialogWithType(mContext, mOrderCode, mTradeType, new TradeResultCallback(mContext, 2));
                        }
                        break;
                    // Same handling as the seller side for statuses 301 and 302.
                    case 301:
                    case 302:
                        if (v.getId() == R.id.a9t) { // 确认收货
                            OrientedBarterOrderActions.showUnavailableHint(mContext, mOrderCode, mTradeType);
                        }
                        break;
                    // Same four actions and codes as the seller's 401 to 404 group; the row is
                    // hidden for buyer 403 and for 404.
                    case 401:
                    case 402:
                    case 403:
                    case 404:
                        switch (v.getId()) {
                            case R.id.a9z: // 联系卖家
                                OrientedBarterOrderActions.showUnavailableNotice(mContext, mOrderCode, mTradeType);
                                break;
                            case R.id.a_0: // 延长收货
                                OrientedBarterOrderActions.postOrderRequest(mContext, mOrderCode, mTradeType, new TradeResultCallback(mContext, 256));
                                break;
                            case R.id.a_1: // 查看物流
                                OrientedBarterOrderActions.showUnavailableWarning(mContext,mOrderCode,mTradeType);
                                break;
                            case R.id.a_2: // 申请退款
                                OrientedBarterOrderActions.startPaymentFlow(mContext, mOrderCode, mTradeType, mTradeStatus);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Buyer statuses 501 to 507 show only the single button, which uses the same
                    // confirm dialog and code 1024 as the seller's right button.
                    case 501:
                    case 502:
                    case 503:
                    case 504:
                    case 505:
                    case 506:
                    case 507:
                        if (v.getId() == R.id.a9t) { // 取消退款申请
                            OrientedBarterOrderActions.showConfirmActionDialog(mContext, mOrderCode, mTradeType, new TradeResultCallback(mContext, 1024));
                        }
                        break;
                    // Statuses outside the listed groups ignore every tap; initStatusBar also
                    // shows no button container for them.
                    default:
                        break;
                }
            }
        }
    };

    /**
     * registerNetworkReceiver must run before setStatusBarTranslucent, because the request reads
     * the mOrderCode and mApiUrl it sets; passing true shows a progress indicator for the first
     * load.
     */
    @Override
    public void addViewIntoContent() {
        mContext = this;
        addView(R.layout.fi);
        setTitle(R.string.a0p);
        setRightDrawable(R.drawable.bl);
        registerNetworkReceiver();
        setStatusBarTranslucent(true);
    }

    /**
     * Reads the launch extras, picks the detail URL for the side, and hides the bottom bar until
     * data arrives.
     */
    private void registerNetworkReceiver() {
        Intent intent = getIntent();
        // 接收订单id和订单类型以及跳转类型值
        mOrderCode = intent.getLongExtra("key_order_code", 0L); // 订单id
        // getLongExtra returns its default when the extra was stored as an int, so an int order
        // code is read as a second try; for example an int 12345 gives 0 from getLongExtra and
        // 12345 here. If both reads give 0, the request is still sent with OrderCode 0.
        if (mOrderCode == 0L) {
            mOrderCode = intent.getIntExtra("key_order_code", 0);
        }
        // Defaults to the sent side; any value other than TAB_TYPE_SENT selects the received URL
        // here and the buyer branches elsewhere.
        mTradeType = intent.getIntExtra("key_trade_type",BarterTabConstants.TAB_TYPE_SENT); // 交易类型
        mDetailFrom = intent.getIntExtra("key_trade_detail_from",1); // 订单详情来源的动作
        if (mTradeType == BarterTabConstants.TAB_TYPE_SENT) {
            mApiUrl = ApiUrls.SENT_TRADE_DETAIL;
        } else {
            mApiUrl = ApiUrls.RECEIVED_TRADE_DETAIL;
        }
        mBootomActionLayout.setVisibility(View.GONE);
    }

    /**
     * Issues the detail GET with the order code as "OrderCode"; the retry listeners call it again
     * with true, so each retry shows progress too. Without loading, the request key is only
     * registered through addRequestKey.
     */
    private void setStatusBarTranslucent(boolean showLoading) {
        RequestParams params = new RequestParams();
        params.put("OrderCode", Long.valueOf(mOrderCode));

        String key = NetworkClient.getInstance(this).get(mApiUrl, params, new ApiHandler<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject response) {
                closeProgress();
                // JSONObject.toString() gives at least "{}", so this check passes for any response
                // object; a missing "Data" leaves jsonData null, Gson returns null for a null
                // string, and the failed view with retry is shown.
                if (!TextUtils.isEmpty(response.toString())) {
                    Object data = response.opt("Data");
                    String jsonData = (data == null) ? null : data.toString();

                    Gson gson = new Gson();
                    // Gson maps the Data object's field names onto the bean's public fields such
                    // as Status, OrderCode and LogList.
                    final OrientedTradeDetailBean tradeDetail = gson.fromJson(jsonData, new TypeToken<OrientedTradeDetailBean>() {
                    }.getType());

                    if (tradeDetail == null) {
                        showFailedView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setStatusBarTranslucent(true);
                            }
                        });
                        return;
                    }

                    // bindTradeDetail must come first because it sets mTradeStatus, which
                    // initStatusBar reads to choose the buttons.
                    bindTradeDetail(tradeDetail);

                    initStatusBar();
                }
            }

            @Override
            public void onError2(int errorCode, String errorString) {
                // Any request error closes the progress, toasts the description from getErrorDesc,
                // and offers a retry that reloads with progress.
                closeProgress();
                // toast用户交易结果信息
                ToastUtil.show(OrientedBarterTradeDetailActivity.this, OrientedBarterOrderActions.getErrorDesc(errorString));

                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setStatusBarTranslucent(true);
                    }
                });
            }
        });

        // The key returned by NetworkClient ties the request to either the progress dialog or the
        // activity's request list.
        if (showLoading) {
            showProgress(key, false);
        } else {
            addRequestKey(key);
        }
    }

    private void bindTradeDetail(final OrientedTradeDetailBean detail) {
        // Stored first so the click dispatch and initStatusBar work from the server status rather
        // than the default 101.
        mTradeStatus = detail.Status;
        String servicePhoneNumber = "4001234567";
        // The copy listener below uses its own literal, so changing the displayed number means
        // changing both strings.
        mTvServiceLine.setText(String.format(getString(R.string.a18), servicePhoneNumber));

        mTvServiceLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtil.copy(OrientedBarterTradeDetailActivity.this, "4001234567");
            }
        });

        // 设置订单号和订单状态
        mTvDetailOrderNumber.setText(getString(R.string.mu) + detail.OrderCode);
        mTvDetailOrderStatus.setText(getStatusText(detail.Status));

        // Status 101 inflates the goods layout straight into the goods frame; every other status
        // places the tab fragment in the same container (R.id.a9m).
        if (mTradeStatus == 101) { // 待报价不显示Tab
            View view = LayoutInflater.from(this).inflate(R.layout.fm, null);

            //可兑数量和可兑价格暂不显示
            view.findViewById(R.id.aam).setVisibility(View.GONE);
            view.findViewById(R.id.aan).setVisibility(View.GONE);

            mLyOfferGoodsList.addView(view);
            // 商店层显示数据
            View shopLayout = view.findViewById(R.id.aa9);
            TextView tvShopName = (TextView) view.findViewById(R.id.aaa);
            // “报盘商品”文字显示
            TextView tvTitle = (TextView) view.findViewById(R.id.aae);
            View itemLayout = view.findViewById(R.id.aab);
            TextView tvBarterAdd = (TextView) view.findViewById(R.id.aak);
            TextView tvCosts = (TextView) view.findViewById(R.id.vu);

            // 适配器的显示
            itemLayout.setVisibility(View.VISIBLE);
            // The sent side shows ToOrgName and the received side shows FromOrgName; the shop
            // click below uses the matching org code.
            tvShopName.setText((mTradeType == BarterTabConstants.TAB_TYPE_SENT) ? detail.ToOrgName : detail.FromOrgName);
            float barterCosts = detail.FromAmount;
            float barterAdd = detail.FromBarterAdd;
            // The extra-amount row appears only for a positive value: 0.0 hides it, 12.5 shows
            // "12.5"; the cost uses String.valueOf too, so 100 shows "100.0".
            if (barterAdd > 0) {
                tvBarterAdd.setText(String.valueOf(barterAdd));
                view.findViewById(R.id.aaj).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.aaj).setVisibility(View.GONE);
            }
            tvCosts.setText(String.valueOf(barterCosts));


            AdapterListView productList = (AdapterListView) view.findViewById(R.id.aaf);

            final ProductListAdapter productAdapter = new ProductListAdapter(this);

            final List<ProductsBean> productInfos = detail.FromProductList;
            // A null or empty FromProductList shows the empty-state view instead of the list; both
            // titles depend on the side.
            if (productInfos != null && !productInfos.isEmpty()) {
                // 表示有可兑商品
                view.findViewById(R.id.aag).setVisibility(View.VISIBLE);
                view.findViewById(R.id.aai).setVisibility(View.VISIBLE);
                tvTitle.setText(getString((mTradeType == BarterTabConstants.TAB_TYPE_SENT) ? R.string.a0l : R.string.a0h));

                productAdapter.setProducts(productInfos);
                productList.setAdapter(productAdapter);
            } else {
                // 表示无可兑商品
                view.findViewById(R.id.aag).setVisibility(View.GONE);
                view.findViewById(R.id.aai).setVisibility(View.GONE);
                view.findViewById(R.id.aah).setVisibility(View.VISIBLE);
                tvTitle.setText(getString((mTradeType == BarterTabConstants.TAB_TYPE_SENT) ? R.string.a0m : R.string.a0i));
            }

            // 设置商户备注
            String remark = detail.FromComment;
            // In status 101 the remark always comes from FromComment, with the title chosen by
            // side; the divider line is left as it is here.
            if (TextUtils.isEmpty(remark)) {
                mTvBarterTradeRemark.setVisibility(View.GONE);
                mTvBarterTradeRemarkContent.setVisibility(View.GONE);
            } else {
                mTvBarterTradeRemark.setVisibility(View.VISIBLE);
                mTvBarterTradeRemarkContent.setVisibility(View.VISIBLE);
                String remarkTitle = (mTradeType == BarterTabConstants.TAB_TYPE_SENT) ? getString(R.string.a1m) : getString(R.string.a1n);
                mTvBarterTradeRemark.setText(remarkTitle);
                mTvBarterTradeRemarkContent.setText(remark);
            }

            // 商家层点击事件
            shopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the shop of the organisation whose name is shown in the shop row.
                    long autoId = (mTradeType == BarterTabConstants.TAB_TYPE_SENT) ? detail.ToOrgCode : detail.FromOrgCode;
                    // 进入机构详情界面
                    OrientedBarterOrderActions.openMerchantShop(mContext, autoId);
                }
            });

            // 商品监听事件
            productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProductsBean productInfo = (ProductsBean) productAdapter.getItem(position);
                    // getItem may return null, and then the tap does nothing.
                    if (productInfo != null) {
                        // 跳转到商品详情界面
                        OrientedBarterOrderActions.openProductDetail(mContext, productInfo.ProductCode);
                    }
                }
            });

        } else {
            // Binds the sellerType remark first so the remark area is filled before the fragment
            // reports any tab; later tab changes rebind it through the listener.
            bindRemark(OrientedBarterConstants.sellerType, detail);
            mInfoTabFragment = new OrientedBarterInfoTabFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_trade_detail_data", detail);
            bundle.putInt("key_trade_type", mTradeType);
            mInfoTabFragment.setArguments(bundle);
            mInfoTabFragment.setOnViewPageSelectedListener(new OrientedBarterInfoTabFragment.TabPositionListener() {
                @Override
                public void onTabSelected(int position) {
                    bindRemark(position, detail);
                }
            });

            // The transaction is committed asynchronously, so the fragment's views appear after
            // this method returns.
            getSupportFragmentManager().beginTransaction().add(R.id.a9m, mInfoTabFragment).commit();
        }
        // The title, divider and list of the trade log are shown or hidden together; a null or
        // empty LogList hides all three.
        if (detail.LogList != null && !detail.LogList.isEmpty()) {
            // 显示交易记录数据
            mTvTradePipeline.setVisibility(View.VISIBLE);
            mTradePipelineDivideline.setVisibility(View.VISIBLE);
            mTradePipeline.setVisibility(View.VISIBLE);
            // 进行列表适配器的设置
            TradeLogAdapter adapter = new TradeLogAdapter(this, detail.LogList);
            mTradePipeline.setAdapter(adapter);
        } else {
            mTvTradePipeline.setVisibility(View.GONE);
            mTradePipelineDivideline.setVisibility(View.GONE);
            mTradePipeline.setVisibility(View.GONE);
        }
    }

    /**
     * Tab sellerType shows title a1n with ToComment on the sent side or FromComment on the
     * received side; any other position shows title a1m with the opposite comment. For example,
     * sent side with position sellerType gives ToComment. The text is set even when the views are
     * hidden.
     */
    private void bindRemark(int position, OrientedTradeDetailBean detail) {
        if (position == OrientedBarterConstants.sellerType) {
            String remark = "";
            if (mTradeType == BarterTabConstants.TAB_TYPE_SENT) {
                remark = detail.ToComment;
            } else {
                remark = detail.FromComment;
            }
            if (TextUtils.isEmpty(remark)) {
                mGoodlistDivideLine.setVisibility(View.GONE);
                mTvBarterTradeRemark.setVisibility(View.GONE);
                mTvBarterTradeRemarkContent.setVisibility(View.GONE);
            } else {
                mGoodlistDivideLine.setVisibility(View.VISIBLE);
                mTvBarterTradeRemark.setVisibility(View.VISIBLE);
                mTvBarterTradeRemarkContent.setVisibility(View.VISIBLE);
            }
            mTvBarterTradeRemark.setText(getString(R.string.a1n));
            mTvBarterTradeRemarkContent.setText(remark);
        } else {
            String remark = "";
            if (mTradeType == BarterTabConstants.TAB_TYPE_SENT) {
                remark = detail.FromComment;
            } else {
                remark = detail.ToComment;
            }
            if (TextUtils.isEmpty(remark)) {
                mGoodlistDivideLine.setVisibility(View.GONE);
                mTvBarterTradeRemark.setVisibility(View.GONE);
                mTvBarterTradeRemarkContent.setVisibility(View.GONE);
            } else {
                mGoodlistDivideLine.setVisibility(View.VISIBLE);
                mTvBarterTradeRemark.setVisibility(View.VISIBLE);
                mTvBarterTradeRemarkContent.setVisibility(View.VISIBLE);
            }
            mTvBarterTradeRemark.setText(getString(R.string.a1m));
            mTvBarterTradeRemarkContent.setText(remark);
        }
    }

    /**
     * Maps a status group to a label: 402 gives a0d followed by the a0f suffix. The 501 to 507
     * group and the default add no suffix, so an unknown status shows the bare a0a text.
     */
    private String getStatusText(int status) {
        String suffix = getString(R.string.a0f);
        String statusDescription;
        switch (status) {
            case 101:
                statusDescription = getString(R.string.a0a) + suffix;
                break;
            case 201:
                statusDescription = getString(R.string.a0b) + suffix;
                break;
            case 301:
            case 302:
                statusDescription = getString(R.string.a0c) + suffix;
                break;
            case 401:
            case 402:
            case 403:
            case 404:
                statusDescription = getString(R.string.a0d) + suffix;
                break;
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
                statusDescription = getString(R.string.a0e);
                break;
            default:
                statusDescription = getString(R.string.a0a);
                break;
        }
        return statusDescription;
    }

    /**
     * 初始化底部栏状态
     */
    private void initStatusBar() {
        // 进行View控件是否显示的设置
        mBootomActionLayout.setVisibility(View.VISIBLE);
        // All three containers are hidden first so that only the one matching the status becomes
        // visible; an unhandled status leaves the bar shown but empty.
        mLySingleBtnBarter.setVisibility(View.GONE);
        mLyDoubleBtnBarter.setVisibility(View.GONE);
        mLyMultiBtnBarter.setVisibility(View.GONE);

        // 进行控件的监听器注册
        mLySingleBtnBarter.setOnClickListener(mBtnClickListener);
        // All seven clickable views share one listener, which tells them apart by view id;
        // registration is repeated on each call, replacing the previous listener.
        mDoubleLeftBtn.setOnClickListener(mBtnClickListener);
        mDoubleRightBtn.setOnClickListener(mBtnClickListener);
        mTvMultiFirst.setOnClickListener(mBtnClickListener);
        mTvMultiSecond.setOnClickListener(mBtnClickListener);
        mTvMultiThree.setOnClickListener(mBtnClickListener);
        mBtnMultiFour.setOnClickListener(mBtnClickListener);

        // Seller table: 101 single (a0t), 201 double (a0q and a0t), 301 and 302 single (a0u), 401
        // to 404 multi, 501 to 507 double (a0v and a0w).
        if (mTradeType == BarterTabConstants.TAB_TYPE_SENT) {
            // 卖家界面
            switch (mTradeStatus) {
                case 101://  申请取消
                    mLySingleBtnBarter.setVisibility(View.VISIBLE);
                    mLySingleBtnBarter.setText(getString(R.string.a0t));
                    break;
                case 201: // 取消订单和拒绝取消申请
                    mLyDoubleBtnBarter.setVisibility(View.VISIBLE);
                    mDoubleLeftBtn.setText(getString(R.string.a0q));
                    mDoubleRightBtn.setText(getString(R.string.a0t));
                    break;
                case 301:
                case 302:
                    mLySingleBtnBarter.setVisibility(View.VISIBLE);
                    mLySingleBtnBarter.setText(getString(R.string.a0u));
                    break;
                case 401: // 联系买家 延长收货 查看物流  申请退款
                case 402:
                case 403:
                case 404:
                    mLyMultiBtnBarter.setVisibility(View.VISIBLE);
                    // Called after the container is made visible; it then chooses between the
                    // action row and the tip inside it.
                    updateMultiButtons(mTradeStatus);
                    break;
                case 501: // 拒绝退款申请 同意退款申请
                case 502:
                case 503:
                case 504:
                case 505:
                case 506:
                case 507:
                    mLyDoubleBtnBarter.setVisibility(View.VISIBLE);
                    mDoubleLeftBtn.setText(getString(R.string.a0v));
                    mDoubleRightBtn.setText(getString(R.string.a0w));
                    break;
                default:
                    break;
            }
        } else {
            // Buyer table: 101 double (a0r and a0s), 201 single (a0t), 301 and 302 single (a0u),
            // 401 to 404 multi, 501 to 507 single (a0w).
            switch (mTradeStatus) {
                case 101:// 状态1的按钮 取消订单和也同意报价两个按钮
                    mLyDoubleBtnBarter.setVisibility(View.VISIBLE);
                    mDoubleLeftBtn.setText(getString(R.string.a0r));
                    mDoubleRightBtn.setText(getString(R.string.a0s));
                    break;
                case 201: // 申请取消
                    mLySingleBtnBarter.setVisibility(View.VISIBLE);
                    mLySingleBtnBarter.setText(getString(R.string.a0t));
                    break;
                case 301:  // 确认收货
                case 302:
                    mLySingleBtnBarter.setVisibility(View.VISIBLE);
                    mLySingleBtnBarter.setText(getString(R.string.a0u));
                    break;
                case 401:
                case 402:
                case 403:
                case 404:
                    mLyMultiBtnBarter.setVisibility(View.VISIBLE);
                    updateMultiButtons(mTradeStatus);
                    break;
                case 501:
                case 502:
                case 503:
                case 504:
                case 505:
                case 506:
                case 507:
                    mLySingleBtnBarter.setVisibility(View.VISIBLE);
                    mLySingleBtnBarter.setText(getString(R.string.a0w));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * R.id.w0 closes the screen without setting a result; R.id.w4 toggles the tips view.
     */
    @OnClick({R.id.w0, R.id.w4})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.w0:
                finish();
                break;
            case R.id.w4:
                // isShown also needs every ancestor to be visible, so a tips view inside a hidden
                // parent is set to VISIBLE on each tap.
                if (mKindlyTips.isShown()) {
                    mKindlyTips.setVisibility(View.GONE);
                } else {
                    mKindlyTips.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    // 根据不同的类型来显示不同的提示内容
    private void updateMultiButtons(int status) {
        // Seller 402, buyer 403 (tested against TAB_TYPE_RECEIVED) and 404 on either side replace
        // the action row with a tip; 401 and the other side's 402 or 403 keep the buttons. For
        // example, a seller in 402 sees tip a14 and no buttons.
        boolean visible = true;
        String tips = "";

        switch (status) {
            case 402:
                if (mTradeType == BarterTabConstants.TAB_TYPE_SENT) {
                    tips = mContext.getString(R.string.a14);
                    visible = false;
                }

                break;
            case 403:
                if (mTradeType == BarterTabConstants.TAB_TYPE_RECEIVED) {
                    tips = mContext.getString(R.string.a14);
                    visible = false;
                }

                break;
            case 404:
                tips = mContext.getString(R.string.a15);
                visible = false;
                break;
        }

        if (!visible) {
            mMultiBtnBarter.setVisibility(View.GONE);
            mTvTips.setVisibility(View.VISIBLE);
            mTvTips.setText(tips);
        } else {
            mMultiBtnBarter.setVisibility(View.VISIBLE);
            mTvTips.setVisibility(View.GONE);
        }

    }

    // 获取各个界面处理后跳转预期界面中finish返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With a non-null Intent and request code 1 or 2, the returned data is passed up unchanged
        // as RESULT_OK and the screen closes; other codes and null data are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if ((requestCode == 1) || (requestCode == 2)) {
                setResult(RESULT_OK, data);
                OrientedBarterTradeDetailActivity.this.finish();
            }
        }
    }

    /**
     * what 1 marks an error and is toasted; the action codes 2, 8, 16, 256 and 1024 never equal 1.
     * Any other code is returned with the status bound when the screen loaded, since mTradeStatus
     * is not reloaded after an action, along with the side, the code and the response text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String message = (String) msg.obj;
                ToastUtil.show(mContext, message);
            } else {
                if (mDetailFrom == 1) {
                    Intent data = new Intent();
                    data.putExtra("key_trade_status", mTradeStatus);
                    data.putExtra("key_trade_type", mTradeType);
                    data.putExtra("key_trade_action", msg.what);
                    data.putExtra("key_trade_extra_data", (String) msg.obj);
                    setResult(RESULT_OK, data);
                    OrientedBarterTradeDetailActivity.this.finish();
                }
            }
        }
    };

    /**
     * Carries the action code into mHandler; the activity is passed as the cancel object to
     * ApiHandler.
     */
    private class TradeResultCallback extends ApiHandler<JSONObject> {
        private int mMessageWhat;

        public TradeResultCallback(Object cancelObject, int messageWhat) {
            super(cancelObject);
            mMessageWhat = messageWhat;
        }

        @Override
        public void onSuccess(JSONObject response) {
            Message message = mHandler.obtainMessage();
            // A null response becomes an empty string, so mHandler always casts a String for
            // "key_trade_extra_data".
            message.obj = (response == null) ? "" : response.toString();
            message.what = mMessageWhat;
            mHandler.sendMessage(message);
        }

        @Override
        public void onError2(int errorCode, String errorString) {
            Message message = mHandler.obtainMessage();
            message.obj = OrientedBarterOrderActions.getErrorDesc(errorString);
            // Errors always use what 1, whatever action started the request, so mHandler only
            // toasts them and the screen stays open.
            message.what = 1; // 表示网络错误
            mHandler.sendMessage(message);
        }
    }
}
