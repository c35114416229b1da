/*
 * Backs a paged, pull-to-refresh message list. The row layout, the fields shown and the screen a
 * tap opens all depend on the list type fixed at construction. The base adapter's hooks split the
 * work: page JSON goes through onDataParsed into addPage, rows come from createItemView and
 * createViewHolder, and bindItem fills them from each MsgBean. List type 1 uses one set of
 * ViewHolder fields and every other type uses the other set, so holder creation and binding must
 * branch on the same value. The row button posts the message id and removes the row on success,
 * while tapping a row opens a related activity.
 */
package com.mz.mall.mine.messagecenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.enterprise.directionalmgr.DirectionalBatterGoodsMgrDetailActivity;
import com.mz.mall.enterprise.exchangeorder.ExchangeOrderHomeActivity;
import com.mz.mall.enterprise.postorder.PostOrderActivity;
import com.mz.mall.enterprise.productmgr.CommodityProductDetailActivity;
import com.mz.mall.mine.friendchat.FriendsInviteConfirmActivity;
import com.mz.mall.mine.friendchat.FriendsMainActivity;
import com.mz.mall.mine.mailorder.MailOrderHomeActivity;
import com.mz.mall.mine.orientedbartermsg.BarterTabConstants;
import com.mz.mall.mine.orientedbartermsg.OrientedBarterTradeDetailActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.PageBean;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.RoundedImageView;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListAdapter extends BasePagingAdapter {
	/**
	 * Holds the last page parsed by onDataParsed and is overwritten by every response, including
	 * with null when the body parses to nothing.
	 */
	private PageBean<MsgBean> messagePage;
	/**
	 * Read by every hook to choose the layout, the holder fields, the bound data and the click
	 * target; it is set once and never changed.
	 */
	private int listType;

	/**
	 * Used only for the product picture in non-compact list types 2, 5, 6 and 7.
	 */
	private DisplayOptions imageOptions;
	private ImageLoader imageLoader;

	public MessageListAdapter(Context context, PullToRefreshSwipeListView listView, String method,
			RequestParams params, int listType) {
		super(context, listView, method, params);
		this.listType = listType;
		this.imageOptions = DisplayOptionsFactory.getOptions(3022);
		this.imageLoader = ImageLoader.getInstance(context);
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createItemView(int position) {
		View convertView;
		// Inflated with no parent, hence the lint suppression; for type 1 this view is thrown away
		// and replaced by the one inflated below.
		convertView = LayoutInflater.from(context).inflate(R.layout.aj, null);
		// list type 1 uses the compact layout
		if (listType == 1) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ai, null);
		}
		return convertView;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindItemView(Object holder, Object item, int position) {
		// The casts hold because holders come from createHolder and items are the MsgBean objects
		// that onDataParsed hands to addPage.
		bindItem((ViewHolder) holder, (MsgBean) item, position);
	}

	@Override
	protected Object createHolder(View itemView) {
		return createViewHolder(itemView);
	}

	protected ViewHolder createViewHolder(View itemView) {
		ViewHolder viewHolder = new ViewHolder();
		// Only one branch's fields are filled and the rest stay null, so bindItem must test
		// listType the same way or it will dereference null views.
		if (listType == 1) {
			viewHolder.compactContainer = (LinearLayout) itemView.findViewById(R.id.js);
			// Captures the layout's own top margin before any binding alters it, so bindItem can
			// restore it when this view is reused away from position 0.
			viewHolder.compactTopMargin = ((LinearLayout.LayoutParams) viewHolder.compactContainer.getLayoutParams()).topMargin;
			viewHolder.compactDateText = (TextView) itemView.findViewById(R.id.jt);
			viewHolder.compactTypeText = (TextView) itemView.findViewById(R.id.ju);
			viewHolder.compactNameText = (TextView) itemView.findViewById(R.id.jw);
			viewHolder.compactReplyText = (TextView) itemView.findViewById(R.id.jx);
			viewHolder.compactEarlyReplyText = (TextView) itemView.findViewById(R.id.jy);
			viewHolder.compactQuestionText = (TextView) itemView.findViewById(R.id.k0);
			viewHolder.compactButton = (ImageButton) itemView.findViewById(R.id.jv);
			viewHolder.compactDivider = itemView.findViewById(R.id.jz);
		} else {
			viewHolder.container = (LinearLayout) itemView.findViewById(R.id.k1);
			viewHolder.containerTopMargin = ((LinearLayout.LayoutParams) viewHolder.container.getLayoutParams()).topMargin;
			viewHolder.dateText = (TextView) itemView.findViewById(R.id.k2);
			viewHolder.titleText = (TextView) itemView.findViewById(R.id.k4);
			viewHolder.contentText = (TextView) itemView.findViewById(R.id.k5);
			viewHolder.productNameText = (TextView) itemView.findViewById(R.id.k8);
			viewHolder.productTypeText = (TextView) itemView.findViewById(R.id.k9);
			viewHolder.productSpecText = (TextView) itemView.findViewById(R.id.k_);
			viewHolder.totalPriceText = (TextView) itemView.findViewById(R.id.kb);
			viewHolder.actionButton = (ImageButton) itemView.findViewById(R.id.k3);
			viewHolder.pictureImage = (RoundedImageView) itemView.findViewById(R.id.k7);
			viewHolder.actionContainer = (LinearLayout) itemView.findViewById(R.id.k6);
			// Visibility is set once per holder rather than per bind, because a holder never
			// changes list type; types not listed keep the layout's defaults.
			switch (listType) {
			case 2:
			case 5:
			case 6:
			case 7:
				viewHolder.productTypeText.setVisibility(View.VISIBLE);
				viewHolder.productSpecText.setVisibility(View.VISIBLE);
				break;
			case 3:
			case 4:
			case 8:
			case 9:
			case 10:
			case 11:
				viewHolder.actionContainer.setVisibility(View.GONE);
				break;
			}
		}
		return viewHolder;
	}

	@Override
	protected void onItemClick2(int position, Object itemObject) {
		MsgBean msgBean = (MsgBean) itemObject;
		openRelatedPage(position, msgBean);
	}

	@Override
	protected void onDataParsed(String content) {
		try {
			Gson gson = new Gson();
			// The anonymous TypeToken keeps the generic PageBean<MsgBean> type; a null result and
			// a parse exception both end in addPage(null).
			messagePage = gson.fromJson(content, new TypeToken<PageBean<MsgBean>>() {
			}.getType());
			if (messagePage != null) {
				addPage(messagePage.PageData);
			} else {
				addPage(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			addPage(null);
		}
	}

	@Override
	protected void onEmptyData() {
		super.onEmptyData();
	}

	@Override
	public void onRequestFailed() {
		super.onRequestFailed();
	}

	protected void bindItem(ViewHolder viewHolder, final MsgBean bean, final int position) {
		if (listType == 1) {
			// Views are recycled, so the margin is set in both cases: row 0 gets the R.dimen.c
			// margin and every other row gets the saved original. Without the else branch, a view
			// once used as row 0 would keep the extra margin further down the list.
			if (position == 0) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.compactContainer.getLayoutParams();
				layoutParams.topMargin = ResUtil.getDimen(R.dimen.c);
				viewHolder.compactContainer.setLayoutParams(layoutParams);
			} else {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.compactContainer.getLayoutParams();
				layoutParams.topMargin = viewHolder.compactTopMargin;
				viewHolder.compactContainer.setLayoutParams(layoutParams);
			}

			viewHolder.compactDateText.setText(DateUtil.format(bean.MsgDate, "yyyy-MM-dd HH:mm"));
			// 902 picks drawable hk, while 901 and any other type fall back to hb.
			switch (bean.Type) {
			case 902:
				viewHolder.compactTypeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hk, 0, 0, 0);
				break;
			case 901:
				viewHolder.compactTypeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hb, 0, 0, 0);
				break;
			default:
				viewHolder.compactTypeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hb, 0, 0, 0);
				break;
			}

			if (bean.RelatedDataInfo != null) {
				viewHolder.compactNameText.setText(bean.RelatedDataInfo.Name);
				viewHolder.compactReplyText.setText(bean.RelatedDataInfo.Reply);
				viewHolder.compactQuestionText.setText(bean.RelatedDataInfo.Question);
				// The early reply and its divider are shown or hidden together; a null or empty
				// EarlyReply hides both.
				if (!TextUtils.isEmpty(bean.RelatedDataInfo.EarlyReply)) {
					viewHolder.compactEarlyReplyText.setVisibility(View.VISIBLE);
					viewHolder.compactDivider.setVisibility(View.VISIBLE);
					viewHolder.compactEarlyReplyText.setText(bean.RelatedDataInfo.EarlyReply);
				} else {
					viewHolder.compactEarlyReplyText.setVisibility(View.GONE);
					viewHolder.compactDivider.setVisibility(View.GONE);
				}
			}

			// The listener is replaced on every bind so that it captures this row's bean and
			// position rather than those of the view's previous row.
			viewHolder.compactButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					markAsRead(bean, position);
				}
			});
		} else {
			if (position == 0) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
				layoutParams.topMargin = ResUtil.getDimen(R.dimen.c);
				viewHolder.container.setLayoutParams(layoutParams);
			} else {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
				layoutParams.topMargin = viewHolder.containerTopMargin;
				viewHolder.container.setLayoutParams(layoutParams);
			}

			viewHolder.dateText.setText(DateUtil.format(bean.MsgDate, "yyyy-MM-dd HH:mm"));
			viewHolder.titleText.setText(bean.Title);
			viewHolder.contentText.setText(bean.Content);
			// Only types 2, 5, 6 and 7 bind product data; the remaining types show just the date,
			// title and content.
			switch (listType) {
			case 2:
			case 5:
			case 6:
			case 7: {
				if (bean.RelatedDataInfo != null) {
					imageLoader.displayImage(bean.RelatedDataInfo.PictureUrl, viewHolder.pictureImage, imageOptions);
					viewHolder.productNameText.setText(bean.RelatedDataInfo.ProductName);
					viewHolder.totalPriceText.setText(MoneyUtil.formatDecimalWithRounding(bean.RelatedDataInfo.TotalPrice, 2, false));
					viewHolder.productSpecText.setText(bean.RelatedDataInfo.ProductSpec);
				} else {
					// These fields are cleared rather than skipped so that a recycled row cannot
					// keep the previous item's picture, name, price or spec.
					imageLoader.displayImage(null, viewHolder.pictureImage, imageOptions);
					viewHolder.productNameText.setText("");
					viewHolder.totalPriceText.setText("");
					viewHolder.productSpecText.setText("");
				}
				break;
			}
			}

			viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					markAsRead(bean, position);
				}
			});
		}
	}

	/**
	 * Sends a one-element MsgIds array holding this message's id through
	 * MessageCenterApi.loadTypeMessages while a progress dialog shows. Success closes the dialog,
	 * shows string vp and animates removal of the row at position; an error closes it and shows
	 * the server's error description. The context must be a BaseActivity, or the casts throw
	 * ClassCastException. A null bean does nothing.
	 */
	private void markAsRead(final MsgBean bean, final int position) {
		if (bean != null) {
			JSONArray array = new JSONArray();
			array.put(bean.MsgId);
			RequestParams requestParams = new RequestParams();
			requestParams.put("MsgIds", array);
			((BaseActivity) context).showProgressDialog(
					MessageCenterApi.loadTypeMessages(context, requestParams, new ApiHandler<JSONObject>(context) {

						@Override
						public void onSuccess(JSONObject response) {
							((BaseActivity) context).closeProgressDialog();
							ToastUtil.show(context, R.string.vp);
							removeItemAnimated(position);
						}

						@Override
						public void onError2(int what, String error) {
							((BaseActivity) context).closeProgressDialog();
							ToastUtil.show(context, ApiHelper.getErrorDesc(error));
						}

					}), true);
		}
	}

	/**
	 * Only list types 2, 5, 6, 7, 10 and 11 can build an intent, and each needs RelatedDataInfo.
	 * Any other type or sub-value leaves intent null, so the tap starts nothing.
	 */
	protected void openRelatedPage(int position, MsgBean bean) {
		if (bean != null) {
			Intent intent = null;
			switch (listType) {
			case 2:
				if (bean.RelatedDataInfo != null) {
					intent = new Intent(context, MailOrderHomeActivity.class)
							.putExtra("tag_mail_order_type", 
									orderStatusToType(bean.RelatedDataInfo.OrderStatus));
				}
				break;
			case 5:
				if (bean.RelatedDataInfo != null) {
					intent = new Intent(context, PostOrderActivity.class)
							.putExtra("TYPE", orderStatusToType(bean.RelatedDataInfo.OrderStatus))
							.putExtra("where_from", 1);
				}

				break;
			case 6:
				if (bean.RelatedDataInfo != null) {
					intent = new Intent(context, ExchangeOrderHomeActivity.class)
							.putExtra("tag_exchange_order_type", 
									exchangeStatusToType(bean.RelatedDataInfo.OrderStatus));
				}
				break;
			case 7: {
				if (bean.RelatedDataInfo != null) {
					// Product types 2 and 4 open different detail screens with the same
					// product_code extra; any other product type opens nothing.
					switch (bean.RelatedDataInfo.ProductType) {
					case 2:
						intent = new Intent(context, CommodityProductDetailActivity.class)
								.putExtra("product_code", bean.RelatedDataInfo.ProductId);
						break;
					case 4:
						intent = new Intent(context, DirectionalBatterGoodsMgrDetailActivity.class)
								.putExtra("product_code", bean.RelatedDataInfo.ProductId);
						break;
					default:
						break;
					}
				}
				break;
			}
			case 10:
				if (bean.RelatedDataInfo != null) {
					// Message type 251 selects the sent tab and 252 the received tab; any other
					// type leaves 0.
					int type_tab = 0;
					switch (bean.Type) {
					case 251:
						type_tab = BarterTabConstants.TAB_TYPE_SENT;
						break;
					case 252:
						type_tab = BarterTabConstants.TAB_TYPE_RECEIVED;
						break;
					}
					// OrderCode must be a decimal string, or Long.parseLong throws
					// NumberFormatException before the activity starts.
					intent = new Intent(context, OrientedBarterTradeDetailActivity.class)
							.putExtra("key_order_code",
									Long.parseLong(bean.RelatedDataInfo.OrderCode))
							.putExtra("key_trade_status", bean.RelatedDataInfo.OrderStatus)
							.putExtra("key_trade_detail_from", 0)
							.putExtra("key_trade_type", type_tab);
				}
				break;
			case 11:
				if (null != bean.RelatedDataInfo) {
					// MsgType 1 opens the invite confirmation, 2 and 3 open the friends screen on
					// tab 0, and other values open nothing.
					switch (bean.RelatedDataInfo.MsgType) {
					case 1:
						intent = new Intent(context, FriendsInviteConfirmActivity.class);
						break;
					case 2:
					case 3:
						intent = new Intent(context, FriendsMainActivity.class)
							.putExtra("TAB_TYPE", 0);
						break;
					}
				}
				break;
			}
			if (intent != null)
				context.startActivity(intent);
		}
	}
	
	// Maps an order status range (1xx to 5xx) to a tab type; 0 when out of range.
	private int orderStatusToType(int status) {
		// The ranges are half-open on the upper bound: 199 gives 1, 200 gives 2 and 250 gives 2,
		// while 99 and 600 both fall through to 0.
		int type = 0;
		if (status >= 100 && status < 200) {
			type = 1;
		} else if (status >= 200 && status < 300) {
			type = 2;
		} else if (status >= 300 && status < 400) {
			type = 3;
		} else if (status >= 400 && status < 500) {
			type = 4;
		} else if (status >= 500 && status < 600) {
			type = 5;
		}
		return type;
	}
	
	/**
	 * Matches four exact exchange codes instead of ranges: 101 gives 1, 201 gives 2, 501 gives 3
	 * and 504 gives 4. Any neighbouring code, such as 502 or 102, gives 0.
	 */
	private int exchangeStatusToType(int status) {
		int type = 0;
		
		switch (status) {
		case 101:
			type = 1;
			break;
		case 201:
			type = 2;
			break;
		case 501:
			type = 3;
			break;
		case 504:
			type = 4;
			break;
		}
		
		return type;
	}

	/**
	 * Holds the views of both row layouts, but createViewHolder fills only the half that matches
	 * listType.
	 */
	public class ViewHolder {
		public LinearLayout container;
		/**
		 * This is the layout's original top margin, captured at holder creation and restored for
		 * every row other than position 0.
		 */
		public int containerTopMargin;
		public TextView dateText;
		public TextView titleText;
		public TextView contentText;
		public TextView productNameText;
		public TextView productTypeText;
		public TextView productSpecText;
		public TextView totalPriceText;
		public ImageButton actionButton;
		public RoundedImageView pictureImage;

		/**
		 * Hidden for list types 3, 4 and 8 to 11 when the holder is built, and never shown again
		 * afterwards.
		 */
		public LinearLayout actionContainer;

		public LinearLayout compactContainer;
		/**
		 * Plays the same role as containerTopMargin for the compact layout used by list type 1.
		 */
		public int compactTopMargin;
		public TextView compactDateText;
		public TextView compactTypeText;
		public TextView compactNameText;
		public TextView compactReplyText;
		public TextView compactEarlyReplyText;
		public TextView compactQuestionText;
		/**
		 * Always toggled together with compactEarlyReplyText.
		 */
		public View compactDivider;
		public ImageButton compactButton;
	}
}
