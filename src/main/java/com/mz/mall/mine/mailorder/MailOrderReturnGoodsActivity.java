/*
 * Shows one mail order and lets the user send back the goods by naming a logistics company and a
 * waybill number. On start it loads the order from the server by its code and, in a separate
 * request, the list of logistics companies. The order fills the text views and a one-row product
 * list, while the company names feed a single-choice picker. The chosen or prefilled company name
 * lives only in the company text view, which the submit button reads together with the waybill
 * field before posting both with the order code. A successful submit returns RESULT_OK to the
 * caller and closes the screen.
 */
package com.mz.mall.mine.mailorder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;
import com.mz.platform.widget.datapicker.DataPickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 邮购信息处理 */

public class MailOrderReturnGoodsActivity extends BaseActivity {

    @ViewInject(R.id.ks)
    private TextView mTvDetailOrderStatus;// 状态

    @ViewInject(R.id.kr)
    private TextView mTvDetailOrderNumber;// 订单号

    @ViewInject(R.id.l0)
    private TextView mTvDetailOrderDeliveryPrice;// 运费

    @ViewInject(R.id.ku)
    private TextView mTvDetailOrderReceivePerson;// 收件人

    @ViewInject(R.id.kv)
    private TextView mTvDetailOrderReceivePersonTel;// 收件人电话

    @ViewInject(R.id.kw)
    private TextView mTvDetailOrderReceiveAddress;// 收件人地址

    @ViewInject(R.id.kt)
    private TextView mTvDetailOrderCompanyName; // 机构名称

    @ViewInject(R.id.kx)
    private ListView mLvDetailProductListView;// 商品

    @ViewInject(R.id.ky)
    private TextView mTvDetailOrderRemainingTime; // 剩余支付时间

    @ViewInject(R.id.kz)
    private TextView mTvDetailOrderTotalPrice; // 支付金额

    @ViewInject(R.id.lq)
    private TextView mTvReturnLogisticsCompany; // 物流公司

    @ViewInject(R.id.lr)
    private EditTextDel mEtReturnGoodsNumber; // 运单号

    /**
     * Order code from the launching intent; it stays -1 when the intent has no order_code extra,
     * and that value is still sent to the server.
     */
    private long orderCode;
    private String totalPrice;
    /**
     * Company choices for the picker; it starts empty and is only replaced when a fetch returns a
     * non-empty list, so a failed or empty response keeps the earlier entries.
     */
    private List<MailOrderLogisticsCompanyBean> logisticsCompanies = new ArrayList<MailOrderLogisticsCompanyBean>();

    @Override
    public void addViewIntoContent() {
        addView(R.layout.aq);
        if (getIntent() != null) {
            // The code may have been put as a long or as an int; getLongExtra returns the default
            // -1 when the extra is an int, so the int read is tried second. An int extra holding
            // -1 and a missing extra end up the same.
            orderCode = getIntent().getLongExtra(
                    "order_code", -1);
            if (orderCode == -1) {
                orderCode = getIntent().getIntExtra(
                        "order_code", -1);
            }
        }
        setTitle(R.string.sp);
        // Loads the order details with the progress display shown; 0 is the type passed to the
        // order request here.
        setStatusBarTranslucent(true);
        // Second request, for the logistics companies; each request closes the progress itself
        // when it answers.
        registerNetworkReceiver();
    }

