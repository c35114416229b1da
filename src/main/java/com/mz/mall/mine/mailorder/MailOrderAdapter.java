/*
 * Binds a paged list of mail orders to list rows and wires each row's buttons to order actions,
 * with orderType choosing which labels and buttons appear. The constructor hands the url and
 * params to the paging base class, and each response is parsed in onDataParsed and passed to
 * addPage; bindOrderItem then fills one ViewHolder per row. A button click either starts another
 * screen through the host activity with a request code, or opens a ConfirmDialog2 whose positive
 * button runs an action. Network actions post through NetworkClient, show a progress dialog keyed
 * by the returned request key, close it in both callbacks, and on success ask the host to reload
 * counts or the current fragment.
 */
package com.mz.mall.mine.mailorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.mz.mall.config.AppState;
import com.mz.mall.enterprise.productdetail.PayOrderActivity;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.mall.mine.setting.BeforeSetPaymentPwdActivity;
import com.mz.mall.mine.setting.PaymentDialogActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.PageBean;
import com.mz.platform.dialog.ConfirmDialog2;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Row adapter for one order list; each instance serves a single orderType fixed at construction.
 */
public class MailOrderAdapter extends BasePagingAdapter {
    /**
     * Set once in the constructor. bindOrderItem handles values 1 to 5; any other value skips
     * every branch, so all three buttons and the action bar end up hidden.
     */
    private int orderType = 0;
    /**
     * Holds the most recently parsed page and is replaced on every response; it is null after a
     * failed or empty parse.
     */
    private PageBean<MailOrderBean> pageBean;
    /**
     * Built once in the constructor from DisplayOptionsFactory and reused for every row image.
     */
    private DisplayOptions imageOptions;
    private ImageLoader imageLoader;
    /**
     * The constructor context cast to the host type. It is used to start screens for results, show
     * and close progress dialogs, and trigger refreshes of counts and fragments.
     */
    private MailOrderHomeActivity activity;

    /**
     * Caches each row's child views, looked up once in createViewHolder, so binding a recycled row
     * does not repeat findViewById.
     */
    class ViewHolder {
        public ImageView checkBox;
        public TextView shopName;
        public TextView productSpec;
        public ImageView productImage;
        public TextView productName;
        public TextView quantity;
        public TextView unitPrice;
        public TextView statusText;
        public Button primaryButton;
        public Button secondaryButton;
        public Button tertiaryButton;
        public TextView sellerTag;
        public TextView expireLabel;
        public TextView countLabel;
        public TextView totalPrice;
        public TextView postage;
        public TextView remainingTime;
        public LinearLayout actionBar;
        public LinearLayout footer;
    }

    /**
     * The paging base class calls these three hooks with untyped objects. Each one casts to the
     * holder or bean type this adapter creates and forwards to the typed method.
     */
    @Override
    protected void onItemClick2(int position, Object item) {
        openOrderDetail(position, (MailOrderBean) item);
    }

    @Override
    protected void bindItemView(Object holder, Object item, int position) {
        bindOrderItem((ViewHolder) holder, (MailOrderBean) item, position);
    }

    @Override
    protected Object createHolder(View view) {
        return createViewHolder(view);
    }

    public MailOrderAdapter(Context context, PullToRefreshSwipeListView listView, String url, RequestParams urlParams,
                            int orderType) {
        super(context, listView, url, urlParams);
        // The context must be a MailOrderHomeActivity; any other context makes this cast throw
        // ClassCastException at construction time.
        this.activity = (MailOrderHomeActivity) context;
        this.orderType = orderType;
        imageOptions = DisplayOptionsFactory.getOptions(3005);
        imageLoader = ImageLoader.getInstance(context);
    }

