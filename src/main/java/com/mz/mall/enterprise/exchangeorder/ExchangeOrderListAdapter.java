/*
 * Feeds one tab of exchange orders into a paging list and lets completed or cancelled orders be
 * deleted. The paging base class loads pages from the given url and params and hands each raw
 * response to onDataParsed, which turns it into order beans for addPage. bindItemView then fills a
 * recycled row; its time and operator lines depend on tabType 1..4. Delete asks for confirmation
 * and posts the order code. On success it removes the row, has the host activity reload its
 * counts, and reloads the list when it is empty. Tapping a row opens the detail screen with the
 * order code and tab type.
 */
package com.mz.mall.enterprise.exchangeorder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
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
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import org.json.JSONObject;

public class ExchangeOrderListAdapter extends BasePagingAdapter {
    private ImageLoader imageLoader;
    private DisplayOptions imageOptions;
    /**
     * Fixed at construction. It chooses each row's time text and whether the delete action is
     * offered (tabs 3 and 4 only).
     */
    private int tabType = 0;//1待付款2待兑换3已完成4已取消
    private BaseActivity activity;

    public ExchangeOrderListAdapter(Context context, PullToRefreshSwipeListView listView, String url, RequestParams params, int type) {
        super(context, listView, url, params);
        // The context must be a BaseActivity, or construction fails with ClassCastException. It is
        // used for dialogs, progress and starting the detail screen.
        activity = (BaseActivity) context;
        tabType = type;
        imageOptions = DisplayOptionsFactory
                .getOptions(3005);
        imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    protected void onDataParsed(String data) {
        try {
            //解析列表
            PageBean<ExchangeOrderBean> bean = new Gson().fromJson(data, new TypeToken<PageBean<ExchangeOrderBean>>() {}.getType());
            if (bean != null) {
                addPage(bean.PageData);
            } else {
                // A null result or any parse exception still calls addPage(null), so addPage runs
                // exactly once per response.
                addPage(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            addPage(null);
        }
    }

    /**
     * Row view references, looked up once in createHolder and reused by bindItemView.
     */
    class ExchangeOrderViewHolder {
        public ImageView icon;
        public TextView userName;
        public TextView userTel;
        public TextView productName;
        public TextView productSpec;
        public TextView unitPrice;
        public TextView quantity;
        public TextView timeText;
        public TextView operatorText;
        public TextView totalPrice;
        public Button actionButton;
        public LinearLayout actionContainer;
        public LinearLayout statusContainer;
    }

    @Override
    protected void bindItemView(Object viewHolder, Object item, final int position) {
        // Rows are recycled, so every field that differs between orders is set again here.
        final ExchangeOrderBean bean = (ExchangeOrderBean)item;
        ExchangeOrderViewHolder holder = (ExchangeOrderViewHolder)viewHolder;
        imageLoader
                .displayImage(bean.PicUrl, holder.icon, imageOptions);
        holder.productName.setText(""+bean.ProductName);
        holder.userName.setText(""+bean.UserName);
        holder.userTel.setText(""+bean.UserTel);
        holder.productSpec.setText(ResUtil.getString(R.string.qn)+bean.ProductSpec);
        holder.unitPrice.setText(""+
               MoneyUtil.formatDecimalWithRounding(bean.UnitPrice,2,false));
        holder.quantity.setText("x"+String.valueOf(bean.Qty));
        holder.totalPrice.setText(""+MoneyUtil.formatDecimalWithRounding(bean.TotalPrice,2,false));
        // The action area with the delete button appears only on the completed (3) and cancelled
        // (4) tabs. Tabs 1 and 2 hide it and set no listener.
        if(tabType==4||tabType==3){
            holder.actionContainer.setVisibility(View.VISIBLE);
        }else {
            holder.actionContainer.setVisibility(View.GONE);
        }
        switch (tabType){
            case 1://待付款
                // Pending-payment rows show RemainingTime as received, without formatting.
                holder.timeText.setText(ResUtil.getString(R.string.qo)+bean.RemainingTime);
                break;
            case 2://待兑换
                holder.timeText.setText(ResUtil.getString(R.string.qp)+DateUtil
                        .format(bean.OrderTime,"yyyy-MM-dd HH:mm"));
                break;
            case 3://已完成
                holder.operatorText.setText( ResUtil.getString(R.string.qs)+bean.Operator);
                holder.timeText.setText(ResUtil.getString(R.string.qq)+DateUtil
                        .format(bean.ExchangeTime,"yyyy-MM-dd HH:mm"));
                // The listener is rebound on every bind, so a recycled button acts on this row's
                // position and bean.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除订单
                        showCancelConfirm(position,bean);
                    }
                });
                break;
            case 4://已取消
                // Cancelled rows show no operator.
                holder.operatorText.setText("");
                holder.timeText.setText(ResUtil.getString(R.string.qr)+DateUtil
                        .format(bean.CloseTime,"yyyy-MM-dd HH:mm"));
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除订单
                        showCancelConfirm(position, bean);
                    }
                });
                break;
        }
    }

    /**
     * The negative button only closes the dialog. The positive button starts the delete and closes
     * at once, without waiting for the server reply.
     */
    private void showCancelConfirm(final int pos, final ExchangeOrderBean bean) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity, R.string.qm, 0);
        dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {

            @Override
            public void onClick() {
                dialog.cancel();

            }
        });
        dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {

            @Override
            public void onClick() {
                cancelOrder(pos, bean);
                dialog.cancel();
            }
        });
        dialog.show();
    }
    private void cancelOrder(final int pos, final ExchangeOrderBean bean) {
        // Does nothing for a null bean. Both callbacks close the progress dialog keyed by this
        // request. A failure shows the server's description and leaves the row in place.
        if (bean != null) {
            RequestParams param = new RequestParams();
            param.put("OrderCode", bean.OrderCode);
            String newKey = NetworkClient.getInstance(activity).post(ApiUrls.DELETE_EXCHANGE_ORDER, param, new ApiHandler<JSONObject>(this) {

                @Override
                public void onSuccess(JSONObject data) {
                    activity.closeProgressDialog();
                    //订单删除成功，在界面删除
                    removeItemAnimated(pos);
                    // An empty list after removal triggers a reload; either way the host's counts
                    // are refreshed.
                    if (ExchangeOrderListAdapter.this.getCount() <= 0) {
                        ExchangeOrderListAdapter.this.updateEmptyState(true);
                    } else {
                        ExchangeOrderListAdapter.this.updateEmptyState(false);
                    }
                }

                @Override
                public void onError2(int i, String rawData) {
                    activity.closeProgressDialog();
                    ToastUtil.show(activity, ApiHelper.getErrorDesc(rawData));
                }
            });
            activity.showProgressDialog(newKey, true);
        }
    }

    @Override
    protected void onItemClick2(int pos, Object item) {
        ExchangeOrderBean bean = (ExchangeOrderBean) item;
        openDetail(pos,bean);
    }

    @Override
    protected ExchangeOrderViewHolder createHolder(View view) {
        ExchangeOrderViewHolder holder = new ExchangeOrderViewHolder();
        holder.icon = (ImageView)view.findViewById(R.id.a2i);
        holder.userName = (TextView)view.findViewById(R.id.a2g);
        holder.userTel = (TextView)view.findViewById(R.id.a2h);
        holder.productName = (TextView)view.findViewById(R.id.a2j);
        holder.productSpec = (TextView)view.findViewById(R.id.a2k);
        holder.unitPrice = (TextView)view.findViewById(R.id.a2m);
        holder.quantity = (TextView)view.findViewById(R.id.a2n);
        holder.timeText = (TextView)view.findViewById(R.id.a2o);
        holder.operatorText = (TextView)view.findViewById(R.id.a2p);
        holder.totalPrice = (TextView)view.findViewById(R.id.a2q);
        holder.actionButton = (Button)view.findViewById(R.id.a2v);
        holder.actionContainer = (LinearLayout)view.findViewById(R.id.a2u);
        holder.statusContainer = (LinearLayout)view.findViewById(R.id.a2r);
        return holder;
    }


    @Override
    protected View createItemView(int position) {
        return LayoutInflater.from(context).inflate(
                R.layout.di, null);
    }

    /**
     * Started without a request code, so the home activity's request-1000 refresh does not run
     * when this detail screen closes. The tab type is sent as the order type.
     */
    protected void openDetail(int pos,ExchangeOrderBean bean) {
        Intent intent = new Intent(activity, ExchangeOrderDetailActivity.class);
        intent.putExtra("tag_order_code", bean.OrderCode);
        intent.putExtra("tag_order_type", tabType);
        activity.startActivity(intent);
    }

    /**
     * 刷新订单数量，列表为空时重新加载
     */
    public void updateEmptyState(boolean show) {
        // Counts are refreshed only when the adapter's activity is the exchange-order home, and
        // the list is reloaded only when show is true.
        if (activity instanceof ExchangeOrderHomeActivity) {
            ((ExchangeOrderHomeActivity)activity).getExchangeOrderCount();
        }
        if (show) {
            reload();
        }
    }

}
