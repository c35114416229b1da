/*
 * Hosts the mail order list: five tabs over a non-swiping pager, each page a MailOrderFragment
 * given search type 1 to 5, plus a row of per-status counts and a merged payment action. Tab
 * changes from clicks, the launch intent and activity results all go through initTab, which
 * recolors the tab row, sets currentTab and moves the pager. fragmentCache is shared by the pager
 * adapter and createFragment, so refreshCurrentFragment can reach the live page and make it
 * reload. Selected pending-payment orders reach the merged payment through
 * refreshSelectedMailOrder. A successful result from a started screen reloads the shown page and,
 * for most request codes, also refreshes the counts and switches tab.
 */
package com.mz.mall.mine.mailorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.enterprise.productdetail.PayOrderActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.LazyViewPager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的订单列表页
 *
 */
@SuppressLint("UseSparseArrays")
public class MailOrderHomeActivity extends BaseActivity {
    /**
     * Titles and their count labels come in pairs, one pair per tab, and initTab styles both
     * members of a pair together.
     */
    @ViewInject(R.id.lc)
    private TextView mTvWaitingDelivery;
    @ViewInject(R.id.lb)
    private TextView mTvWaitingDeliveryCount;
    @ViewInject(R.id.lf)
    private TextView mTvWaitingReceive;
    @ViewInject(R.id.le)
    private TextView mTvWaitingReceiveCount;
    @ViewInject(R.id.li)
    private TextView mTvReturning;
    @ViewInject(R.id.lh)
    private TextView mTvReturningCount;
    @ViewInject(R.id.ll)
    private TextView mTvTradingEnd;
    @ViewInject(R.id.lk)
    private TextView mTvTradingEndCount;
    @ViewInject(R.id.l_)
    private TextView mTvWaitingPayment;
    @ViewInject(R.id.l9)
    private TextView mTvWaitingPaymentCount;
    @ViewInject(R.id.lm)
    private LazyViewPager mViewPager;
    @ViewInject(R.id.ln)
    private LinearLayout mLlMergeOrderLayout;

    /**
     * Page position to fragment; filled when a page is created or instantiated and read back by
     * getItem, so repeated lookups return the same instance.
     */
    private Map<Integer, Fragment> fragmentCache;
    /**
     * Pager position 0 to 4, one less than the order type of the shown tab.
     */
    private int currentTab = 0;
    private Map<Integer, Map<String, Integer>> tabParams;
    private OrderPagerAdapter<Integer> pagerAdapter;
    /**
     * Order type 1 to 5 from the launch intent, defaulting to 3.
     */
    private int orderType = 3;

    /**
     * Kept in sync by refreshSelectedMailOrder and read only by the merged payment click.
     */
    private ArrayList<MailOrderBean> selectedOrders = new ArrayList<MailOrderBean>();

    @Override
    public void addViewIntoContent() {
        addView(R.layout.ap);
        setTitle(R.string.la);
        if (getIntent() != null) {
            // A missing extra keeps 3, which opens the tab for orders waiting to be received.
            orderType = getIntent().getIntExtra("tag_mail_order_type", 3);
        }
        registerNetworkReceiver();
        // Runs after the pager is built, because initTab moves it to the chosen page.
        switchOrderTab(orderType);
        getMailOrderCount();
    }

    /**
     * 初始化各订单类型的分页
     */
    private void registerNetworkReceiver() {
        // Five pages of the same fragment class; they differ only by the type passed to setType.
        fragmentCache = new HashMap<Integer, Fragment>();
        List<Class<? extends Fragment>> fragmentClasses = new ArrayList<Class<? extends Fragment>>();
        fragmentClasses.add(MailOrderFragment.class);
        fragmentClasses.add(MailOrderFragment.class);
        fragmentClasses.add(MailOrderFragment.class);
        fragmentClasses.add(MailOrderFragment.class);
        fragmentClasses.add(MailOrderFragment.class);
        tabParams = new HashMap<Integer, Map<String, Integer>>();
        Map<String, Integer> param = new HashMap<String, Integer>();
        // Position n gets setType(n + 1), so page 0 lists type 1 orders and page 4 lists type 5,
        // matching switchOrderTab's numbering.
        param.put("setType", 1);
        tabParams.put(0, param);
        param = new HashMap<String, Integer>();
        param.put("setType", 2);
        tabParams.put(1, param);
        param = new HashMap<String, Integer>();
        param.put("setType", 3);
        tabParams.put(2, param);
        param = new HashMap<String, Integer>();
        param.put("setType", 4);
        tabParams.put(3, param);
        param = new HashMap<String, Integer>();
        param.put("setType", 5);
        tabParams.put(4, param);
        pagerAdapter = new OrderPagerAdapter<Integer>(getSupportFragmentManager(), fragmentClasses, tabParams);
        mViewPager.setAdapter(pagerAdapter);
        // Scrolling is turned off, so the page changes only through initTab.
        mViewPager.setScrollable(false);
    }

