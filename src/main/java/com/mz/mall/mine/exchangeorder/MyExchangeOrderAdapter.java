/*
 * Drives the paged list of exchange orders for one orderType from 1 to 4, which sets each row's
 * button texts, status label, time text and click actions. The paging base class calls
 * createItemView, createHolder, bindItemView and onDataParsed, and onDataParsed turns each JSON
 * page into MyExchangeOrderBean rows and resets the checkbox selection. For type 1, selectedOrders
 * and selectedPositions track checked rows for batch payment through payOrders. Cancel and confirm
 * go through ExchangeOrderApi and report back through the hosting MyExchangeOrderActivity.
 * context3 must be that activity, because it is cast to it for progress, refresh, counts, cancel
 * reasons and results.
 */
package com.mz.mall.mine.exchangeorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.mall.mine.mailorder.MailOrderReturnReasonBean;
import com.mz.mall.mine.setting.PaymentDialogActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.PageBean;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.RoundedImageView;
import com.mz.platform.widget.datapicker.DataPickerDialog;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 换购订单列表adapter
 */
public class MyExchangeOrderAdapter extends BasePagingAdapter {

    /**
     * Must be a MyExchangeOrderActivity, since payment, cancel, confirm and the type-1 detail cast
     * it to one.
     */
    private Context context3;

    /**
     * Holds the display options (factory preset 3020) used for every product image, not a loader.
     */
    private DisplayOptions imageLoader;

    /**
     * Holds the most recently parsed page and is replaced on each onDataParsed.
     */
    private PageBean<MyExchangeOrderBean> pageData;

    // 订单列表类型（1~4）
    private int orderType = 0;

    private ImageLoader imageHelper;

    /**
     * Parallel lists: entry i of selectedOrders was checked at the row position held in entry i of
     * selectedPositions. updateSelection relies on this to remove both by the same index.
     */
    private ArrayList<MyExchangeOrderBean> selectedOrders = new ArrayList<MyExchangeOrderBean>();
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

    /**
     * A row tap opens the order detail screen, whose TYPE extra and launch mode depend on
     * orderType.
     */
    @Override
    protected void onItemClick2(int position, Object itemObj) {
        MyExchangeOrderBean item = (MyExchangeOrderBean) itemObj;
        openOrderDetail(position, item);

    }
    
    @Override
    protected void bindItemView(Object holderObj, Object itemObj, int position) {
        bindItem((ViewHolder) holderObj, (MyExchangeOrderBean) itemObj, position);
    }
    
    @Override
    protected Object createHolder(View convertView) {
        return initViewHolder(convertView);
    }


    public MyExchangeOrderAdapter(Context context3, PullToRefreshSwipeListView sListView,
            String tag, RequestParams pm, int orderType) {
        super(context3, sListView, tag, pm);
        this.context3 = context3;
        this.orderType = orderType;

        imageLoader = DisplayOptionsFactory.getOptions(3020);
        imageHelper = ImageLoader.getInstance(context3);
    }

    /**
     * Inflated without a parent, which is why the lint check for a null root is suppressed.
     */
    @SuppressLint("InflateParams")
    @Override
    protected View createItemView(int itemType) {
        return LayoutInflater.from(context3).inflate(R.layout.aw,
                null);
    }
    
    /**
     * Button texts and checkbox visibility depend only on orderType, so they are set once per
     * holder instead of on every bind. An orderType outside 1 to 4 keeps the layout's own
     * defaults.
     */
    protected ViewHolder initViewHolder(View convertView) {
        ViewHolder mHolder = new ViewHolder();
        mHolder.checkBox = (CheckBox) convertView.findViewById(R.id.no);
        mHolder.productImage = (RoundedImageView) convertView.findViewById(R.id.nq);
        mHolder.primaryButton = (Button) convertView.findViewById(R.id.ny);
        mHolder.secondaryButton = (Button) convertView.findViewById(R.id.nz);
        mHolder.orgName = (TextView) convertView.findViewById(R.id.np);
        mHolder.productName = (TextView) convertView.findViewById(R.id.nt);
        mHolder.unitPrice = (TextView) convertView.findViewById(R.id.nr);
        mHolder.qtyView = (TextView) convertView.findViewById(R.id.ns);
        mHolder.specView = (TextView) convertView.findViewById(R.id.nu);
        mHolder.statusLabel = (TextView) convertView.findViewById(R.id.nv);
        mHolder.remainingTime = (TextView) convertView.findViewById(R.id.nw);
        mHolder.totalPrice = (TextView) convertView.findViewById(R.id.nx);
        switch(orderType){
            case 1:
                mHolder.primaryButton.setText(ResUtil.getString(R.string.u5));
                mHolder.secondaryButton.setText(ResUtil.getString(R.string.u3));
                // Only type 1 shows the checkbox that feeds batch payment.
                mHolder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 2:
                mHolder.primaryButton.setText(ResUtil.getString(R.string.u4));
                mHolder.secondaryButton.setText(ResUtil.getString(R.string.u3));
                mHolder.checkBox.setVisibility(View.GONE);
                break;
            case 3:
                mHolder.primaryButton.setText(ResUtil.getString(R.string.u7));
                mHolder.secondaryButton.setText(ResUtil.getString(R.string.u6));
                mHolder.checkBox.setVisibility(View.GONE);
                break;
            case 4:
                mHolder.primaryButton.setText(ResUtil.getString(R.string.u7));
                mHolder.secondaryButton.setText(ResUtil.getString(R.string.u6));
                mHolder.checkBox.setVisibility(View.GONE);
                break;
        }
        return mHolder;
    }

