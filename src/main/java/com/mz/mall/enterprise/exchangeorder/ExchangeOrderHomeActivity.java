/*
 * Hosts a four-tab pager of exchange-order lists for one exchange address, with a row of per-tab
 * order counts above it. On creation it builds the pager and asks the server for the address list.
 * It then takes the first address and loads that address's counts and the current tab's list.
 * Picking another address in the picker repeats those two loads. Every tab change, whether from a
 * label click, the launch extra or a returning detail screen, goes through initTab, the only place
 * the pager is moved. An order can be opened from a camera scan or a typed code. When that detail
 * screen returns RESULT_OK, the counts are reloaded and the completed tab is shown and refreshed.
 */
package com.mz.mall.enterprise.exchangeorder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.enterprise.productdetail.ExchangeAddrBean;
import com.mz.mall.mine.exchangeorder.MyExchangeOrderCountBean;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.LazyViewPager;
import com.mz.platform.widget.datapicker.DataPickerDialog;
import com.mz.platform.zxing.CaptureActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Suppresses the lint hint about the Integer-keyed HashMaps used for fragments and their
 * arguments.
 */
@SuppressLint("UseSparseArrays")
public class ExchangeOrderHomeActivity extends BaseActivity {
    //0待付款1待兑换.2.已完成3已取消
    private int currentTab = 0;
    //初始显示的Tab类型
    private int orderType = 2;
    /**
     * Code of the chosen exchange address: the first list entry at start, then the picker's
     * choice. It is sent as AddrCode in the count request and passed to the detail screen.
     */
    public long exchangeAddressCode;
    /**
     * Organization code from the launch extra, or -1 when both reads fail. It goes to the
     * address-list request, and to the count request only when whereFrom is 2.
     */
    public long orgCode;
    /**
     * Launch extra where_from, default 1. It is passed to both list requests, and the value 2
     * makes getExchangeOrderCount add OrgCode.
     */
    public int whereFrom = 1;

    /**
     * Shows the address prefix string followed by the chosen name. Clicking it opens the address
     * picker once addresses are loaded.
     */
    @ViewInject(R.id.h_)
    private TextView mTvAddress;
    /**
     * Each tab has a title label and a count label. initTab recolours all eight and compares the
     * passed title against these fields to choose the pager page.
     */
    @ViewInject(R.id.hc)
    private TextView mTvWaitingPayment;
    @ViewInject(R.id.hb)
    private TextView mTvWaitingPaymentCount;
    @ViewInject(R.id.hf)
    private TextView mTvWaitFor;
    @ViewInject(R.id.he)
    private TextView mTvWaitForCount;
    @ViewInject(R.id.hi)
    private TextView mTvSuccess;
    @ViewInject(R.id.hh)
    private TextView mTvSuccessCount;

