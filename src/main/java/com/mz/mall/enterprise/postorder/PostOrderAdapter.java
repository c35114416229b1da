/*
 * Shows a paged list of mail orders and offers the actions allowed for one order status. The
 * status passed in picks the row layout, button labels and status text when each holder is built,
 * and the button handlers read it again at click time to choose an action. Each action goes
 * through the same steps: a confirm dialog, an API call wrapped in the host activity's progress
 * display, a toast, reload(), and usually an ACTION_SWITCH_FRAGMENT broadcast. Row taps, and some
 * button taps, start detail screens whose extras depend on whereFrom.
 */
package com.mz.mall.enterprise.postorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.mine.mailorder.MailOrderDetailActivity;
import com.mz.mall.mine.mailorder.MailOrderSendAppealActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.PageBean;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.RoundedImageView;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.List;

import org.json.JSONObject;

public class PostOrderAdapter extends BasePagingAdapter {
    /**
     * Used to inflate rows, build dialogs and intents, and send broadcasts. The request methods
     * cast it to PostOrderListActivity, so it must be that activity whenever a network action can
     * be triggered.
     */
    private Context context2;
    /**
     * 订单状态
     */
    private int status;
    // 订单状态名称
    private String statusName;
    private ImageLoader imageLoader;
    /**
     * Built from option set 3021 in the constructor and passed to every displayImage call for
     * product pictures.
     */
    private DisplayOptions imageOptions;
    /**
     * Only 1 and 2 are acted on, and both are swapped when sent on: 1 becomes user or appeal type
     * 2, and 2 becomes type 1. Any other value adds no type extra.
     */
    private int whereFrom;
    /**
     * Holds the last parsed page. It is set in onDataParsed and not read again in this class.
     */
    private PageBean<PostOrderBean> page;
    /**
     * Set to 1 by the right button and 2 by the left button just before dispatch, so
     * openPostOrderDetail can pass which button opened the detail screen.
     */
    private int clickType;

    /**
     * Row taps arrive here from the base adapter and open the general order detail screen.
     */
    @Override
    protected void onItemClick2(int position, Object item) {
        this.openDetail(position, (PostOrderBean) item);
    }

    /**
     * The base adapter passes untyped holders and items, and this class narrows them to its own
     * types. It relies on createHolder having returned a ViewHolder.
     */
    @Override
    protected void bindItemView(Object viewHolder, Object item, int position) {
        this.bindHolder((ViewHolder) viewHolder, (PostOrderBean) item, position);
    }

    @Override
    protected Object createHolder(View itemView) {
        return this.createOrderHolder(itemView);
    }

    /**
     * apiName and bizParams go to the base paging adapter, which loads the pages. status and
     * whereFrom stay here and decide layout and navigation.
     */
    public PostOrderAdapter(Context context, PullToRefreshSwipeListView listView, String apiName, RequestParams bizParams, int status, int whereFrom) {
        super(context, listView, apiName, bizParams);
        this.context2 = context;
        this.status = status;
        this.whereFrom = whereFrom;

        this.imageOptions = DisplayOptionsFactory.getOptions(3021);
        this.imageLoader = ImageLoader.getInstance(context);
    }

    /**
     * Click handlers read the new value at once. Holders that already exist keep the layout and
     * statusName from the old status, because only createOrderHolder applies them.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    @SuppressLint("InflateParams")
    protected View createItemView(int type) {
        // Every view type gets the same layout. A null parent means the root's layout params come
        // from the list when the row is attached, not from this inflate.
        return LayoutInflater.from(context2).inflate(R.layout.b_, null);
    }

    /**
     * Resolves the text once per holder build, so bindHolder only copies a stored string.
     */
    private void setStatusNameFromRes(int statusNameID) {
        this.statusName = ResUtil.getString(statusNameID);
    }