    /**
     * 刷新邮购订单选择
     *
     * @param orderBeans
     */
    public void refreshSelectedMailOrder(List<MailOrderBean> orderBeans) {
        // Rebuilt from scratch on each call, so orders no longer flagged drop out; a null or empty
        // list leaves no selection.
        selectedOrders.clear();
        if (orderBeans != null && orderBeans.size() > 0) {
            for (int i = 0; i < orderBeans.size(); i++) {
                if (orderBeans.get(i).isSelected) {
                    selectedOrders.add(orderBeans.get(i));
                }
            }
        }
    }

    /**
     * 获取邮购订单统计数据
     */
    public void getMailOrderCount() {
        addRequestKey(MailOrderApi.requestInitData(this,
                new ApiHandler<JSONObject>(MailOrderHomeActivity.this) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // An empty body or an unparsable one shows a freshly constructed count
                        // bean instead of leaving old numbers; a request error only shows a toast
                        // and keeps the counts already on screen.
                        if (TextUtils.isEmpty(result.toString())) {
                            showOrderCounts(new MailOrderCountBean());
                            return;
                        }
                        MailOrderCountBean orderCountBean = MailOrderApi.parseCount(result.toString());
                        if (orderCountBean != null) {
                            showOrderCounts(orderCountBean);
                        } else {
                            MailOrderCountBean nullBean = new MailOrderCountBean();
                            showOrderCounts(nullBean);
                        }
                    }

                    @Override
                    public void onError2(int errorCode, String errorInfo) {
                        ToastUtil.show(MailOrderHomeActivity.this, ApiHelper.getErrorDesc(errorInfo));
                    }
                }));
    }

    /**
     * 展示订单数量
     *
     * @param orderCountBean 订单数据Bean
     */
    private void showOrderCounts(MailOrderCountBean orderCountBean) {

        // Any count of zero or less prints as 0: the ternary yields either the int or the string,
        // and the empty-string prefix turns it into text, so -2 becomes 0 and 7 stays 7.
        mTvWaitingPaymentCount.setText("" + (orderCountBean.PendingPayCount > 0 ? orderCountBean.PendingPayCount : "0"));
        mTvWaitingDeliveryCount.setText("" + (orderCountBean.PendingDeliverCount > 0 ? orderCountBean.PendingDeliverCount : "0"));
        mTvWaitingReceiveCount.setText("" + (orderCountBean.PendingReceiveCount > 0 ? orderCountBean.PendingReceiveCount : "0"));
        mTvReturningCount.setText("" + (orderCountBean.ReturningCount > 0 ? orderCountBean.ReturningCount : "0"));
        mTvTradingEndCount.setText("" + (orderCountBean.TransCloseCount > 0 ? orderCountBean.TransCloseCount : "0"));
    }

    /**
     * @param orderType 初始化tab
     */
    public void switchOrderTab(int orderType) {
        // Maps order type to tab: 1 payment, 2 delivery, 3 receive, 4 returning, 5 trading end;
        // any other value, such as 0, falls back to the receive tab.
        if (orderType == 1) {
            //待付款
            initTab(mTvWaitingPayment, mTvWaitingPaymentCount);
        } else if (orderType == 2) {
            initTab(mTvWaitingDelivery, mTvWaitingDeliveryCount);
        } else if (orderType == 3) {
            //待收货
            initTab(mTvWaitingReceive, mTvWaitingReceiveCount);
        } else if (orderType == 4) {
            initTab(mTvReturning, mTvReturningCount);
        } else if (orderType == 5) {
            initTab(mTvTradingEnd, mTvTradingEndCount);
        } else {
            initTab(mTvWaitingReceive, mTvWaitingReceiveCount);
        }
    }

    /**
     * tab切换
     *
     * @param textView      选项名
     * @param countTextView 选项数量
     */
    public void initTab(TextView textView, TextView countTextView) {
        int selectedColor = ResUtil.getColor(R.color.q);
        int color = ResUtil.getColor(R.color.o);
        // Every title and count is first reset to the normal color and every title unselected, so
        // only the passed tab ends up highlighted; counts change color but never take the selected
        // state.
        mTvWaitingPayment.setTextColor(color);
        mTvWaitingDelivery.setTextColor(color);
        mTvWaitingReceive.setTextColor(color);
        mTvReturning.setTextColor(color);
        mTvTradingEnd.setTextColor(color);
        mTvWaitingPaymentCount.setTextColor(color);
        mTvWaitingDeliveryCount.setTextColor(color);
        mTvWaitingReceiveCount.setTextColor(color);
        mTvReturningCount.setTextColor(color);
        mTvTradingEndCount.setTextColor(color);
        mTvWaitingPayment.setSelected(false);
        mTvWaitingDelivery.setSelected(false);
        mTvWaitingReceive.setSelected(false);
        mTvReturning.setSelected(false);
        mTvTradingEnd.setSelected(false);
        textView.setTextColor(selectedColor);
        countTextView.setTextColor(selectedColor);
        textView.setSelected(true);
        // Hidden by default; only the payment tab shows the merged payment row.
        mLlMergeOrderLayout.setVisibility(View.GONE);
        // 待付款订单显示合并支付按钮
        if (textView == mTvWaitingPayment) {
            // currentTab is the pager position; a view that is none of the five titles leaves it
            // unchanged.
            currentTab = 0;
            mLlMergeOrderLayout.setVisibility(View.VISIBLE);
        } else if (textView == mTvWaitingDelivery) {
            currentTab = 1;
        } else if (textView == mTvWaitingReceive) {
            currentTab = 2;
        } else if (textView == mTvReturning) {
            currentTab = 3;
        } else if (textView == mTvTradingEnd) {
            currentTab = 4;
        }
        mViewPager.setCurrentItem(currentTab);
    }

    /**
     * 选择不同tab
     *
     * @param v 当前选项
     */
    @OnClick({R.id.w0,
            R.id.l8, R.id.la,
            R.id.ld, R.id.lg,
            R.id.lj, R.id.lo
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.w0:
                finish();
                break;
            case R.id.l8:
                //待付款
                initTab(mTvWaitingPayment, mTvWaitingPaymentCount);
                break;
            case R.id.la:
                //待发货
                initTab(mTvWaitingDelivery, mTvWaitingDeliveryCount);
                break;
            case R.id.ld:
                //待收货
                initTab(mTvWaitingReceive, mTvWaitingReceiveCount);
                break;
            case R.id.lg:
                //退换货
                initTab(mTvReturning, mTvReturningCount);
                break;
            case R.id.lj:
                //交易结束
                initTab(mTvTradingEnd, mTvTradingEndCount);
                break;
            // 待付款订单合并支付
            case R.id.lo:
                // Collects the codes and sums the prices of the selected orders, so two orders
                // priced 12.5 and 7.5 send a total of 20.0 with both codes; with none selected
                // only a toast appears.
                if (selectedOrders.size() > 0) {
                    ArrayList<Long> orderCodes = new ArrayList<Long>();
                    double totalPrice = 0;
                    for (int i = 0; i < selectedOrders.size(); i++) {
                        orderCodes.add(selectedOrders.get(i).OrderCode);
                        totalPrice += selectedOrders.get(i).TotalPrice;
                    }
                    Intent intent = new Intent(MailOrderHomeActivity.this, PayOrderActivity.class);
                    intent.putExtra("pay_order_price", totalPrice);
                    intent.putExtra("order_code", orderCodes);
                    // Request 1023 is handled in onActivityResult, which on success switches to
                    // the delivery tab.
                    startActivityForResult(intent, 1023);
                } else {
                    ToastUtil.show(MailOrderHomeActivity.this, R.string.mm);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 订单分页适配器
     *
     */
    private class OrderPagerAdapter<T> extends FragmentPagerAdapter {

        /**
         * Setter-name-to-value maps keyed by page position; may be null, in which case pages get
         * no setter calls.
         */
        Map<Integer, Map<String, T>> paramMaps;
        List<Class<? extends Fragment>> fragmentClasses;

        public OrderPagerAdapter(FragmentManager fm, List<Class<? extends Fragment>> fragmentClasses,
                                 Map<Integer, Map<String, T>> paramMaps) {
            super(fm);
            this.fragmentClasses = fragmentClasses;
            this.paramMaps = paramMaps;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached fragment when there is one, otherwise creates and caches a new
            // one; a null from createFragment is returned as is.
            Fragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                fragment = createFragment(position, fragmentClasses.get(position),
                        paramMaps == null ? null : paramMaps.get(position));
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The super call may return a fragment the manager already holds rather than one from
            // getItem, so caching it here keeps fragmentCache pointing at the page actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentClasses.size();
        }

    }

    /**
     * 创建Fragment，通过反射调用参数中以方法名为键的setter，并缓存
     *
     * @param pos
     * @param clazz
     * @param params
     * @return
     */
    private <T> Fragment createFragment(int pos, Class<? extends Fragment> clazz,
                                        Map<String, T> params) {
        Fragment fragment;
        try {
            // Needs a public no-argument constructor; if it fails, the outer catch prints the
            // error and null is returned.
            fragment = clazz.newInstance();
            if (params == null || params.size() == 0) {
                fragmentCache.put(pos, fragment);
                return fragment;
            }
            // Each key is a public method name looked up with the value's runtime class, so
            // setType(Integer) matches an Integer value but a setType(int) would not be found.
            for (Map.Entry<String, T> entry : params.entrySet()) {
                String key = entry.getKey();
                T obj = entry.getValue();
                try {
                    // A missing or failing setter is printed and skipped, and the fragment is
                    // still cached and returned; a null value throws at getClass and ends in the
                    // outer catch, giving null.
                    Method method = clazz.getMethod(key, obj.getClass());
                    try {
                        method.invoke(fragment, obj);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            fragmentCache.put(pos, fragment);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK, 1023 refreshes counts and moves to the delivery tab, 1022 to the trading
        // end tab, 1024 and 1025 to the returning tab, and 1021 only reloads the current page;
        // other results do nothing.
        switch (requestCode) {
            case 1023:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        getMailOrderCount();
                        // The first refresh reloads the tab shown before the switch; after initTab
                        // changes currentTab, the second reloads the newly shown tab.
                        refreshCurrentFragment();
                        initTab(mTvWaitingDelivery, mTvWaitingDeliveryCount);
                        refreshCurrentFragment();
                        break;

                    default:
                        break;
                }
                break;
            case 1022:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        getMailOrderCount();
                        refreshCurrentFragment();
                        initTab(mTvTradingEnd, mTvTradingEndCount);
                        refreshCurrentFragment();
                        break;

                    default:
                        break;
                }
                break;
            case 1024:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        getMailOrderCount();
                        refreshCurrentFragment();
                        initTab(mTvReturning, mTvReturningCount);
                        refreshCurrentFragment();
                        break;

                    default:
                        break;
                }
                break;

            case 1025:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        getMailOrderCount();
                        refreshCurrentFragment();
                        initTab(mTvReturning, mTvReturningCount);
                        refreshCurrentFragment();
                        break;

                    default:
                        break;
                }
                break;
            case 1021:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        refreshCurrentFragment();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据位置获得对应的Fragment
     *
     * @param position
     * @return
     */
    private final Fragment getPageFragment(int position) {
        // Goes through getItem, so it returns the cached page when that page has been created.
        return pagerAdapter != null ? pagerAdapter.getItem(position) : null;
    }

    /**
     * 刷新当前页面Fragment
     */
    public void refreshCurrentFragment() {
        // The cast holds because every page is a MailOrderFragment; a null page skips the reload.
        MailOrderFragment fragment = (MailOrderFragment) getPageFragment(currentTab);
        if (fragment != null) {
            fragment.sendOrderListReq();
        }
    }



}