    /**
     * 创建ViewHolder
     */
    protected ViewHolder createViewHolder(View view) {
        // Every view a bind step touches must be looked up here, because bindOrderItem reads only
        // these holder fields.
        ViewHolder holder = new ViewHolder();
        holder.checkBox = (ImageView) view.findViewById(R.id.a66);
        holder.shopName = (TextView) view.findViewById(R.id.a67);
        holder.productSpec = (TextView) view.findViewById(R.id.a6_);
        holder.productImage = (ImageView) view.findViewById(R.id.a68);
        holder.productName = (TextView) view.findViewById(R.id.a69);
        holder.quantity = (TextView) view.findViewById(R.id.a6b);
        holder.unitPrice = (TextView) view.findViewById(R.id.a6a);
        holder.remainingTime = (TextView) view.findViewById(R.id.ky);
        holder.statusText = (TextView) view.findViewById(R.id.a64);
        holder.primaryButton = (Button) view.findViewById(R.id.a6c);
        holder.secondaryButton = (Button) view.findViewById(R.id.a6d);
        holder.tertiaryButton = (Button) view.findViewById(R.id.a6e);
        holder.sellerTag = (TextView) view.findViewById(R.id.a65);
        holder.expireLabel = (TextView) view.findViewById(R.id.a2s);
        holder.countLabel = (TextView) view.findViewById(R.id.a2t);
        holder.totalPrice = (TextView) view.findViewById(R.id.kz);
        holder.postage = (TextView) view.findViewById(R.id.l0);
        holder.actionBar = (LinearLayout) view.findViewById(R.id.a2u);
        holder.footer = (LinearLayout) view.findViewById(R.id.a2r);
        return holder;
    }