    /**
     * 按状态会改变item布局
     */
    protected ViewHolder createOrderHolder(View view) {
        // All views are looked up before the status switch, because several branches hide or
        // relabel them.
        ViewHolder holder = new ViewHolder();
        holder.userName = (TextView) view.findViewById(R.id.sf);
        holder.userTel = (TextView) view.findViewById(R.id.sh);
        holder.statusText = (TextView) view.findViewById(R.id.sg);
        holder.productImage = (RoundedImageView) view.findViewById(R.id.si);
        holder.productName = (TextView) view.findViewById(R.id.sl);
        holder.unitPrice = (TextView) view.findViewById(R.id.sj);
        holder.quantity = (TextView) view.findViewById(R.id.sk);
        holder.productSpec = (TextView) view.findViewById(R.id.sm);
        holder.titleText = (TextView) view.findViewById(R.id.sn);
        holder.remainingTime = (TextView) view.findViewById(R.id.so);
        holder.totalPrice = (TextView) view.findViewById(R.id.sp);
        holder.postageText = (TextView) view.findViewById(R.id.sq);
        holder.actionLayout = (LinearLayout) view.findViewById(R.id.sr);
        holder.leftButton = (Button) view.findViewById(R.id.ss);
        holder.rightButton = (Button) view.findViewById(R.id.su);
        // Each case sets the title text, shows both buttons, only the left one, or none, and
        // stores the status text. A status with no case keeps the layout as inflated and leaves
        // statusName unchanged.
        switch (status) {
            // 101 to 103, 204, 301, 302, 402 and 403 hide the whole action bar, so neither click
            // handler can be reached for them.
            case 101:
                holder.titleText.setText(ResUtil.getString(R.string.sa));
                holder.actionLayout.setVisibility(View.GONE);
                setStatusNameFromRes(R.string.rk);
                break;
            case 102:
                holder.titleText.setText(ResUtil.getString(R.string.sa));
                holder.actionLayout.setVisibility(View.GONE);
                setStatusNameFromRes(R.string.rl);
                break;
            case 103:
                holder.titleText.setText(ResUtil.getString(R.string.sa));
                holder.actionLayout.setVisibility(View.GONE);
                setStatusNameFromRes(R.string.rm);
                break;
            // 201 and 202 share labels, and both buttons open the detail screen. 203 uses other
            // labels because its left button cancels the order.
            case 201:
                holder.titleText.setText(ResUtil.getString(R.string.sb));
                holder.rightButton.setText(ResUtil.getString(R.string.sh));
                holder.leftButton.setText(ResUtil.getString(R.string.sg));
                setStatusNameFromRes(R.string.rn);
                break;
            case 202:
                holder.titleText.setText(ResUtil.getString(R.string.sb));
                holder.rightButton.setText(ResUtil.getString(R.string.sh));
                holder.leftButton.setText(ResUtil.getString(R.string.sg));
                setStatusNameFromRes(R.string.ro);
                break;
            case 203:
                holder.titleText.setText(ResUtil.getString(R.string.sb));
                holder.rightButton.setText(ResUtil.getString(R.string.si));
                holder.leftButton.setText(ResUtil.getString(R.string.sj));
                setStatusNameFromRes(R.string.rp);
                break;
            case 204:
                holder.titleText.setText(ResUtil.getString(R.string.sb));
                holder.actionLayout.setVisibility(View.GONE);
                setStatusNameFromRes(R.string.rq);
                break;
            // 205, 303 and 304 hide only the right button. For 303 and 304 the left button
            // confirms receipt, while 205 has no left-button case and does nothing on click.
            case 205:
                holder.titleText.setText(ResUtil.getString(R.string.sb));
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText(ResUtil.getString(R.string.sk));
                setStatusNameFromRes(R.string.rr);
                break;
            case 301:
                holder.titleText.setText(ResUtil.getString(R.string.s_));
                holder.actionLayout.setVisibility(View.GONE);
                setStatusNameFromRes(R.string.rs);
                break;
            case 302:
                holder.titleText.setText(ResUtil.getString(R.string.s_));
                holder.actionLayout.setVisibility(View.GONE);
                setStatusNameFromRes(R.string.rt);
                break;
            case 303:
                holder.titleText.setText(ResUtil.getString(R.string.s_));
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText(ResUtil.getString(R.string.sl));
                setStatusNameFromRes(R.string.ru);
                break;
            case 304:
                holder.titleText.setText(ResUtil.getString(R.string.s_));
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText(ResUtil.getString(R.string.sl));
                setStatusNameFromRes(R.string.rv);
                break;
            // 401 and 404 show both buttons. The right one returns or deletes, and the left one
            // opens the detail screen.
            case 401:
                holder.titleText.setText(ResUtil.getString(R.string.sc));
                holder.rightButton.setText(ResUtil.getString(R.string.sm));
                holder.leftButton.setText(ResUtil.getString(R.string.sn));
                setStatusNameFromRes(R.string.rw);
                break;
            case 402:
                holder.titleText.setText(ResUtil.getString(R.string.sb));
                holder.actionLayout.setVisibility(View.GONE);
                setStatusNameFromRes(R.string.rx);
                break;
            case 403:
                holder.titleText.setText(ResUtil.getString(R.string.sc));
                holder.actionLayout.setVisibility(View.GONE);
                setStatusNameFromRes(R.string.ry);
                break;
            case 404:
                holder.titleText.setText(ResUtil.getString(R.string.s_));
                holder.rightButton.setText(ResUtil.getString(R.string.so));
                holder.leftButton.setText(ResUtil.getString(R.string.sq));
                setStatusNameFromRes(R.string.rz);
                break;
            // 405 and 501 to 508 hide the title, the remaining time and the right button. This
            // leaves the left button for the appeal screen (405) or the appeal request (501 to
            // 508).
            case 405:
                holder.titleText.setVisibility(View.GONE);
                holder.remainingTime.setVisibility(View.GONE);
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText(ResUtil.getString(R.string.sr));
                setStatusNameFromRes(R.string.s0);
                break;
            case 501:
                holder.titleText.setVisibility(View.GONE);
                holder.remainingTime.setVisibility(View.GONE);
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText(ResUtil.getString(R.string.ss));
                setStatusNameFromRes(R.string.s1);
                break;
            case 502:
                holder.titleText.setVisibility(View.GONE);
                holder.remainingTime.setVisibility(View.GONE);
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText(ResUtil.getString(R.string.ss));
                setStatusNameFromRes(R.string.s2);
                break;
            case 503:
                holder.titleText.setVisibility(View.GONE);
                holder.remainingTime.setVisibility(View.GONE);
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText(ResUtil.getString(R.string.ss));
                setStatusNameFromRes(R.string.s3);
                break;
            case 504:
                holder.titleText.setVisibility(View.GONE);
                holder.remainingTime.setVisibility(View.GONE);
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText(ResUtil.getString(R.string.ss));
                setStatusNameFromRes(R.string.s4);
                break;
            case 505:
                holder.titleText.setVisibility(View.GONE);
                holder.remainingTime.setVisibility(View.GONE);
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText(ResUtil.getString(R.string.ss));
                setStatusNameFromRes(R.string.s5);
                break;
            case 506:
                holder.titleText.setVisibility(View.GONE);
                holder.remainingTime.setVisibility(View.GONE);
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText(ResUtil.getString(R.string.ss));
                setStatusNameFromRes(R.string.s6);
                break;
            case 507:
                holder.titleText.setVisibility(View.GONE);
                holder.remainingTime.setVisibility(View.GONE);
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText(ResUtil.getString(R.string.ss));
                setStatusNameFromRes(R.string.s7);
                break;
            case 508:
                holder.titleText.setVisibility(View.GONE);
                holder.remainingTime.setVisibility(View.GONE);
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText(ResUtil.getString(R.string.ss));
                setStatusNameFromRes(R.string.s8);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    protected void onDataParsed(final String jsonString) {
        try {
            // The anonymous TypeToken subclass keeps the generic argument PostOrderBean at
            // runtime. Without it Gson would build PageData entries as maps, and the casts to
            // PostOrderBean in the bind path would fail.
            Type type = new TypeToken<PageBean<PostOrderBean>>() {
            }.getType();
            this.page = new Gson().fromJson(jsonString, type);
            if (this.page != null) {
                // PageData goes through as is, even if it is null.
                this.addPage(this.page.PageData);
            } else {
                // A null result, for example from an empty JSON string, goes the same way as a
                // parse failure: addPage receives null.
                this.addPage((List) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse exception is logged and the page is given to addPage as null, so the load
            // still ends through addPage and is not left pending.
            this.addPage((List) null);
        }
    }

    /**
     * onEmptyData and onRequestFailed only call the base class.
     */
    @Override
    protected void onEmptyData() {
        super.onEmptyData();
    }

    @Override
    public void onRequestFailed() {
        super.onRequestFailed();
    }

    // 绑定item
    protected void bindHolder(final ViewHolder holder, final PostOrderBean bean, int position) {
        // A null bean binds nothing, so a recycled row keeps its previous texts, image and click
        // listeners.
        if (bean != null) {
            this.imageLoader.displayImage(bean.PicUrl, holder.productImage, this.imageOptions);

            holder.userName.setText(bean.UserName);
            holder.userTel.setText(bean.UserTel);
            // The status text comes from the shared field, not from the bean.
            holder.statusText.setText(this.statusName);
            holder.productName.setText(bean.ProductName);
            // Two decimals are requested for the unit price. The total and the postage below use
            // the same call.
            holder.unitPrice.setText(MoneyUtil.formatDecimalWithRounding(bean.UnitPrice, 2, false));
            holder.productSpec.setText(bean.ProductSpec);
            // The resource text is a prefix joined to the raw Qty, for example prefix + 3.
            holder.quantity.setText(ResUtil.getString(R.string.sx) + bean.Qty);
            holder.remainingTime.setText(bean.RemainingTime);
            // The total is unit price times quantity, without postage. For example, 12.5 and 3
            // give 37.5, which then goes to two-decimal formatting.
            holder.totalPrice.setText(MoneyUtil.formatDecimalWithRounding((bean.UnitPrice * bean.Qty), 2, false));
            // The formatted postage is put into the resource pattern as argument {0} by
            // MessageFormat.
            holder.postageText.setText(MessageFormat.format(ResUtil.getString(R.string.se), MoneyUtil.formatDecimalWithRounding(bean.Postage, 2, false)));

            // Listeners are set again on every bind because rows are reused. The final bean
            // captured here ties each click to the order bound last to this row.
            holder.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be set before openPostOrderDetail, which copies clickType into the
                    // intent.
                    clickType = 1;
                    // Read at click time, so this is the label createOrderHolder set for this holder's
                    // status.
                    String title = holder.rightButton.getText().toString();
                    // The adapter's current status is read at click time, not the bean's. 201 to
                    // 203 open the detail screen with this button's label, 401 returns, 404
                    // deletes, and other statuses do nothing.
                    switch (status) {
                        case 201:
                            openPostOrderDetail(bean, title);
                            break;
                        case 202:
                            openPostOrderDetail(bean, title);
                            break;
                        case 203:
                            openPostOrderDetail(bean, title);
                            break;
                        case 401:
                            confirmReturn(bean);
                            break;
                        case 404:
                            confirmDelete(bean);
                            break;
                        default:
                            break;
                    }
                }
            });
            holder.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the left button, so the detail screen gets CLICK_TYPE 2.
                    clickType = 2;
                    String title = holder.leftButton.getText().toString();
                    // The same status picks a different action than on the right button. For
                    // example, 203 cancels here but opens the detail screen there.
                    switch (status) {
                        case 201:
                            openPostOrderDetail(bean, title);
                            break;
                        case 202:
                            openPostOrderDetail(bean, title);
                            break;
                        case 203:
                            confirmCancel(bean);
                            break;
                        case 303:
                            confirmReceive(bean);
                            break;
                        case 304:
                            confirmReceive(bean);
                            break;
                        case 401:
                            openPostOrderDetail(bean, title);
                            break;
                        case 404:
                            openPostOrderDetail(bean, title);
                            break;
                        // Starts the appeal screen for the order with the need-appeal flag set. No
                        // confirm dialog or API call is involved.
                        case 405:// 待申诉
                            Intent intent = new Intent(context2, MailOrderSendAppealActivity.class)
                                    .putExtra("order_code", bean.OrderCode)
                                    .putExtra("tag_order_need_appeal", true);
                            // Same swap as openDetail: whereFrom 1 sends appeal type 2, whereFrom
                            // 2 sends type 1, and other values add no type.
                            switch (whereFrom) {
                                case 1:
                                    intent.putExtra("tag_order_appeal_type", 2);
                                    break;
                                case 2:
                                    intent.putExtra("tag_order_appeal_type", 1);
                                    break;
                                default: break;
                            }
                            context2.startActivity(intent);
                            break;
                        // 501 to 508 all go through the same confirm dialog and requestAppeal.
                        case 501:
                            confirmAppeal(bean);
                            break;
                        case 502:
                            confirmAppeal(bean);
                            break;
                        case 503:
                            confirmAppeal(bean);
                            break;
                        case 504:
                            confirmAppeal(bean);
                            break;
                        case 505:
                            confirmAppeal(bean);
                            break;
                        case 506:
                            confirmAppeal(bean);
                            break;
                        case 507:
                            confirmAppeal(bean);
                            break;
                        case 508:
                            confirmAppeal(bean);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 确定取消订单，请求服务器
     */
    private void confirmCancel(final PostOrderBean bean) {
        // Cancelling is a second step after the button tap. Only the positive button starts the
        // request, and the negative button just closes the dialog.
        final ConfirmDialog2 dialog = new ConfirmDialog2(context2, R.string.t4, 0);
        dialog.setPositiveButton(R.string.u_, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                // The dialog is closed before the request starts, so it is not left open behind
                // the progress display.
                dialog.dismiss();
                cancelOrder(bean);
            }
        });
        dialog.setNegativeButton(R.string.ua, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends only the order code. The handler returned by submitCancel is given to the activity's
     * showProgress with false.
     */
    private void cancelOrder(final PostOrderBean bean) {
        RequestParams bizParams = new RequestParams();
        bizParams.put("OrderCode", bean.OrderCode);
        ((PostOrderListActivity) context2).showProgress(PostOrderApi.submitCancel(context2, bizParams, new ApiHandler<JSONObject>(PostOrderAdapter.this) {
            // Each callback first closes the progress display, then reports. On success the
            // server's message is shown, the list reloads, and other tabs are told.
            @Override
            public void onSuccess(JSONObject obj) {
                ((PostOrderListActivity) context2).closeProgress();
                ToastUtil.show(context2, ApiHelper.getErrorDesc(obj));
                reload();
                // Sends fragment 2 and 5, the current status as DELETE_TYPE and 506 as ADD_TYPE,
                // with no fragment switch.
                sendSwitchBroadcast(2, 5, status, 506, false);
            }

            @Override
            public void onError2(int code, String msg) {
                ((PostOrderListActivity) context2).closeProgress();
                ToastUtil.show(context2, ApiHelper.getErrorDesc(msg));
            }
        }), false);
    }

    /**
     * 确定确认收货的订单，请求服务器
     */
    private void confirmReceive(final PostOrderBean bean) {
        // Unlike the other confirm dialogs, this one passes a second string resource where the
        // others pass 0.
        final ConfirmDialog2 dialog = new ConfirmDialog2(context2, R.string.su, R.string.st);
        dialog.setPositiveButton(R.string.u_, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                receiveOrder(bean);
            }
        });
        dialog.setNegativeButton(R.string.ua, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the order code through submitShipment. On success it shows the message and reloads,
     * but sends no switch broadcast.
     */
    private void receiveOrder(final PostOrderBean bean) {
        RequestParams bizParams = new RequestParams();
        bizParams.put("OrderCode", bean.OrderCode);
        ((PostOrderListActivity) context2).showProgress(PostOrderApi.submitShipment(context2, bizParams, new ApiHandler<JSONObject>(PostOrderAdapter.this) {
            @Override
            public void onSuccess(JSONObject obj) {
                ((PostOrderListActivity) context2).closeProgress();
                ToastUtil.show(context2, ApiHelper.getErrorDesc(obj));
                reload();
            }

            @Override
            public void onError2(int code, String msg) {
                ((PostOrderListActivity) context2).closeProgress();
                ToastUtil.show(context2, ApiHelper.getErrorDesc(msg));
            }
        }), false);
    }

    /**
     * 确认退货的订单，请求服务器
     */
    private void confirmReturn(final PostOrderBean bean) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(context2, R.string.sv, 0);
        dialog.setPositiveButton(R.string.u_, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                returnOrder(bean);
            }
        });
        dialog.setNegativeButton(R.string.ua, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the order code through submitReturn.
     */
    private void returnOrder(final PostOrderBean bean) {
        RequestParams bizParams = new RequestParams();
        bizParams.put("OrderCode", bean.OrderCode);
        ((PostOrderListActivity) context2).showProgress(PostOrderApi.submitReturn(context2, bizParams, new ApiHandler<JSONObject>(PostOrderAdapter.this) {
            @Override
            public void onSuccess(JSONObject obj) {
                ((PostOrderListActivity) context2).closeProgress();
                ToastUtil.show(context2, ApiHelper.getErrorDesc(obj));
                reload();
                // Sends fragment 4 and 4, the current status as DELETE_TYPE and 402 as ADD_TYPE.
                sendSwitchBroadcast(4, 4, status, 402, false);
            }

            @Override
            public void onError2(int code, String msg) {
                ((PostOrderListActivity) context2).closeProgress();
                ToastUtil.show(context2, ApiHelper.getErrorDesc(msg));
            }
        }), false);
    }

    /**
     * 移除订单
     */
    private void confirmDelete(final PostOrderBean bean) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(context2, R.string.sw, 0);
        dialog.setPositiveButton(R.string.u_, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                deleteOrder(bean);
            }
        });
        dialog.setNegativeButton(R.string.ua, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the order code through submitRefund.
     */
    private void deleteOrder(final PostOrderBean bean) {
        RequestParams bizParams = new RequestParams();
        bizParams.put("OrderCode", bean.OrderCode);
        ((PostOrderListActivity) context2).showProgress(PostOrderApi.submitRefund(context2, bizParams, new ApiHandler<JSONObject>(PostOrderAdapter.this) {
            @Override
            public void onSuccess(JSONObject obj) {
                ((PostOrderListActivity) context2).closeProgress();
                ToastUtil.show(context2, ApiHelper.getErrorDesc(obj));
                reload();
                // Sends fragment 4 and 5, the current status as DELETE_TYPE and 507 as ADD_TYPE.
                sendSwitchBroadcast(4, 5, status, 507, false);
            }

            @Override
            public void onError2(int code, String msg) {
                ((PostOrderListActivity) context2).closeProgress();
                ToastUtil.show(context2, ApiHelper.getErrorDesc(msg));
            }
        }), false);
    }

    /**
     * 确认操作申诉
     */
    private void confirmAppeal(final PostOrderBean bean) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(context2, R.string.u8, 0);
        dialog.setPositiveButton(R.string.u_, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                requestAppeal(bean);
            }
        });
        dialog.setNegativeButton(R.string.ua, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Public, unlike the other request methods, so it can be called without the confirm dialog.
     * Sends the order code through submitEvaluation.
     */
    public void requestAppeal(final PostOrderBean bean) {
        RequestParams bizParams = new RequestParams();
        bizParams.put("OrderCode", bean.OrderCode);
        ((PostOrderListActivity) context2).showProgress(PostOrderApi.submitEvaluation(context2, bizParams, new ApiHandler<JSONObject>(PostOrderAdapter.this) {
            @Override
            public void onSuccess(JSONObject obj) {
                ((PostOrderListActivity) context2).closeProgress();
                reload();
                sendSwitchBroadcast(5, -1, status, -1, false);
            }

            @Override
            public void onError2(int code, String msg) {
                ((PostOrderListActivity) context2).closeProgress();
                ToastUtil.show(context2, ApiHelper.getErrorDesc(msg));
            }
        }), false);
    }

    /**
     * 点击跳转订单详情时，跳转至用户和企业订单详情
     */
    protected void openDetail(int position, PostOrderBean bean) {
        // Opens the general detail screen, keyed only by order code. Unlike openPostOrderDetail,
        // it passes no status or bean.
        Intent intent = new Intent(this.context2, MailOrderDetailActivity.class)
                .putExtra("order_code", bean.OrderCode);
        // whereFrom 1 sends user type 2 and whereFrom 2 sends user type 1. Any other value sends
        // no type, and the detail screen must handle that.
        switch (whereFrom) {
            case 1:
                intent.putExtra("tag_order_detail_user_type", 2);
                break;
            case 2:
                intent.putExtra("tag_order_detail_user_type", 1);
                break;
            default: break;
        }
        this.context2.startActivity(intent);
    }

    /**
     * 点击按钮时，跳转至订单操作详情界面
     */
    private void openPostOrderDetail(PostOrderBean bean, String title) {
        // Passes the adapter's status, the whole bean, the shared statusName, the last clickType,
        // whereFrom and the tapped button's label. The bean must be storable in an intent for this
        // putExtra call to compile.
        Intent intent = new Intent(this.context2, PostOrderDetailActivity.class)
                .putExtra("STATUS", status)
                .putExtra("PostOrderBean", bean)
                .putExtra("ORDER_STATUS_NAME", this.statusName)
                .putExtra("CLICK_TYPE", clickType)
                .putExtra("where_from", whereFrom)
                .putExtra("TITLE", title);
        this.context2.startActivity(intent);
    }

    /**
     * Global broadcast with a fixed action. BROADCAST_TIME is the current time in milliseconds,
     * which lets a receiver tell two otherwise equal broadcasts apart.
     */
    private void sendSwitchBroadcast(int oldFragment, int changFragment, int reduceFlag, int addFlag, boolean isSwitchFragment) {
        context2.sendBroadcast(new Intent("ACTION_SWITCH_FRAGMENT")
                .putExtra("FRAGMENT_OLD", oldFragment)
                .putExtra("FRAGMENT_NEW", changFragment)
                .putExtra("DELETE_TYPE", reduceFlag)
                .putExtra("ADD_TYPE", addFlag)
                .putExtra("NEED_SWITCH_FRAGMENT", isSwitchFragment)
                .putExtra("BROADCAST_TIME", System.currentTimeMillis()));
    }

    /**
     * Views are found once in createOrderHolder. All of them must exist in the inflated layout, since
     * bind and the status switch use them without null checks.
     */
    class ViewHolder {
        public TextView userName, unitPrice, productSpec, statusText, quantity, userTel;
        public RoundedImageView productImage; // 商品图片
        public TextView productName;// 商品名称
        public TextView titleText;
        public TextView remainingTime;
        public TextView postageText;// 所需邮费
        public TextView totalPrice;// 所需总价
        public LinearLayout actionLayout;
        public Button leftButton, rightButton;
    }
}