    /**
     * The selection is cleared before parsing, so checked rows are dropped whenever a page
     * response arrives.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onDataParsed(String data) {
        try {
            clearSelection();

            pageData = new Gson().fromJson(data,
                    new TypeToken<PageBean<MyExchangeOrderBean>>() {
                    }.getType());

            // Each response ends in exactly one addPage call, with null when the page is missing
            // or parsing threw; the raw List cast selects the List overload for that null.
            if (pageData != null) {
                addPage(pageData.PageData);
            }
            else {
                addPage((List) null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            addPage((List) null);
        }
    }

    /**
     * Replaces both lists together so they stay parallel.
     */
    public void clearSelection() {
        selectedOrders = new ArrayList<MyExchangeOrderBean>();
        selectedPositions = new ArrayList<Integer>();
    }

    @Override
    protected void onEmptyData() {
        super.onEmptyData();
    }

    @Override
    public void onRequestFailed() {
        super.onRequestFailed();
    }

    /**
     * A null item binds nothing, leaving the recycled row's earlier contents and listeners in
     * place.
     */
    protected void bindItem(ViewHolder holder, final MyExchangeOrderBean holderItem, final int position) {

        if (holderItem != null) {
            MyExchangeOrderBean item = holderItem;

            // set data
            imageHelper.displayImage(item.PicUrl, holder.productImage, imageLoader);
            holder.orgName.setText(item.OrgName);
            holder.productName.setText(item.ProductName);
            // Prices are shown rounded to two decimal places.
            holder.unitPrice.setText(MoneyUtil.formatDecimalWithRounding(item.UnitPrice,
                    2, false));
            holder.specView.setText(item.ProductSpec);
            // The quantity is shown after a string resource prefix.
            holder.qtyView.setText(ResUtil.getString(R.string.uq) + item.Qty);
            holder.totalPrice.setText(MoneyUtil.formatDecimalWithRounding(item.TotalPrice,
                    2, false));

            switch (orderType) {
                case 1:
                    holder.statusLabel.setText(ResUtil.getString(R.string.ur));
                    // Types 1 and 2 show RemainingTime exactly as the server sent it.
                    holder.remainingTime.setText(item.RemainingTime);

                    // 复选框绑定
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.checkBox.setChecked(false);
                    // The checked state is rebuilt from selectedPositions; for example, positions
                    // [0, 3] check only rows 0 and 3 as recycled views bind.
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        int pos = selectedPositions.get(i);
                        if (pos == position) {
                            holder.checkBox.setChecked(true);
                            break;
                        }
                    }
                    // The new listener captures this bind's item and position and replaces the one
                    // from the view's previous row.
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            updateSelection(holderItem, isChecked, position);
                        }
                    });

                    break;
                case 2:
                    holder.statusLabel.setText(ResUtil.getString(R.string.u2));
                    holder.remainingTime.setText(item.RemainingTime);

                    break;
                case 3:
                    // Types 3 and 4 show a formatted timestamp instead of RemainingTime:
                    // ExchangeTime for type 3 and CloseTime for type 4.
                    holder.statusLabel.setText(ResUtil.getString(R.string.v3));
                    holder.remainingTime.setText(DateUtil.format(
                            item.ExchangeTime,"yyyy-MM-dd HH:mm:ss"));

                    break;
                case 4:
                    // The type 4 label gets a colon appended before the close time.
                    holder.statusLabel.setText(ResUtil.getString(R.string.uu) + ":");
                    holder.remainingTime.setText(DateUtil.format(
                            item.CloseTime,"yyyy-MM-dd HH:mm:ss"));

                    break;
            }

            // Secondary button: types 1 and 2 pick a cancel reason, while types 3 and 4 ask for
            // confirmation first.
            holder.secondaryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (orderType) {
                        case 1:
                            showCancelReasons(holderItem);
                            break;
                        case 2:
                            showCancelReasons(holderItem);
                            break;
                        case 3:
                            confirmOrderAction(holderItem);
                            break;
                        case 4:
                            confirmOrderAction(holderItem);
                            break;
                    }
                }
            });

            // Primary button: type 1 pays for this one order, type 2 opens the detail screen with
            // TYPE 2, and types 3 and 4 open the product page.
            holder.primaryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (orderType) {
                        case 1:
                            // Wrapping the order in a one-element list lets single payment share
                            // startPayment with the batch path in payOrders.
                            ArrayList<MyExchangeOrderBean> tmpOrders = new ArrayList<MyExchangeOrderBean>();
                            tmpOrders.add(holderItem);
                            startPayment(tmpOrders);
                            break;
                        case 2:
                            // View Details
                            context3.startActivity(new Intent(context3,
                                    MyExchangeOrderDetailActivity.class)
                                    .putExtra("TYPE", 2)
                                    .putExtra("ORDER_CODE",
                                            holderItem.OrderCode));

                            break;
                        case 3:
                            openProductDetail(holderItem);
                            break;
                        case 4:
                            openProductDetail(holderItem);
                            break;
                    }

                }
            });
        }

    }

    /**
     * Pays for every checked order at once; with none checked it shows a toast instead.
     */
    public void payOrders() {
        if (selectedOrders.size() > 0) {
            startPayment(selectedOrders);
        }
        else {
            ToastUtil.show(context3, ResUtil.getString(R.string.ub));
        }
    }

    /**
     * Sums TotalPrice and collects each OrderCode. For example, orders priced 12.5 and 7.5 send
     * 20.0 and two codes. The result returns to the activity under request code 999, the same code
     * the type-1 detail screen uses. A null or empty list does nothing.
     */
    private void startPayment(ArrayList<MyExchangeOrderBean> orders) {
        if (orders != null && orders.size() > 0) {
            double totalMoney = 0;
            ArrayList<Long> orderCodes = new ArrayList<Long>();
            for (int i = 0; i < orders.size(); i++) {
                MyExchangeOrderBean item = orders.get(i);
                orderCodes.add(item.OrderCode);
                totalMoney += item.TotalPrice;
            }

            Intent paymentIntent = new Intent(context3,
                    PaymentDialogActivity.class);
            paymentIntent.putExtra("pay_total_money", totalMoney);
            paymentIntent.putExtra("pay_order_codes", orderCodes);
            ((MyExchangeOrderActivity) context3).startActivityForResult(paymentIntent,
                    999);
        }
    }

    /**
     * Opens the product page by ProductCode with where_from set to 0.
     */
    private void openProductDetail(final MyExchangeOrderBean holderItem) {
        Intent pdIntent = new Intent(context3, ProductDetailActivity.class)
                .putExtra("product_code", holderItem.ProductCode)
                .putExtra("where_from", 0);
        context3.startActivity(pdIntent);
    }

    /**
     * Unchecking finds the order in selectedOrders by OrderCode and removes that index from both
     * lists; an order that is not found leaves them unchanged. Checking appends the item and its
     * position to both lists.
     */
    private void updateSelection(MyExchangeOrderBean item, boolean isSelected, int position) {
        if (!isSelected) {
            int id = -1;
            for (int i = 0; i < selectedOrders.size(); i++) {
                if (selectedOrders.get(i).OrderCode == item.OrderCode) {
                    id = i;
                    break;
                }
            }
            if (id != -1) {
                selectedOrders.remove(id);
                // remove(int) removes by index, not by the Integer value, which keeps the two
                // lists aligned.
                selectedPositions.remove(id);
            }
            return;
        }

        selectedPositions.add(position);
        selectedOrders.add(item);
    }

    /**
     * The reasons and any load error come from the activity. A non-null error wins and is shown as
     * a toast; with no error and a null or empty list, nothing happens.
     */
    private void showCancelReasons(final MyExchangeOrderBean item) {
        List<MailOrderReturnReasonBean> reasonsList = ((MyExchangeOrderActivity) context3).getReasonsList();
        String error = ((MyExchangeOrderActivity) context3).getReasonsErrorResponse();

        if (error != null) {
            ToastUtil.show(context3, ApiHelper.getErrorDesc(error));
        }
        else if (reasonsList != null && reasonsList.size() > 0) {
            // Parallel arrays let the picked index map to its reason code; for example, picking
            // index 2 sends codes[2].
            String[] reasons = new String[reasonsList.size()];
            final int[] codes = new int[reasonsList.size()];
            for (int i = 0; i < reasonsList.size(); i++) {
                MailOrderReturnReasonBean reason = reasonsList.get(i);
                reasons[i] = reason.Content;
                codes[i] = reason.Code;
            }
            DataPickerDialog.showSingleList(context3, reasons, 0, null, 0,
                    ResUtil.getString(R.string.u9),"",
                    new DataPickerDialog.SinglePickedListener() {

                        @Override
                        public void onSinglePicked(int index, String val1, int val2,
                                String val3) {
                            // val1 is sent as the cancel reason text, alongside the code at the
                            // same index.
                            requestCancel(codes[index], val1, item);
                        }
                    });

        }
    }

    /**
     * Comment is always sent empty.
     */
    private void requestCancel(int cancelCode, String cancelReason,
            MyExchangeOrderBean order) {
        RequestParams pm = new RequestParams();
        pm.put("OrderCode", order.OrderCode);
        pm.put("CancelCode", cancelCode);
        pm.put("CancelReason", cancelReason);
        pm.put("Comment", "");

        ((MyExchangeOrderActivity) context3).showProgress(ExchangeOrderApi.requestCancel(context3, pm,
                new ApiHandler<JSONObject>(this) {

                    // On success it closes progress, toasts the response's description, refreshes
                    // the current fragment, then calls getCount on the activity.
                    @Override
                    public void onSuccess(JSONObject data) {
                        ((MyExchangeOrderActivity) context3).closeProgress();
                        ToastUtil.show(context3, ApiHelper.getErrorDesc(data));
                        ((MyExchangeOrderActivity) context3).refreshCurrentFragment();
                        ((MyExchangeOrderActivity) context3).getCount();
                    }

                    // On failure it only closes progress and toasts the error description; the
                    // list is left as it is.
                    @Override
                    public void onError2(int statusCode, String responseData) {
                        ((MyExchangeOrderActivity) context3).closeProgress();
                        ToastUtil.show(context3, ApiHelper.getErrorDesc(responseData));
                    }

                }), false);
    }

    /**
     * The order is confirmed only through the positive button, which dismisses the dialog before
     * calling confirmOrder; the negative button only dismisses.
     */
    private void confirmOrderAction(final MyExchangeOrderBean item) {
        final ConfirmDialog2 confirmDialog = new ConfirmDialog2(context3,
                R.string.u8, 0);
        confirmDialog.setPositiveButton(R.string.u_, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                confirmDialog.dismiss();
                confirmOrder(item);
            }
        });
        confirmDialog.setNegativeButton(R.string.ua, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Public, so it can be called without the dialog; success and error handling match
     * requestCancel.
     */
    public void confirmOrder(MyExchangeOrderBean order) {
        RequestParams pm = new RequestParams();
        pm.put("OrderCode", order.OrderCode);

        ((MyExchangeOrderActivity) context3).showProgress(ExchangeOrderApi.requestConfirm(context3, pm,
                new ApiHandler<JSONObject>(this) {

                    @Override
                    public void onSuccess(JSONObject data) {
                        ((MyExchangeOrderActivity) context3).closeProgress();
                        ToastUtil.show(context3, ApiHelper.getErrorDesc(data));
                        ((MyExchangeOrderActivity) context3).refreshCurrentFragment();
                        ((MyExchangeOrderActivity) context3).getCount();
                    }

                    @Override
                    public void onError2(int statusCode, String responseData) {
                        ((MyExchangeOrderActivity) context3).closeProgress();
                        ToastUtil.show(context3, ApiHelper.getErrorDesc(responseData));
                    }

                }), false);
    }

    /**
     * Holds the row views looked up once in initViewHolder and reused on each bind.
     */
    class ViewHolder {
        public CheckBox checkBox;
        public RoundedImageView productImage;
        public Button primaryButton;
        public Button secondaryButton;
        public TextView orgName;
        public TextView productName;
        public TextView unitPrice;
        public TextView qtyView;
        public TextView specView;
        public TextView statusLabel;
        public TextView remainingTime;
        public TextView totalPrice;

    }

    /**
     * Opens the detail screen with ORDER_CODE and TYPE equal to orderType. Only type 1 starts for
     * a result under request code 999, the others start plainly, and an orderType outside 1 to 4
     * starts nothing.
     */
    protected void openOrderDetail(int position, MyExchangeOrderBean item) {
        Intent intent = new Intent(context3, MyExchangeOrderDetailActivity.class).putExtra("ORDER_CODE", item.OrderCode);
        switch (orderType) {
            case 1:
                intent.putExtra("TYPE", 1);
                ((MyExchangeOrderActivity) context3).startActivityForResult(intent, 999);
                break;
            case 2:
                intent.putExtra("TYPE", 2);
                context3.startActivity(intent);
                break;
            case 3:
                intent.putExtra("TYPE", 3);
                context3.startActivity(intent);
                break;
            case 4:
                intent.putExtra("TYPE", 4);
                context3.startActivity(intent);
                break;
        }
    }

}