    /**
     * 处理请求后的结果
     */
    @Override
    protected void onDataParsed(String responseString) {
        // Gson needs the TypeToken subclass to keep the generic PageBean<MailOrderBean> type, so
        // the PageData elements are built as MailOrderBean rather than generic maps.
        try {
            Gson gson = new Gson();
            pageBean = gson.fromJson(responseString, new TypeToken<PageBean<MailOrderBean>>() {
            }.getType());
            // Gson returns null for empty input, and that case goes to addPage(null), the same as
            // a parse failure.
            if (pageBean != null) {
                addPage(pageBean.PageData);
            } else {
                addPage(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            addPage(null);
        }

    }

    /**
     * 绑定订单项数据
     */
    protected void bindOrderItem(ViewHolder holder, final MailOrderBean order, final int position) {
        //商品图片的赋值
        imageLoader.displayImage(order.PicUrl, holder.productImage,
                imageOptions);
        //商家名称的赋值
        holder.shopName.setText(order.OrgName);
        //商品规格名称
        String productSpec = TextUtils.isEmpty(order.ProductSpec) ? "" : order.ProductSpec;
        // An empty or null spec is replaced by "", so the row shows only the prefix string and
        // never the text null.
        holder.productSpec.setText(ResUtil.getString(R.string.mr) + productSpec);
        // Rows are recycled, so both views are reset to their defaults before the orderType
        // branches. Without this reset, a row hidden for one order would stay hidden when reused
        // for another.
        holder.remainingTime.setVisibility(View.VISIBLE);
        holder.checkBox.setVisibility(View.GONE);
        // orderType 1 is the only branch that shows the selection image and attaches its click
        // listener.
        if (orderType == 1) {
            holder.remainingTime.setText(ResUtil.getString(R.string.mn) + order.RemainingTime);
            holder.checkBox.setVisibility(View.VISIBLE);
            if (order.isSelected)
                holder.checkBox.setImageResource(R.drawable.e4);
            else
                holder.checkBox.setImageResource(R.drawable.e5);
            //选中/取消选中
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MailOrderBean) items.get(position)).isSelected = !((MailOrderBean) items.get(position)).isSelected;
                    notifyDataSetChanged();
                    //call Activity
                    if (activity instanceof MailOrderHomeActivity) {
                        activity.refreshSelectedMailOrder(items);
                    }
                }
            });
        } else if (orderType == 2) {
            // In orderType 2, statuses 203 and 204 use the md prefix and every other status uses
            // mo. The remaining time is appended after the prefix in both cases.
            if (order.Status == 203 || order.Status == 204) {
                holder.remainingTime.setText(ResUtil.getString(R.string.md) + order.RemainingTime);
            } else {
                holder.remainingTime.setText(ResUtil.getString(R.string.mo) + order.RemainingTime);
            }
        } else if (orderType == 3) {
            holder.remainingTime.setText(ResUtil.getString(R.string.mp) + order.RemainingTime);
            // Status 405 keeps its text but hides the view with INVISIBLE, not GONE, so the row
            // layout keeps its space.
            if (order.Status == 405) {
                holder.remainingTime.setVisibility(View.INVISIBLE);
            }
        } else if (orderType == 4) {
            // The mp prefix is the default here. Statuses 402, 403 and 404 override it, and 405
            // hides the view.
            holder.remainingTime.setText(ResUtil.getString(R.string.mp) + order.RemainingTime);
            if (order.Status == 402) {
                holder.remainingTime.setText(ResUtil.getString(R.string.mb) + order.RemainingTime);
            } else if (order.Status == 403 || order.Status == 404) {
                holder.remainingTime.setText(ResUtil.getString(R.string.md) + order.RemainingTime);
            } else if (order.Status == 405) {
                holder.remainingTime.setVisibility(View.INVISIBLE);
            }
        } else if (orderType == 5) {
            // orderType 5 never shows a remaining time, although the view keeps its space.
            holder.remainingTime.setVisibility(View.INVISIBLE);
        }
        //商品名称
        if (TextUtils.isEmpty(order.ProductName)) {
            // Falls back to the string resource kl when the bean has no product name.
            holder.productName.setText(R.string.kl);
        } else {
            holder.productName.setText(order.ProductName);
        }
        //商品单价
        holder.unitPrice.setText(MoneyUtil.formatDecimalWithRounding(order.UnitPrice, 2, false) + "");
        //购买数量
        holder.quantity.setText("x" + String.valueOf(order.Qty));
        //总价
        holder.totalPrice.setText(MoneyUtil.formatDecimalWithRounding(order.TotalPrice, 2, false) + "");
        //邮费
        holder.postage.setText(ResUtil.formatString(R.string.ms, order.Postage) + "");
        // These hold string resource ids, and 0 means "no button". The switch below sets only the
        // ids that apply, and the visibility block after it shows a button exactly when its id is
        // non-zero.
        int primaryButtonText = 0;
        int secondaryButtonText = 0;
        int tertiaryButtonText = 0;
        //动作按钮的赋值
        switch (orderType) {
            case 1:
                // Only statuses 101 and 103 get labels. The listeners below are attached for every
                // status in this type, but with any other status both buttons stay hidden, so they
                // cannot be clicked.
                if (order.Status == 101 || order.Status == 103) {
                    primaryButtonText = R.string.ld;
                    tertiaryButtonText = R.string.lc;
                }
                holder.primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //立即付款
                        payOrder(position, order);
                    }
                });
                holder.tertiaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除订单
                        confirmDeleteOrder(position, order);
                    }
                });
                break;
            case 2:
                // Status 201 gets only the tertiary button. Status 202 also gets a primary button,
                // and any other status in this type shows no buttons.
                if (order.Status == 201) {
                    tertiaryButtonText = R.string.lp;
                } else if (order.Status == 202) {
                    primaryButtonText = R.string.lo;
                    tertiaryButtonText = R.string.lp;
                    // Opens the return form with return_type 2 and request code 1021. This differs
                    // from applyForReturn, which sends return_type 1 with code 1024.
                    holder.primaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //申请退款
                            Intent applyForReturn = new Intent(activity, MailOrderApplyForReturnActivity.class);
                            applyForReturn.putExtra("order_code", order.OrderCode);
                            applyForReturn.putExtra("return_type", 2);
                            activity.startActivityForResult(applyForReturn, 1021);
                        }
                    });
                }
                // The tertiary button calls confirmReceiveOrder directly, with no confirmation
                // dialog in front of the request.
                holder.tertiaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确认收货
                        confirmReceiveOrder(position, order);
                    }
                });
                break;
            // Every order in orderType 3 shows the primary button with label lw. Status 302 also
            // shows a secondary button that opens the return form, and its tertiary button cancels
            // the refund after confirmation.
            case 3:
                primaryButtonText = R.string.lw;
                if (order.Status == 302) {
                    secondaryButtonText = R.string.lv;
                    tertiaryButtonText = R.string.lx;
                    holder.secondaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            applyForReturn(order);
                        }
                    });
                    holder.tertiaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //取消申请
                            confirmCancelRefund(position, order);
                        }
                    });
                } else if (order.Status == 303) {
                    tertiaryButtonText = R.string.lv;
                    holder.tertiaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            applyForReturn(order);
                        }
                    });
                } else if (order.Status == 304) {
                    tertiaryButtonText = R.string.lv;
                    holder.tertiaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            applyForReturn(order);
                        }
                    });
                } else {
                    // Statuses 303, 304 and every other non-302 status end up the same way: one
                    // tertiary button, labelled lv, that opens the return form.
                    tertiaryButtonText = R.string.lv;
                    holder.tertiaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            applyForReturn(order);
                        }
                    });
                }
                // The primary button is wired after the status branches because every status in
                // this type shows it, and it leads to confirmPayment.
                holder.primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmPayment(position, order);
                    }
                });
                break;
            case 4:
                // Status 401 breaks out early with all three ids still 0, so no buttons are shown
                // and the action bar is hidden. Status 404 matches no branch and gives the same
                // result.
                if (order.Status == 401) {
                    break;
                } else if (order.Status == 402) {
                    primaryButtonText = R.string.mh;
                    tertiaryButtonText = R.string.mi;
                    holder.primaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The status is checked again at click time against the bean captured
                            // during binding. If it no longer equals 402, the click only shows the
                            // toast mg.
                            if (order.Status == 402) {
                                Intent offsetRefund = new Intent(activity, MailOrderReturnGoodsActivity.class);
                                offsetRefund.putExtra("order_code", order.OrderCode);
                                activity.startActivityForResult(offsetRefund, 1025);
                            } else {
                                ToastUtil.show(activity, R.string.mg);
                            }
                        }
                    });
                    holder.tertiaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmPayment(position, order);
                        }
                    });
                } else if (order.Status == 403) {
                    primaryButtonText = R.string.mj;
                    tertiaryButtonText = R.string.mi;
                    holder.primaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAppealDialog(position, order);
                        }
                    });
                    holder.tertiaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmPayment(position, order);
                        }
                    });
                } else if (order.Status == 405) {
                    // Status 405 opens the appeal screen with tag_order_need_appeal set to true.
                    // The dialog path in showAppealDialog sends false, and both paths use appeal
                    // type 0 and request code 1021.
                    tertiaryButtonText = R.string.mk;
                    holder.tertiaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent sendAppealForRefund = new Intent(activity, MailOrderSendAppealActivity.class);
                            sendAppealForRefund.putExtra("order_code", order.OrderCode);
                            sendAppealForRefund.putExtra("tag_order_need_appeal", true);
                            sendAppealForRefund.putExtra("tag_order_appeal_type", 0);
                            activity.startActivityForResult(sendAppealForRefund, 1021);
                        }
                    });
                }
                break;
            case 5:
                primaryButtonText = R.string.m7;
                tertiaryButtonText = R.string.m8;
                holder.primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the product detail with the order's product code and where_from 0
                        // through startActivity, so no result comes back to the host.
                        Intent buyAgain = new Intent(context, ProductDetailActivity.class);
                        buyAgain.putExtra("product_code", order.ProductCode);
                        buyAgain.putExtra("where_from", 0);
                        context.startActivity(buyAgain);
                    }
                });
                holder.tertiaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmCancelOrder(position, order);
                    }
                });
                break;
            default:
                break;

        }
        // The status label comes from MailOrderApi for every orderType, including values the
        // switch does not handle.
        holder.statusText.setText(MailOrderApi.getStatusText(order.Status, 0));
        // Example: orderType 3 with status 302 sets lw, lv and lx, so all three buttons and the
        // action bar become visible. With orderType 4 and status 401, all three ids stay 0.
        if (primaryButtonText != 0) {
            holder.primaryButton.setText(ResUtil.getString(primaryButtonText));
            holder.primaryButton.setVisibility(View.VISIBLE);
        } else {
            holder.primaryButton.setVisibility(View.GONE);
        }
        if (secondaryButtonText != 0) {
            holder.secondaryButton.setText(ResUtil.getString(secondaryButtonText));
            holder.secondaryButton.setVisibility(View.VISIBLE);
        } else {
            holder.secondaryButton.setVisibility(View.GONE);
        }
        if (tertiaryButtonText != 0) {
            holder.tertiaryButton.setText(ResUtil.getString(tertiaryButtonText));
            holder.tertiaryButton.setVisibility(View.VISIBLE);
        } else {
            holder.tertiaryButton.setVisibility(View.GONE);
        }
        // The whole action bar is hidden only when none of the three buttons has a label, so an
        // empty bar never takes up row space.
        if (primaryButtonText == 0 && secondaryButtonText == 0 && tertiaryButtonText == 0) {
            holder.actionBar.setVisibility(View.GONE);
        } else {
            holder.actionBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 确定取消订单
     */
    private void confirmCancelOrder(final int position, final MailOrderBean order) {
        // Cancelling the order happens only from the positive button. Both buttons dismiss the
        // dialog, and the positive one does so after starting the request.
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity, R.string.nv, R.string.nu);
        dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {

            @Override
            public void onClick() {
                //取消订单
                cancelOrder(position, order);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * 取消订单
     */
    private void cancelOrder(final int position, final MailOrderBean order) {
        // A null order sends nothing and shows no progress dialog.
        if (order != null) {
            RequestParams params = new RequestParams();
            params.put("OrderCode", order.OrderCode);
            String url = ApiUrls.CANCEL_ORDER;
            // post returns a request key straight away. That key is passed to showProgressDialog
            // after the call, and both callbacks close the dialog before doing anything else.
            String requestKey = NetworkClient.getInstance(activity).post(url, params, new ApiHandler<JSONObject>(this) {

                @Override
                public void onSuccess(JSONObject result) {
                    activity.closeProgressDialog();
                    // The row is removed locally instead of reloading the list. Example: with one
                    // order left, the count drops to 0 and refreshOrderState(true) also reloads
                    // the fragment; with three orders, only the order counts are refreshed.
                    removeItemAnimated(position);
                    if (getCount() <= 0) {
                        refreshOrderState(true);
                    } else {
                        refreshOrderState(false);
                    }

                }

                @Override
                public void onError2(int errorCode, String message) {
                    activity.closeProgressDialog();
                    ToastUtil.show(activity, ApiHelper.getErrorDesc(message));
                }
            });
            activity.showProgressDialog(requestKey, true);
        }
    }

    /**
     * 确认删除订单
     */
    private void confirmDeleteOrder(final int position, final MailOrderBean order) {
        // Passes 0 as the second text id, unlike the other confirm dialogs, which pass a second
        // string resource.
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity, R.string.nw, 0);
        dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {

            @Override
            public void onClick() {
                deleteOrder(position, order);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * 删除订单
     */
    private void deleteOrder(final int position, final MailOrderBean order) {
        if (order != null) {
            RequestParams params = new RequestParams();
            params.put("OrderCode", order.OrderCode);
            String url = ApiUrls.DELETE_ORDER;
            String requestKey = NetworkClient.getInstance(activity).post(url, params, new ApiHandler<JSONObject>(this) {

                @Override
                public void onSuccess(JSONObject result) {
                    activity.closeProgressDialog();
                    // Unlike cancelOrder, a successful delete does not remove the row itself. It
                    // reloads the current fragment along with the counts.
                    refreshOrderState(true);
                }

                @Override
                public void onError2(int errorCode, String message) {
                    activity.closeProgressDialog();
                    ToastUtil.show(activity, ApiHelper.getErrorDesc(message));
                }
            });
            activity.showProgressDialog(requestKey, true);
        }
    }

    /**
     * 付款
     */
    private void payOrder(int position, final MailOrderBean order) {
        // Wraps the single order code in a list and sends it, with the order's total price, to
        // PayOrderActivity under request code 1023. The host's result handler must expect this
        // code.
        List<Long> orderCodes = new ArrayList<>();
        double totalPrice = order.TotalPrice;
        orderCodes.add(order.OrderCode);
        Intent intent = new Intent(activity, PayOrderActivity.class);
        intent.putExtra("pay_order_price", totalPrice);
        // The list is cast to Serializable so that putExtra stores it as one serializable extra.
        intent.putExtra("order_code", (Serializable) orderCodes);
        activity.startActivityForResult(intent, 1023);
    }

    /**
     * Posts the receipt confirmation for this order. On success it reloads the current fragment
     * and shows the toast nx; on failure it shows the server error text.
     */
    private void confirmReceiveOrder(int position, final MailOrderBean order) {
        RequestParams params = new RequestParams();
        params.put("OrderCode", order.OrderCode);
        String url = ApiUrls.CONFIRM_RECEIVE;
        String requestKey = NetworkClient.getInstance(activity).post(url, params, new ApiHandler<JSONObject>(this) {

            @Override
            public void onSuccess(JSONObject result) {
                activity.closeProgressDialog();
                activity.refreshCurrentFragment();
                ToastUtil.show(activity, ResUtil.getString(R.string.nx));
            }

            @Override
            public void onError2(int errorCode, String message) {
                activity.closeProgressDialog();
                ToastUtil.show(activity, ApiHelper.getErrorDesc(message));
            }
        });
        activity.showProgressDialog(requestKey, true);
    }

    /**
     * Asks for confirmation before cancelling a refund. Only the positive button calls
     * cancelRefund, and both buttons dismiss the dialog.
     */
    private void confirmCancelRefund(final int position, final MailOrderBean order) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity, R.string.nz, R.string.ny);
        dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {

            @Override
            public void onClick() {
                //取消退款
                cancelRefund(position, order);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * On success this reloads only the current fragment and shows the toast o0; it does not
     * refresh the order counts the way refreshOrderState does.
     */
    private void cancelRefund(final int position, final MailOrderBean order) {
        if (order != null) {
            RequestParams params = new RequestParams();
            params.put("OrderCode", order.OrderCode);
            String url = ApiUrls.CANCEL_REFUND;
            String requestKey = NetworkClient.getInstance(activity).post(url, params, new ApiHandler<JSONObject>(this) {

                @Override
                public void onSuccess(JSONObject result) {
                    activity.closeProgressDialog();
                    activity.refreshCurrentFragment();
                    ToastUtil.show(activity, R.string.o0);
                }

                @Override
                public void onError2(int errorCode, String message) {
                    activity.closeProgressDialog();
                    ToastUtil.show(activity, ApiHelper.getErrorDesc(message));
                }
            });
            activity.showProgressDialog(requestKey, true);
        }
    }

    /**
     * Opens the return form with return_type 1 under request code 1024. It is shared by every
     * orderType 3 button that leads to a return.
     */
    private void applyForReturn(final MailOrderBean order) {
        Intent applyForReturn = new Intent(activity, MailOrderApplyForReturnActivity.class);
        applyForReturn.putExtra("order_code", order.OrderCode);
        applyForReturn.putExtra("return_type", 1);
        activity.startActivityForResult(applyForReturn, 1024);
    }

    /**
     * Shows a confirmation first. The positive button goes on to startPaymentDialog, which picks
     * the password-entry screen or the password-setup screen.
     */
    private void confirmPayment(final int position, final MailOrderBean order) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity, R.string.o3, R.string.o1);
        dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {

            @Override
            public void onClick() {
                //支付
                startPaymentDialog(position, order);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * 进入输入支付密码的窗口
     */
    private void startPaymentDialog(int position, final MailOrderBean bean) {
        // Nothing happens when the context is not a BaseActivity. The constructor's cast already
        // requires a MailOrderHomeActivity, so this check passes whenever the adapter exists.
        if (context instanceof BaseActivity) {
            // A missing session counts the same as an unset payment password: both open
            // BeforeSetPaymentPwdActivity. Both paths use request code 1022, so the host receives
            // the same code either way.
            if (AppState.UserSession != null && AppState.UserSession.SetPayPwdStatus == 1) {
                //已设置支付密码，跳转到输入支付密码的界面
                Intent intent = new Intent(context, PaymentDialogActivity.class);
                // The extra keys here, pay_total_money and pay_order_codes, differ from the keys
                // payOrder sends to PayOrderActivity. Each target screen reads its own pair of
                // keys.
                intent.putExtra("typeFlag", 1002);
                List<Long> orderCodes = new ArrayList<>();
                double totalPrice = bean.TotalPrice;
                orderCodes.add(bean.OrderCode);
                intent.putExtra("pay_total_money", totalPrice);
                intent.putExtra("pay_order_codes", (Serializable) orderCodes);
                ((BaseActivity) context).startActivityForResult(intent, 1022);
            } else {
                //未设置支付密码，跳转到设置支付密码前的界面
                ((BaseActivity) context).startActivityForResult(new Intent(context, BeforeSetPaymentPwdActivity.class), 1022);
            }

        }
    }

    /**
     * The confirm-then-appeal path for orderType 4 status 403. It opens the appeal screen with
     * tag_order_need_appeal set to false and closes the dialog after starting it.
     */
    private void showAppealDialog(final int position, final MailOrderBean bean) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity, R.string.o4, R.string.o5);
        dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {

            @Override
            public void onClick() {
                //申诉
                Intent sendAppealForRefund = new Intent(activity, MailOrderSendAppealActivity.class);
                sendAppealForRefund.putExtra("order_code", bean.OrderCode);
                sendAppealForRefund.putExtra("tag_order_need_appeal", false);
                sendAppealForRefund.putExtra("tag_order_appeal_type", 0);
                activity.startActivityForResult(sendAppealForRefund, 1021);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The lint suppression covers inflating with a null root. With no parent, the root element's
     * layout_ attributes are not resolved against the list view.
     */
    @SuppressLint("InflateParams")
    @Override
    protected View createItemView(int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.eg, null);
    }

    /**
     * Opens the detail screen for the clicked order with startActivity, so no result or refresh
     * follows when the user returns.
     */
    protected void openOrderDetail(int position, MailOrderBean order) {
        Intent orderDetail = new Intent(activity, MailOrderDetailActivity.class);
        orderDetail.putExtra("order_code", order.OrderCode);
        activity.startActivity(orderDetail);
    }

    /**
     * 刷新订单状态
     */
    public void refreshOrderState(boolean refresh) {
        // The order counts are always reloaded, and the current fragment is reloaded only when
        // refresh is true. cancelOrder passes true only after its last row is removed.
        if (activity instanceof MailOrderHomeActivity) {
            activity.getMailOrderCount();
        }
        if (refresh) {
            activity.refreshCurrentFragment();
        }
    }
}
