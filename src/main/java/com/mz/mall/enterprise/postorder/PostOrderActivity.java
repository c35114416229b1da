/*
 * Screen of mailed gift orders split into five status tabs, each with a count label and a cached
 * PostOrderFragment keyed by the TYPE_ constants. initData configures PostOrderApi, builds the
 * fragments and registers a broadcast receiver. Every onResume requests the counts, and the first
 * response after initData, success or error, opens the tab held in currentType. An
 * ACTION_SWITCH_FRAGMENT broadcast moves counts between two tabs' fragments and can change the
 * selected tab. pendingFirstLoad and lastBroadcastTime are static, so every instance in the
 * process shares them.
 */
package com.mz.mall.enterprise.postorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 邮寄发货订单列表界面
 *
 */
public class PostOrderActivity extends BaseActivity {

    /**
     * 待支付
     */
    public static final int TYPE_NEED_PAY = 1;

    /**
     * 待发货
     */
    public static final int TYPE_NEED_DELIVERY = 2;

    /**
     * 已发货
     */
    public static final int TYPE_DELIVERED = 3;

    /**
     * 退货中
     */
    public static final int TYPE_RETURNS_IN = 4;

    /**
     * 业务结束
     */
    public static final int TYPE_END = 5;

    /**
     * Extra keys read by switchReceiver from an ACTION_SWITCH_FRAGMENT broadcast; a missing int
     * extra or a missing time reads as -1, and a missing flag reads as false.
     */
    public static final String ACTION_SWITCH_FRAGMENT = "ACTION_SWITCH_FRAGMENT";
    public static final String FRAGMENT_OLD = "FRAGMENT_OLD";
    public static final String FRAGMENT_NEW = "FRAGMENT_NEW";
    public static final String DELETE_TYPE = "DELETE_TYPE";
    public static final String ADD_TYPE = "ADD_TYPE";
    public static final String NEED_SWITCH_FRAGMENT = "NEED_SWITCH_FRAGMENT";
    public static final String BROADCAST_TIME = "BROADCAST_TIME";

    /**
     * Extra keys for the Intent that opens this screen: the initial tab type and the OrgCode
     * value.
     */
    public static final String TYPE = "TYPE";
    public static final String ORG_CODE = "ORG_CODE";

    /**
     * Tab views bound by ViewInject: each status has a label, whose color and top icon mark
     * selection, and a count view filled by updateCounts.
     */
    @ViewInject(R.id.r3)
    private TextView mTvNeedPay;

    @ViewInject(R.id.r6)
    private TextView mTvNeedDelivery;

    @ViewInject(R.id.r2)
    private TextView mTvNeedPayCount;

    @ViewInject(R.id.r5)
    private TextView mTvNeedDeliveryCount;

    @ViewInject(R.id.r9)
    private TextView mTvDelivered;

    @ViewInject(R.id.rb)
    private TextView mTvReturnsIn;

    @ViewInject(R.id.re)
    private TextView mTvEnd;

    @ViewInject(R.id.r8)
    private TextView mTvDeliveredCount;

    @ViewInject(R.id.ra)
    private TextView mTvReturnsInCount;

    @ViewInject(R.id.rd)
    private TextView mTvEndCount;

    /**
     * Selected tab type; it starts from the TYPE extra, default TYPE_NEED_DELIVERY, and is the tab
     * the first count response switches to.
     */
    private int currentType;
    private int fromSource;
    /**
     * -1 when neither a long nor an int ORG_CODE extra is present.
     */
    private long orgCode;

    /**
     * Fragment cache filled once in initData with one PostOrderFragment for each of the five
     * types; switchFragment and switchReceiver look fragments up here.
     */
    private SparseArray<Fragment> fragments;
    /**
     * Fragment currently shown in container rf; null until the first showFragment.
     */
    private Fragment currentFragment;

    /**
     * Only read and written through the public getter and setter; nothing in this class fills it.
     */
    private ArrayList<PostOrderSummaryBean> summaryList;