    @ViewInject(R.id.hl)
    private TextView mTvCancle;
    @ViewInject(R.id.hk)
    private TextView mTvCancleCount;
    /**
     * Visible only while tab 1 is selected; initTab hides it for every other tab.
     */
    @ViewInject(R.id.hn)
    private LinearLayout mLlCodeLayout;
    /**
     * Swiping is turned off with setScrollable(false), so pages change only through setCurrentItem
     * in initTab.
     */
    @ViewInject(R.id.hm)
    private LazyViewPager mViewPager;
    /**
     * Created in registerNetworkReceiver before any tab is selected; getFragment returns null
     * until then.
     */
    private ExchangeOrderPagerAdapter<Integer> pagerAdapter;
    /**
     * Maps pager position to fragment instance. createFragment fills it, and instantiateItem
     * overwrites it with the instance the FragmentManager actually attaches, so refreshOrderList
     * reaches the live page.
     */
    private Map<Integer, Fragment> fragments;
    /**
     * Maps pager position to setter arguments: position p gets setType p+1, so positions 0..3
     * receive types 1..4.
     */
    private Map<Integer, Map<String, Integer>> fragmentArgs;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.a3);
        setTitle(R.string.qb);
        // Without an intent the field defaults stay: whereFrom 1, orderType 2 and orgCode 0.
        if (getIntent() != null) {
            whereFrom = getIntent().getIntExtra("where_from", 1);
            orderType = getIntent().getIntExtra("tag_exchange_order_type", 2);//跳到那个Tab页面
            orgCode = getIntent().getLongExtra("org_code", -1);
            // getLongExtra returns the default when the extra was stored as an int, so -1 triggers
            // a second read as an int. If both reads fail, orgCode stays -1.
            if (orgCode == -1) {
                orgCode = getIntent().getIntExtra("org_code", -1);
            }
        }
        // The pager must exist before switchOrderTab runs, because initTab moves it to the chosen
        // page.
        registerNetworkReceiver();
        // Starts the address-list request. Its success callback loads the counts and the list of
        // whatever tab is current at that moment.
        initStatusBar();
        // Maps type 1..4 to pages 0..3. For example, type 3 selects the completed labels and page
        // 2, whose fragment was given setType 3.
        switchOrderTab(orderType);
    }

    /**
     * Builds the pager from four ExchangeOrderFragment classes and their per-position arguments;
     * the adapter creates each fragment only when it is first needed.
     */
    private void registerNetworkReceiver() {
        // Must be created here, because the adapter's getItem and instantiateItem read and write
        // this map.
        fragments = new HashMap<Integer, Fragment>();
        // One class per pager position; the list size becomes getCount. A new tab therefore needs
        // a class here and an entry in fragmentArgs.
        List<Class<? extends Fragment>> fragmentClasses = new ArrayList<Class<? extends Fragment>>();
        fragmentClasses.add(ExchangeOrderFragment.class);
        fragmentClasses.add(ExchangeOrderFragment.class);
        fragmentClasses.add(ExchangeOrderFragment.class);
        fragmentClasses.add(ExchangeOrderFragment.class);

        fragmentArgs = new HashMap<Integer, Map<String, Integer>>();
        Map<String, Integer> setFragmentTypeMap = new HashMap<String, Integer>();
        setFragmentTypeMap.put("setType", 1);
        fragmentArgs.put(0, setFragmentTypeMap);

        Map<String, Integer> setFragmentType1Map = new HashMap<String, Integer>();
        setFragmentType1Map.put("setType", 2);
        fragmentArgs.put(1, setFragmentType1Map);

        Map<String, Integer> setFragmentType2Map = new HashMap<String, Integer>();
        setFragmentType2Map.put("setType", 3);
        fragmentArgs.put(2, setFragmentType2Map);

        Map<String, Integer> setFragmentType3Map = new HashMap<String, Integer>();
        setFragmentType3Map.put("setType", 4);
        fragmentArgs.put(3, setFragmentType3Map);

        pagerAdapter = new ExchangeOrderPagerAdapter<Integer>(getSupportFragmentManager(), fragmentClasses, fragmentArgs);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setScrollable(false);
    }

    /**
     * 兑换地址列表
     */
    private List<ExchangeAddrBean> addresses;
    /**
     * Name of the chosen address, kept in step with exchangeAddressCode. It is used in the address
     * label and passed to the detail screen.
     */
    private String addressName;


    /**
     * 获取兑换订单数据
     */
    public void getExchangeOrderCount() {
        // Sends the count request for the current address through requestOrderList and shows the
        // parsed counts via updateCounts.
        RequestParams param = new RequestParams();
        param.put("AddrCode", exchangeAddressCode);
        if (whereFrom == 2) {
            param.put("OrgCode", orgCode);
        }
        // Unlike the detail and address requests, no showProgress call follows this one; its key
        // is only handed to addRequestKey.
        addRequestKey(ExchangeOrderApi.requestOrderList(this, whereFrom, param, new ApiHandler<JSONObject>(
                this) {
            @Override
            public void onSuccess(JSONObject data) {
                closeProgress();
                MyExchangeOrderCountBean result = null;
                // Empty data or a failed parse falls back to a new, unfilled bean. This way
                // updateCounts still runs and the address label is refreshed.
                if (!TextUtils.isEmpty(data.toString())) {
                    result = ExchangeOrderApi.parseOrderCount(data.toString());
                    if (result != null) {
                        updateCounts(result);
                    } else {
                        updateCounts(new MyExchangeOrderCountBean());
                    }
                } else {
                    updateCounts(new MyExchangeOrderCountBean());
                }
            }

            @Override
            public void onError2(int i, String rawData) {
                closeProgress();
                // On error the server's description is shown as a toast, and the count labels keep
                // their previous values.
                ToastUtil.show(ExchangeOrderHomeActivity.this, ApiHelper.getErrorDesc(rawData));
            }
        }));
    }

    /**
     * Selects the tab for an external order type 1..4. Any other value falls back to the wait-for
     * tab, the same tab as the default type 2.
     */
    public void switchOrderTab(int orderType) {
        if (orderType == 1) {
            initTab(mTvWaitingPayment, mTvWaitingPaymentCount);
        } else if (orderType == 2) {
            initTab(mTvWaitFor, mTvWaitForCount);
        } else if (orderType == 3) {
            initTab(mTvSuccess, mTvSuccessCount);
        } else if (orderType == 4) {
            initTab(mTvCancle, mTvCancleCount);
        } else {
            initTab(mTvWaitFor, mTvWaitForCount);
        }
    }

    /**
     * 扫描二维码返回的结果，通过OrderCode获取订单信息
     */
    private void openOrderByCode(final String scanInfo, final int type) {
        // A blank or non-numeric code leaves orderCode at 0, and the request is still sent with
        // that value.
        long orderCode = 0L;
        if (!TextUtils.isEmpty(scanInfo)) {
            try {
                orderCode = Long.valueOf(scanInfo);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
        }
        RequestParams param = new RequestParams();
        param.put("OrderCode", orderCode);

        // Beyond the non-empty check the response is not read. The detail screen gets the raw
        // input text (not the parsed number), the entry type (1 for scan, 2 for manual) and the
        // current address.
        String newKey = ExchangeOrderApi.requestOrderDetail(this, param, new ApiHandler<JSONObject>(
                this) {
            @Override
            public void onSuccess(JSONObject data) {
                closeProgress();
                if (!TextUtils.isEmpty(data.toString())) {
                    Intent intent = new Intent(ExchangeOrderHomeActivity.this, ExchangeOrderDetailActivity.class);
                    // This path sends order type 1144, while the list adapter sends its tab type
                    // 1..4.
                    intent.putExtra("tag_order_type", 1144);
                    intent.putExtra("tag_input_scan_info", scanInfo);
                    intent.putExtra("tag_exchange_type", type);
                    intent.putExtra("tag_exchange_address_code", exchangeAddressCode);
                    intent.putExtra("tag_exchange_address", addressName);
                    // Request code 1000 routes the result to onActivityResult, where RESULT_OK
                    // reloads the counts and switches to the completed tab.
                    startActivityForResult(intent, 1000);
                }
            }

            @Override
            public void onError2(int i, String rawData) {
                closeProgress();
                ToastUtil.show(ExchangeOrderHomeActivity.this, ApiHelper.getErrorDesc(rawData));
            }
        });
        // The progress dialog tied to this key is closed by either callback.
        showProgress(newKey, false);
    }

    /**
     * Requests the address list through requestOrderCount with whereFrom and orgCode. On a
     * non-empty list the first entry becomes the current address, and its counts and the current
     * tab's list are loaded. An empty or failed list leaves exchangeAddressCode at 0 and loads
     * nothing.
     */
    private void initStatusBar() {
        String newKey = ExchangeOrderApi.requestOrderCount(this, whereFrom, orgCode, new ApiHandler<JSONObject>(
                this) {
            @Override
            public void onSuccess(JSONObject data) {
                closeProgress();
                if (!TextUtils.isEmpty(data.toString())) {
                    addresses = ExchangeOrderApi.parseAddressList(data.toString());
                    if (addresses != null && addresses.size() > 0) {
                        exchangeAddressCode = addresses.get(0).AddrCode;
                        addressName = addresses.get(0).AddrName;
                        getExchangeOrderCount();
                        refreshOrderList();
                    }
                }
            }

            @Override
            public void onError2(int i, String rawData) {
                closeProgress();
                ToastUtil.show(ExchangeOrderHomeActivity.this, ApiHelper.getErrorDesc(rawData));
            }
        });
        showProgress(newKey, false);
    }

    /**
     * Tab状态的切换
     */
    public void initTab(TextView tv, TextView tvCount) {
        // Gives all four tabs one colour and clears their selection, then gives the passed tab the
        // other colour and marks it selected. It maps the tab to page 0..3 by reference and moves
        // the pager. Only the titles get setSelected; count labels change colour only. A view
        // other than the four titles keeps the previous page.
        int normalColor = ResUtil.getColor(R.color.q);
        int pressedColor = ResUtil.getColor(R.color.o);
        mTvWaitingPayment.setTextColor(pressedColor);
        mTvWaitFor.setTextColor(pressedColor);
        mTvCancle.setTextColor(pressedColor);
        mTvSuccess.setTextColor(pressedColor);
        mTvWaitingPaymentCount.setTextColor(pressedColor);
        mTvWaitForCount.setTextColor(pressedColor);
        mTvCancleCount.setTextColor(pressedColor);
        mTvSuccessCount.setTextColor(pressedColor);
        mTvWaitingPayment.setSelected(false);
        mTvWaitFor.setSelected(false);
        mTvSuccess.setSelected(false);
        mTvCancle.setSelected(false);
        tv.setTextColor(normalColor);
        tvCount.setTextColor(normalColor);
        tv.setSelected(true);
        // Hidden first so that only the wait-for branch below shows it again.
        mLlCodeLayout.setVisibility(View.GONE);
        if (tv == mTvWaitingPayment) {
            currentTab = 0;
        } else if (tv == mTvWaitFor) {
            mLlCodeLayout.setVisibility(View.VISIBLE);
            currentTab = 1;
        } else if (tv == mTvSuccess) {
            currentTab = 2;
        } else if (tv == mTvCancle) {
            currentTab = 3;
        }
        mViewPager.setCurrentItem(currentTab);
    }

    /**
     * 更新状态栏数据
     */
    private void updateCounts(MyExchangeOrderCountBean bean) {
        // Shows the address name and the four counts, printing 0 for any count of zero or below:
        // PendingPayCount 5 shows 5, and -1 shows 0. The leading empty string turns the mixed
        // int/String conditional into text.
        mTvAddress.setText(ResUtil.getString(R.string.qc) + addressName);
        mTvWaitingPaymentCount.setText("" + ((bean.PendingPayCount > 0) ? bean.PendingPayCount : "0"));
        mTvWaitForCount.setText("" + (bean.PendingExchangeCount > 0 ? bean.PendingExchangeCount : "0"));
        mTvSuccessCount.setText("" + (bean.ExchangeSucceedCount > 0 ? bean.ExchangeSucceedCount : "0"));
        mTvCancleCount.setText("" + (bean.ExchangeCancelledCount > 0 ? bean.ExchangeCancelledCount : "0"));
    }

    /**
     * The injection annotation binds these view ids to onClick; each id has one case below.
     */
    @OnClick({R.id.w0, R.id.h_,
            R.id.ha, R.id.hd,
            R.id.hg, R.id.hj,
            R.id.ho, R.id.hp})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.w0:
                this.finish();
                break;
            case R.id.h_: {//选择地址
                // Ignored until the address list has loaded. Names are copied in list order, so
                // the picker's index matches addresses.
                if (addresses != null && addresses.size() > 0) {
                    String[] addresses2 = new String[addresses.size()];
                    for (int i = 0; i < addresses.size(); i++) {
                        addresses2[i] = addresses.get(i).AddrName;
                    }
                    showAddressPicker(0, addresses2);
                }
            }
            break;
            case R.id.ha: {//选择待付款
                initTab(mTvWaitingPayment, mTvWaitingPaymentCount);
            }
            break;
            case R.id.hd: {//选择待兑换
                initTab(mTvWaitFor, mTvWaitForCount);
            }
            break;
            case R.id.hg: {//选择兑换成功
                initTab(mTvSuccess, mTvSuccessCount);
            }
            break;
            case R.id.hj: {//选择已取消
                initTab(mTvCancle, mTvCancleCount);
            }
            break;
            case R.id.ho:
                // The request code and the expected result code are both 10010; onActivityResult
                // reads the code text from the scanResultKey extra.
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 10010);
                break;
            case R.id.hp:
                showManualInputDialog();
                break;
        }

    }

    /**
     * Lets the user type an order code. An empty trimmed entry shows a toast and keeps the dialog
     * open. Otherwise the code is looked up with entry type 2 and the dialog is dismissed.
     */
    private void showManualInputDialog() {
        View activateView = LayoutInflater.from(this).inflate(R.layout.a2, null);
        final ConfirmDialog2 dialog = new ConfirmDialog2(this, activateView);
        Button confirmButton = (Button) activateView.findViewById(R.id.h9);
        Button cancelButton = (Button) activateView.findViewById(R.id.h7);
        final EditText ed = (EditText) activateView.findViewById(R.id.h5);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String scanInfo = ed.getText().toString().trim();
                if (TextUtils.isEmpty(scanInfo)) {
                    ToastUtil.show(ExchangeOrderHomeActivity.this, R.string.r_);
                } else {
                    openOrderByCode(scanInfo, 2);
                    dialog.dismiss();

                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Creates the class through its no-arg constructor. For each argument entry it calls the
     * public method named by the key whose single parameter type is exactly the value's runtime
     * class, e.g. setType(Integer) for the Integer 1. A failing setter is printed and skipped. A
     * failed construction or a null value lands in the outer catch and returns null without
     * caching. A created fragment is stored in fragments under pos.
     */
    @SuppressWarnings("unchecked")
    private <T> Fragment createFragment(int pos, Class<? extends Fragment> clazz,
                                        Map<String, T> args) {
        Fragment fragment = null;
        Method method;
        try {
            fragment = (Fragment) clazz.newInstance();
            if (args != null && args.size() != 0) {
                // 通过反射调用与key同名的setter传入参数
                for (Map.Entry<String, T> entry : args.entrySet()) {
                    String key = entry.getKey();
                    T value = entry.getValue();
                    try {
                        method = clazz.getMethod(key,
                                new Class[]{value.getClass()});
                        try {
                            method.invoke(fragment, new Object[]{value});
                        } catch (IllegalArgumentException e1) {
                            e1.printStackTrace();
                        } catch (InvocationTargetException e1) {
                            e1.printStackTrace();
                        }
                    } catch (SecurityException e1) {
                        e1.printStackTrace();
                    } catch (NoSuchMethodException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            fragments.put(pos, fragment);
        } catch (Exception e) {
            e.printStackTrace();
            fragment = null;
        }
        return fragment;
    }

    /**
     * Pager adapter over a list of fragment classes. It builds pages on demand through
     * createFragment and reuses instances from the activity's fragments map.
     */
    private class ExchangeOrderPagerAdapter<T> extends FragmentPagerAdapter {
        List<Class<? extends Fragment>> fragmentClasses;
        Map<Integer, Map<String, T>> fragmentArgs;

        public ExchangeOrderPagerAdapter(FragmentManager fm,
                                         List<Class<? extends Fragment>> fragmentClasses,
                                         Map<Integer, Map<String, T>> fragmentArgs) {
            super(fm);
            this.fragmentClasses = fragmentClasses;
            this.fragmentArgs = fragmentArgs;
        }

        @Override
        public Fragment getItem(int pos) {
            // Looks in the cache first, so calls from getFragment don't build a second fragment
            // for a page that already exists.
            Fragment fragment = fragments.get(pos);
            if (fragment == null) {
                fragment = createFragment(pos, fragmentClasses.get(pos),
                        fragmentArgs == null ? null : fragmentArgs.get(pos));
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The FragmentManager may return an instance it already holds instead of calling
            // getItem, so the map takes whatever instance comes back.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // One page per entry in fragmentClasses, four here.
            return this.fragmentClasses.size();
        }

    }

    /**
     * Shows the names as a single-choice list tagged with popType. The label takes the picked text
     * at once. The address code, name, counts and current list change only when the index lies
     * within addresses.
     */
    private void showAddressPicker(final int popType, String[] addressNames) {
        DataPickerDialog.showSingleList(this, addressNames, popType,
                null, -1, "", null,
                new DataPickerDialog.SinglePickedListener() {
                    @Override
                    public void onSinglePicked(int index, String text, int tag,
                                               String backupStr) {
                        mTvAddress.setText(ResUtil.getString(R.string.qc) + text);
                        if (addresses != null && index > -1 && index < addresses.size()) {
                            exchangeAddressCode = addresses.get(index).AddrCode;
                            addressName = addresses.get(index).AddrName;
                            getExchangeOrderCount();
                            refreshOrderList();
                        }
                    }
                });
    }

    /**
     * Goes through getItem, so a page not yet built is created and cached here; it returns null
     * only before the pager is set up.
     */
    public final Fragment getFragment(int position) {
        if (pagerAdapter != null) {
            return pagerAdapter.getItem(position);
        }
        return null;
    }

    /**
     * Makes the fragment on the current page resend its list request. The cast holds because every
     * pager class is ExchangeOrderFragment.
     */
    private void refreshOrderList() {
        ExchangeOrderFragment fragment = (ExchangeOrderFragment) getFragment(currentTab);
        if (fragment != null) {
            fragment.sendOrderListReq();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan counts only when the capture screen returns result code 10010 with data. The
        // detail screen's result is handled under request code 1000.
        switch (requestCode) {
            case 10010: {
                switch (resultCode) {
                    case 10010:
                        if (data != null) {
                            String scanInfo = data.getStringExtra("scanResultKey");
                            openOrderByCode(scanInfo, 1);
                        }
                        break;
                    default:
                        break;
                }
            }
            break;
            case 1000: {
                switch (resultCode) {
                    case RESULT_OK:
                        getExchangeOrderCount();
                        // The first refresh reaches the tab shown before. After initTab sets
                        // currentTab to 2, the second refresh reloads the completed list.
                        refreshOrderList();
                        initTab(mTvSuccess, mTvSuccessCount);
                        refreshOrderList();
                        break;

                }
            }
            break;
        }
    }
}