    /*
     * 获取快递公司信息
     */
    private void registerNetworkReceiver() {
        // Posts an empty parameter set; on success the whole JSON body is turned into company
        // beans by MailOrderApi.parseCompanies.
        String requestKey = MailOrderApi.requestDelivery(this,
                new RequestParams(), new ApiHandler<JSONObject>(this) {

                    @Override
                    public void onSuccess(JSONObject response) {
                        closeProgress();
                        String jsonStr = response.toString();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            List<MailOrderLogisticsCompanyBean> companies = MailOrderApi
                                    .parseCompanies(jsonStr);
                            // Null or empty parse results leave the current list untouched.
                            if (companies != null && companies.size() > 0) {
                                logisticsCompanies.clear();
                                logisticsCompanies.addAll(companies);
                            }

                        }
                    }

                    @Override
                    public void onError2(int errorCode, String errorString) {
                        // A failure only shows a toast, so the picker then lists whatever
                        // companies were loaded before, possibly none.
                        closeProgress();
                        ToastUtil
                                .show(MailOrderReturnGoodsActivity.this,
                                        ApiHelper.getErrorDesc(errorString));
                    }
                });
        showProgress(requestKey, false);
    }

    /*
     * 获取订单详情 isBackground:如果加载view是可见的则传递true, 因为这时不能把整个view隐藏
     */
    private void setStatusBarTranslucent(final boolean isBackground) {
        RequestParams rp = new RequestParams();
        // The server looks the order up by OrderCode only.
        rp.put("OrderCode", orderCode);
        String requestKey = MailOrderApi.requestOrderByType(
                MailOrderReturnGoodsActivity.this, rp, 0,
                new ApiHandler<JSONObject>(this) {

                    @Override
                    public void onSuccess(JSONObject response) {
                        closeProgress();
                        String jsonStr = response.toString();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            MailOrderDetailBean mailOrderDetailBean = MailOrderApi
                                    .parseDetail(jsonStr);
                            refreshData(mailOrderDetailBean);
                        }
                    }

                    @Override
                    public void onError2(int errorCode, String errorString) {
                        closeProgress();
                        ToastUtil.show(MailOrderReturnGoodsActivity.this,
                                ApiHelper.getErrorDesc(errorString));
                        // The failed view's retry runs the same request again with the progress
                        // display.
                        showFailedView(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                setStatusBarTranslucent(true);
                            }
                        });
                    }
                });
        // With isBackground true the progress display is shown for this request; with false the
        // request key is only registered with the base activity.
        if (isBackground) {
            showProgress(requestKey, false);
        } else {
            addRequestKey(requestKey);
        }
    }

    /*
     * 获取到详情信息后刷新界面
     */
    public void refreshData(MailOrderDetailBean mailOrderDetailBean) {
        // A null bean leaves every view as it was.
        if (mailOrderDetailBean != null) {
            mTvDetailOrderNumber.setText(ResUtil.getString(R.string.mu)
                    + mailOrderDetailBean.OrderCode);
            mTvDetailOrderStatus.setText(""
                    + MailOrderApi.getStatusText(mailOrderDetailBean.Status, 0));
            mTvDetailOrderReceivePerson.setText(ResUtil.getString(R.string.mv)
                    + mailOrderDetailBean.UserName);
            mTvDetailOrderDeliveryPrice.setText(ResUtil.formatString(
                    R.string.ms, ""
                            + mailOrderDetailBean.Postage));
            mTvDetailOrderReceivePersonTel.setText("" + mailOrderDetailBean.UserTel);
            mTvDetailOrderReceiveAddress.setText(ResUtil.getString(R.string.mw)
                    + mailOrderDetailBean.Address);
            // A null ShippingName becomes an empty field instead of the text null, so the submit
            // check still asks for a company.
            mTvReturnLogisticsCompany.setText(mailOrderDetailBean.ShippingName == null ? ""
                    : "" + mailOrderDetailBean.ShippingName);
            mTvDetailOrderCompanyName.setText(ResUtil.getString(R.string.nb)
                    + mailOrderDetailBean.OrgName);
            // An empty RemainingTime leaves only the R.string.mp label.
            String remainingTime = TextUtils.isEmpty(mailOrderDetailBean.RemainingTime) ? ""
                    : mailOrderDetailBean.RemainingTime;
            mTvDetailOrderRemainingTime.setText(ResUtil
                    .getString(R.string.mp) + remainingTime);
            // The detail bean holds a single product, so it is copied into one
            // MailOrderDetailOrgProductBean to fit the list adapter, which takes a list.
            List<MailOrderDetailOrgProductBean> mailOrderDetailOrgProductBean_s = new ArrayList<MailOrderDetailOrgProductBean>();
            MailOrderDetailOrgProductBean temp = new MailOrderDetailOrgProductBean();
            temp.PicUrl = mailOrderDetailBean.PicUrl;
            temp.ProductCode = mailOrderDetailBean.ProductCode;
            temp.ProductName = mailOrderDetailBean.ProductName;
            temp.ProductSpec = mailOrderDetailBean.ProductSpec;
            temp.TransQty = mailOrderDetailBean.Qty;
            temp.UnitPrice = mailOrderDetailBean.UnitPrice;
            mailOrderDetailOrgProductBean_s.add(temp);

            if (mailOrderDetailOrgProductBean_s != null
                    && mailOrderDetailOrgProductBean_s.size() > 0) {
                int listSize = mailOrderDetailOrgProductBean_s.size();
                int count = 0;
                double orderTotalPrice = 0.0;
                // With the single row the total is unit price times quantity; for example 12.5 × 3
                // = 37.5, which is then handed to MoneyUtil with 2 as the decimal count.
                for (; count < listSize; count++) {
                    orderTotalPrice = mailOrderDetailOrgProductBean_s
                            .get(count).UnitPrice
                            * mailOrderDetailOrgProductBean_s.get(count).TransQty;
                }

                totalPrice = ""
                        + MoneyUtil.formatDecimalWithRounding(orderTotalPrice,
                                2, false);
                mTvDetailOrderTotalPrice
                        .setText(totalPrice);

                MailOrderProductAdapter mailOrderProductAdapter = new MailOrderProductAdapter(
                        this, mailOrderDetailOrgProductBean_s);
                mLvDetailProductListView.setAdapter(mailOrderProductAdapter);
            }
        }
    }

    @OnClick({ R.id.w0, R.id.lp, R.id.ls })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.w0:
            finish();
            break;

        case R.id.lp:
            // 选择物流公司
            String[] tempCompanies = new String[logisticsCompanies.size()];
            for (int i = 0; i < logisticsCompanies.size(); i++) {
                tempCompanies[i] = logisticsCompanies.get(i).Name;
            }
            // Index 0 preselects the first entry.
            showLogisticsCompanyPicker(0, tempCompanies);
            break;
        case R.id.ls:
            // 提交退货信息
            String logisticsCom = mTvReturnLogisticsCompany.getText().toString();
            String returnGoodsNum = mEtReturnGoodsNumber.getText().toString();
            // Both values must be non-empty; otherwise only the R.string.nm toast appears and
            // nothing is sent.
            if (!TextUtils.isEmpty(logisticsCom)
                    && !TextUtils.isEmpty(returnGoodsNum)) {
                submitReturnGoods(logisticsCom, returnGoodsNum);
            } else {
                ToastUtil.show(
                        MailOrderReturnGoodsActivity.this,
                        R.string.nm);
            }
            break;
        }

    }

    /** 提交退货信息 */
    private void submitReturnGoods(String logisticsCom, String returnNum) {
        RequestParams rp = new RequestParams();
        // Sends the order code with the company name as ShippingName and the entered waybill as
        // ShippingNo.
        rp.put("OrderCode", orderCode);
        rp.put("ShippingName", logisticsCom);
        rp.put("ShippingNo", returnNum);
        String requestKey = MailOrderApi.requestReturnGoods(this, rp,
                new ApiHandler<JSONObject>(this) {

                    @Override
                    public void onSuccess(JSONObject response) {
                        closeProgress();
                        // The toast text is taken from the response through
                        // ApiHelper.getErrorDesc; RESULT_OK is then reported to the caller before
                        // the screen closes.
                        ToastUtil.show(MailOrderReturnGoodsActivity.this,
                                ApiHelper.getErrorDesc(response));
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError2(int errorCode, String errorString) {
                        closeProgress();
                        ToastUtil.show(MailOrderReturnGoodsActivity.this,
                                ApiHelper.getErrorDesc(errorString));
                    }
                });
        showProgress(requestKey, false);
    }

    /** 显示物流公司 */
    private void showLogisticsCompanyPicker(int preIndex,
            String[] logisticCompanys) {
        // In single-list mode only the name array, the preselected index and the listener are
        // filled in; the other arguments are passed as null, -1 or an empty string.
        DataPickerDialog.showSingleList(this, logisticCompanys, preIndex,
                null, -1, "", null, new DataPickerDialog.SinglePickedListener() {

                    @Override
                    public void onSinglePicked(int which, String key,
                            int provinceId, String arg3) {
                        // The picked name replaces any prefilled company, and the picked index is
                        // not kept.
                        mTvReturnLogisticsCompany.setText(key);
                    }
                });
    }
}