    /**
     * True between initData and the first count response; while it is true the count request shows
     * progress, and the response opens the first tab.
     */
    private static boolean pendingFirstLoad = false;
    /**
     * Highest BROADCAST_TIME handled so far; because it is static and only ever raised, it also
     * filters broadcasts for later instances of this screen.
     */
    private static long lastBroadcastTime = 0;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.b8);
        initData();
    }

    private void initData() {
        setTitle(R.string.rd);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerSwitchReceiver();

        Intent intent = getIntent();
        if(intent != null) {
            fromSource = intent.getIntExtra("where_from", 1);
            currentType = intent.getIntExtra(TYPE, TYPE_NEED_DELIVERY);
            orgCode = intent.getLongExtra(ORG_CODE, -1);
            // Bundle returns the default when the stored value has another type, so an ORG_CODE
            // put as int 123 reads as -1 here and as 123 from getIntExtra below.
            if(orgCode == -1) {        // 检查一下long的
                orgCode = getIntent().getIntExtra(ORG_CODE, -1);  // 也取一下int的
            }
            // PostOrderApi is configured through static calls before the fragments are built
            // below.
            PostOrderApi.setType(fromSource);
            PostOrderApi.setOrgCode(orgCode);
            fragments = new SparseArray<Fragment>();
            fragments.put(TYPE_NEED_PAY, new PostOrderFragment().setType(TYPE_NEED_PAY).setOrgCode(orgCode));
            fragments.put(TYPE_NEED_DELIVERY, new PostOrderFragment().setType(TYPE_NEED_DELIVERY).setOrgCode(orgCode));
            fragments.put(TYPE_DELIVERED, new PostOrderFragment().setType(TYPE_DELIVERED).setOrgCode(orgCode));
            fragments.put(TYPE_RETURNS_IN, new PostOrderFragment().setType(TYPE_RETURNS_IN).setOrgCode(orgCode));
            fragments.put(TYPE_END, new PostOrderFragment().setType(TYPE_END).setOrgCode(orgCode));
            // Nothing is shown yet: the first tab appears only once the count request started in
            // onResume answers.
            pendingFirstLoad = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are refetched on every resume, so returning from another screen updates the tab
        // numbers.
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(switchReceiver);
    }

    @OnClick(
            {R.id.r1, R.id.r4, R.id.r7, R.id.r_, R.id.rc, R.id.w0}
    )
    private void onClick(View v) {
        // Ids r1, r4, r7, r_ and rc map to the five tab types in TYPE order; w0 closes the screen.
        switch(v.getId()) {
            case R.id.r1:
                switchFragment(TYPE_NEED_PAY);
                break;
            case R.id.r4:
                switchFragment(TYPE_NEED_DELIVERY);
                break;
            case R.id.r7:
                switchFragment(TYPE_DELIVERED);
                break;
            case R.id.r_:
                switchFragment(TYPE_RETURNS_IN);
                break;
            case R.id.rc:
                switchFragment(TYPE_END);
                break;
            case R.id.w0:
                finish();
                break;
        }
    }

    /**
     * 切换列表fragment
     */
    public void switchFragment(int type) {
        currentType = type;
        // A type outside 1..5 finds nothing in the cache and gets a fresh PostOrderFragment that
        // is not cached, so each later switch to that type builds another one.
        PostOrderFragment fragment = (PostOrderFragment) fragments.get(type);           // 先从缓存中获得本fragment
        if(fragment == null) {                                                          // 如果缓存中没有 就创建一个新的 否则就是有的 那么fragment本身就不为null
            fragment = new PostOrderFragment();
        }
        // The source is applied on every switch, not only when the fragment is created.
        fragment = fragment.setFrom(fromSource);                                        // 设置page来源

        // All tabs are greyed first and then only the chosen one is recolored; a type with no case
        // below leaves every tab grey.
        resetTabStyles();
        switch(type) {
            case TYPE_NEED_PAY:
                mTvNeedPayCount.setTextColor(getResources().getColor(R.color.q));
                mTvNeedPay.setTextColor(getResources().getColor(R.color.q));
                mTvNeedPay.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ie, 0, 0);
                fragment.setType(TYPE_NEED_PAY);
                break;
            case TYPE_NEED_DELIVERY:
                mTvNeedDeliveryCount.setTextColor(getResources().getColor(R.color.q));
                mTvNeedDelivery.setTextColor(getResources().getColor(R.color.q));
                mTvNeedDelivery.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic, 0, 0);
                fragment.setType(TYPE_NEED_DELIVERY);
                break;
            case TYPE_DELIVERED:
                mTvDeliveredCount.setTextColor(getResources().getColor(R.color.q));
                mTvDelivered.setTextColor(getResources().getColor(R.color.q));
                mTvDelivered.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.i9, 0, 0);
                fragment.setType(TYPE_DELIVERED);
                break;
            case TYPE_RETURNS_IN:
                mTvReturnsInCount.setTextColor(getResources().getColor(R.color.q));
                mTvReturnsIn.setTextColor(getResources().getColor(R.color.q));
                mTvReturnsIn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ig, 0, 0);
                fragment.setType(TYPE_RETURNS_IN);
                break;
            case TYPE_END:
                mTvEndCount.setTextColor(getResources().getColor(R.color.q));
                mTvEnd.setTextColor(getResources().getColor(R.color.q));
                mTvEnd.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ia, 0, 0);
                fragment.setType(TYPE_END);
                break;
        }
        showFragment(fragment);
    }

    /**
     * 所有选项卡都重置为灰色
     */
    private void resetTabStyles() {
        mTvNeedPayCount.setTextColor(getResources().getColor(R.color.o));
        mTvNeedDeliveryCount.setTextColor(getResources().getColor(R.color.o));
        mTvDeliveredCount.setTextColor(getResources().getColor(R.color.o));
        mTvReturnsInCount.setTextColor(getResources().getColor(R.color.o));
        mTvEndCount.setTextColor(getResources().getColor(R.color.o));
        mTvNeedPay.setTextColor(getResources().getColor(R.color.o));
        mTvNeedDelivery.setTextColor(getResources().getColor(R.color.o));
        mTvDelivered.setTextColor(getResources().getColor(R.color.o));
        mTvReturnsIn.setTextColor(getResources().getColor(R.color.o));
        mTvEnd.setTextColor(getResources().getColor(R.color.o));
        mTvNeedPay.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.id, 0, 0);
        mTvNeedDelivery.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ib, 0, 0);
        mTvDelivered.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.i8, 0, 0);
        mTvReturnsIn.setCompoundDrawablesWithIntrinsicBounds(0, 2130837766, 0, 0);  // 退货中 未选中图标
        mTvEnd.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.i_, 0, 0);
    }

    private void showFragment(PostOrderFragment fragment) {
        // Re-selecting the tab already shown does nothing: no transaction runs.
        if(currentFragment != fragment) {
            // commitAllowingStateLoss does not throw once the activity state is saved, as when
            // switchReceiver changes tabs while the screen is in the background, but such a change
            // may be lost on restore.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A fragment counts as attached if either the framework's isAdded or its own isAdd
            // flag is set; only a fragment with both false is added to container rf.
            if(!fragment.isAdded() && !fragment.isAdd()) {              //  'this' fragment not attach to the activity
                if(currentFragment != null)
                    ft.hide(currentFragment).add(R.id.rf, fragment).commitAllowingStateLoss();  // there was a fragment(current fragment) attached to the activity
                else
                    ft.add(R.id.rf, fragment).commitAllowingStateLoss();        // there wasnt a fragment attached to the activity
            } else {
                // Fragments are hidden rather than replaced, so each tab keeps its instance and
                // view while another tab is shown.
                ft.hide(currentFragment).show(fragment).commitAllowingStateLoss();  // this fragment added to the activity
            }
            currentFragment = fragment;
        }
    }

    /**
     * 获取订单统计
     */
    private void refreshData() {
        // Only the first load shows progress, keyed by the string the request returns; later
        // resumes refresh without it.
        if(pendingFirstLoad) {
            showProgress(requestSummary(), false);
        } else {
            requestSummary();
        }
    }

    /**
     * 获取订单统计 网络请求
     */
    private String requestSummary() {
        // Both callbacks call closeProgress, also on refreshes without progress, and both end the
        // first load, so a failed count request still opens the initial tab.
        return PostOrderApi.fetchOrderCount(this, new ApiHandler<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject response) {
                PostOrderActivity.this.closeProgress();
                updateCounts(PostOrderApi.parseOrderCount(response.toString()));
                if (pendingFirstLoad) {
                    // The flag is cleared before switchFragment, so later responses only update
                    // the counts.
                    pendingFirstLoad = false;
                    switchFragment(currentType);
                }
            }

            @Override
            public void onError2(int errorNo, String errorMsg) {
                PostOrderActivity.this.closeProgress();
                ToastUtil.show(PostOrderActivity.this, ApiHelper.getErrorDesc(errorMsg));
                if (pendingFirstLoad) {
                    pendingFirstLoad = false;
                    switchFragment(currentType);
                }
            }
        });
    }

    private BroadcastReceiver switchReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SWITCH_FRAGMENT)) {
                long broadcastTime = intent.getLongExtra(BROADCAST_TIME, -1);
                // Stale or repeated broadcasts are dropped: with lastBroadcastTime at 500, times
                // 500 and 400 are ignored and 600 is handled; a broadcast without BROADCAST_TIME
                // reads -1 and is never handled.
                if(broadcastTime > lastBroadcastTime) {
                    lastBroadcastTime = broadcastTime;
                    int oldType = intent.getIntExtra(FRAGMENT_OLD, -1);
                    int newType = intent.getIntExtra(FRAGMENT_NEW, -1);
                    int deleteType = intent.getIntExtra(DELETE_TYPE, -1);
                    int addType = intent.getIntExtra(ADD_TYPE, -1);
                    boolean switchFragment = intent.getBooleanExtra(NEED_SWITCH_FRAGMENT, false);
                    // A missing type reads -1 and, like any key without a fragment, gives null, so
                    // that side is skipped.
                    PostOrderFragment oldFragment = (PostOrderFragment) fragments.get(oldType);
                    PostOrderFragment newFragment = (PostOrderFragment) fragments.get(newType);
                    // Unlike showFragment, which takes either flag as attached, handleCount is
                    // reached only when both flags are set, so a tab never opened is left as is.
                    if (oldFragment != null && oldFragment.isAdded() && oldFragment.isAdd()) {
                        oldFragment.handleCount(deleteType, true);
                    }
                    if (newFragment != null && newFragment.isAdded() && newFragment.isAdd()) {
                        newFragment.handleCount(addType, false);
                    }
                    // The tab changes only when the broadcast asks for it and the two types
                    // differ, so a broadcast within one tab only adjusts counts.
                    if (switchFragment && oldType != newType) {
                        switchFragment(newType);
                    }
                }
            }
        }
    };

    /**
     * 更新各订单状态的统计数据
     */
    private void updateCounts(PostOrderCountBean bean) {
        // A null bean leaves the previous numbers on screen; five of the bean's counts are shown,
        // one per tab.
        if (bean != null) {
            mTvNeedPayCount.setText(Integer.toString(bean.getPendingPayCount()));
            mTvNeedDeliveryCount.setText(Integer.toString(bean.getPendingDeliverCount()));
            mTvDeliveredCount.setText(Integer.toString(bean.getDeliverdCount()));
            mTvReturnsInCount.setText(Integer.toString(bean.getReturningCount()));
            mTvEndCount.setText(Integer.toString(bean.getTransCloseCount()));
        }
    }

    public ArrayList<PostOrderSummaryBean> getSummaryList() {
        return summaryList;
    }

    public void setSummaryList(ArrayList<PostOrderSummaryBean> summaryList) {
        this.summaryList = summaryList;
    }

    private void registerSwitchReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SWITCH_FRAGMENT);
        registerReceiver(switchReceiver, filter);
    }
}
