/*
 * A paging list adapter that shows the barter orders of one tab, sent or received, and turns each
 * order's numeric status into a set of row buttons. JSON pages are parsed by Gson into PageBean
 * items and added with addPage. Each row is bound through a ViewHolder whose views carry the order
 * as their tag. Clicks are routed by view id, tab and status to OrientedBarterOrderActions.
 * Replies come back through ResultCallback as Messages to resultHandler, which toasts errors and
 * forwards other results to the ResultListener.
 */
package com.mz.mall.mine.orientedbartermsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.platform.base.PageBean;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.AdapterListView;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.List;

import org.json.JSONObject;

public class OrientedBarterTradeAdapter extends BasePagingAdapter {

	/**
	 * Receives each non-error result. It may be null; the results are then dropped, but the op-256
	 * toast still shows.
	 */
	private ResultListener listener;

	/**
	 * Button and hint texts, read once in initLabels and reused on every bind.
	 */
	private String waitingLabel, confirmLabel, cancelLabel, refundLabel, payLabel,
			remindLabel, delayLabel, deliveryLabel, deliveredLabel,
			urgeLabel, contactLabel;

	/**
	 * Fixed for each adapter. tradeType is compared with the BarterTabConstants tab values;
	 * tradeStatus only affects the two hint texts in initLabels.
	 */
	private int tradeType, tradeStatus;

	private String emptyText = "", productText = "";

	private Drawable divider;

	private View clickedView;

	/**
	 * One listener is shared by all rows, and the order comes from the clicked view's tag set
	 * during bind. The button held in cancelButton (aar) triggers dispatchPrimaryAction, and
	 * primaryButton (aas) triggers dispatchSecondaryAction.
	 */
	private View.OnClickListener itemButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OrientedBarterTradeBean entity = (OrientedBarterTradeBean) v.getTag();
			switch (v.getId()) {
			case R.id.aap:
				OrientedBarterOrderActions.showUnavailableNotice(
						context, entity.OrderCode, tradeType);
				break;
			case R.id.aaq:
				OrientedBarterOrderActions.showUnavailableWarning(context, entity.OrderCode, tradeType);
				break;
			case R.id.aar:
				dispatchPrimaryAction(entity);
				break;
			case R.id.aas:
				clickedView = v;
				dispatchSecondaryAction(entity);
				break;
			case R.id.aad:
				openDetail(entity);
				break;
			}
		}
	};

	/**
	 * The order is read from the parent list's tag, which bindViewHolder sets on productList, so
	 * tapping any product row opens that order's detail.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			OrientedBarterTradeBean entity = (OrientedBarterTradeBean) parent.getTag();
			openDetail(entity);
		}
	};

	/**
	 * Delivers on the thread that built the adapter. what == 1 marks an error whose text is
	 * toasted. Any other value is an op code, passed to the listener with the tab type and the
	 * order status from arg1. The op codes used here are 2, 8, 16, 256 and 1024, so none collide
	 * with 1.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String errorDesc = (String) msg.obj;
				ToastUtil.show(context, errorDesc);
			} else {
				if (listener != null) {
					listener.onResult(tradeType, msg.arg1, msg.what, (String) msg.obj);
				}
				if (msg.what == 256) {
					ToastUtil.show(context, R.string.a10);
				}
			}
		}
	};

	/**
	 * The base adapter gets the paging setup first; the tab, status and labels are stored after it
	 * returns.
	 */
	public OrientedBarterTradeAdapter(Context context, PullToRefreshSwipeListView pull, String url, RequestParams params, int tradeType, int tradeStatus) {
		super(context, pull, url, params);
		initLabels(context, tradeType, tradeStatus);
	}

	@Override
	protected View createItemView(int position) {
		return LayoutInflater.from(context).inflate(R.layout.fm, null);
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Casts the base adapter's untyped holder and data; the holder is the one that createHolder
	 * returned.
	 */
	@Override
	protected void bindItemView(Object holder, Object data, int position) {
		bindViewHolder((ViewHolder) holder, (OrientedBarterTradeBean) data, position);
	}

	/**
	 * Row views are recycled, so the block before the switch resets the visibility, colours and
	 * tags of every button before the status decides what to show. Statuses with no case keep
	 * those defaults.
	 */
	protected void bindViewHolder(ViewHolder holder, OrientedBarterTradeBean entity, int position) {
		holder.titleText.setText(entity.OrgName);
		// With no products, only the hint layout shows, using productText; otherwise the list and
		// its companion layout show, and the hint text gets emptyText.
		if (entity.ProductList == null || entity.ProductList.isEmpty()) {
			holder.productHintText.setText(productText);
			holder.productListLayout.setVisibility(View.GONE);
			holder.productEmptyLayout.setVisibility(View.GONE);
			holder.productHintLayout.setVisibility(View.VISIBLE);
		} else {
			holder.productHintText.setText(emptyText);
			holder.productListLayout.setVisibility(View.VISIBLE);
			holder.productEmptyLayout.setVisibility(View.VISIBLE);
			holder.productHintLayout.setVisibility(View.GONE);
		}
		holder.itemAdapter.setProducts(entity.ProductList);
		holder.productList.setAdapter(holder.itemAdapter);
		// A zero add-on value hides its row; any other value is shown as its decimal string.
		if (entity.OrderBarterAdd == 0) {
			holder.barterAddLayout.setVisibility(View.GONE);
		} else {
			holder.barterAddLayout.setVisibility(View.VISIBLE);
			holder.barterAddText.setText(String.valueOf(entity.OrderBarterAdd));
		}

		// @comment: 得到订单交易总额
		holder.amountText.setText(String.valueOf(entity.OrderAmount));

		holder.statusLayout.setVisibility(View.VISIBLE);
		holder.statusText.setVisibility(View.GONE);
		holder.contactButton.setVisibility(View.INVISIBLE);
		holder.urgeButton.setVisibility(View.INVISIBLE);
		holder.cancelButton.setVisibility(View.INVISIBLE);
		holder.primaryButton.setVisibility(View.VISIBLE);
		((View) holder.primaryButton.getParent()).findViewById(R.id.aat).setVisibility(View.GONE);

		// The tags must be set before the switch, because updateDelayButton reads the order back
		// from primaryButton's tag.
		holder.contactButton.setTag(entity);
		holder.urgeButton.setTag(entity);
		holder.cancelButton.setTag(entity);
		holder.primaryButton.setTag(entity);
		holder.productList.setTag(entity);
		holder.clickArea.setTag(entity);

		holder.cancelButton.setTextColor(ResUtil.getColor(R.color.ah));
		holder.cancelButton.setBackgroundDrawable(ResUtil.getDrawable(R.drawable.d3));
		holder.primaryButton.setTextColor(ResUtil.getColor(R.color.ah));
		holder.primaryButton.setBackgroundDrawable(ResUtil.getDrawable(R.drawable.d3));

		// Example: status 402 on the sent tab replaces the buttons with the a14 text, while on the
		// received tab it shows the contact, urge, remind and delay buttons. Statuses 501 to 507
		// share one layout.
		switch (entity.Status) {
		case 101:
			holder.primaryButton.setVisibility(View.VISIBLE);
			holder.primaryButton.setText(tradeType == BarterTabConstants.TAB_TYPE_SENT ? payLabel : confirmLabel);
			if(tradeType == BarterTabConstants.TAB_TYPE_RECEIVED){
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.cancelButton.setTextColor(ResUtil.getColor(R.color.o));
				holder.cancelButton.setBackgroundDrawable(ResUtil.getDrawable(R.drawable.s));
				holder.cancelButton.setText(cancelLabel);
			}
			break;
		case 201:
			if(tradeType == BarterTabConstants.TAB_TYPE_SENT){
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.cancelButton.setText(refundLabel);
			}
			holder.primaryButton.setVisibility(View.VISIBLE);
			holder.primaryButton.setText(payLabel);
			break;
		case 301:
		case 302:
			holder.primaryButton.setVisibility(View.VISIBLE);
			holder.primaryButton.setText(waitingLabel);
			holder.primaryButton.setTextColor(ResUtil.getColor(R.color.o));
			holder.primaryButton.setBackgroundDrawable(ResUtil.getDrawable(R.drawable.s));
			break;
		case 401:
			showDelayState(holder, entity);
			break;
		case 402:
			if (tradeType == BarterTabConstants.TAB_TYPE_SENT) {
				showStatusText(position, holder, context.getString(R.string.a14));
			} else {
				showDelayState(holder, entity);
			}
			break;
		case 403:
			if (tradeType == BarterTabConstants.TAB_TYPE_RECEIVED) {
				showStatusText(position, holder, context.getString(R.string.a14));
			} else {
				showDelayState(holder, entity);
			}
			break;
		case 404:
			showStatusText(position, holder, context.getString(R.string.a15));
			break;
		case 501:
		case 502:
		case 503:
		case 504:
		case 505:
		case 506:
		case 507:
			holder.primaryButton.setVisibility(View.VISIBLE);
			holder.primaryButton.setText(deliveryLabel);
			if(tradeType == BarterTabConstants.TAB_TYPE_SENT){
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.cancelButton.setTextColor(ResUtil.getColor(R.color.o));
				holder.cancelButton.setBackgroundDrawable(ResUtil.getDrawable(R.drawable.s));
				holder.cancelButton.setText(deliveredLabel);
			}
			break;
		}

	}

	/**
	 * Shows all four buttons for the delay states. When the order cannot be delayed,
	 * updateDelayButton hides the primary button and shows the aat text in its place.
	 */
	private void showDelayState(ViewHolder holder, OrientedBarterTradeBean entity) {
		holder.contactButton.setVisibility(View.VISIBLE);
		holder.urgeButton.setVisibility(View.VISIBLE);
		holder.cancelButton.setVisibility(View.VISIBLE);
		holder.primaryButton.setVisibility(View.VISIBLE);
		holder.contactButton.setText(contactLabel);
		holder.urgeButton.setText(urgeLabel);
		holder.cancelButton.setText(remindLabel);
		if (entity.IsCanDelay) {
			holder.primaryButton.setText(delayLabel);
		} else {
			updateDelayButton(holder.primaryButton);
		}
	}

	/**
	 * Looks up the row views once and attaches the shared listeners, so binding only sets data and
	 * tags. Each holder gets its own ProductListAdapter, which is refilled on each bind with
	 * setProducts.
	 */
	protected OrientedBarterTradeAdapter.ViewHolder createViewHolder(View view) {
		OrientedBarterTradeAdapter.ViewHolder holder = new OrientedBarterTradeAdapter.ViewHolder();
		holder.titleText = (TextView) view.findViewById(R.id.aaa);
		holder.productHintText = (TextView) view.findViewById(R.id.aae);
		holder.productList = (AdapterListView) view.findViewById(R.id.aaf);
		holder.clickArea = (View) view.findViewById(R.id.aad);
		holder.barterAddLayout = view.findViewById(R.id.aaj);
		holder.barterAddText = (TextView) view.findViewById(R.id.aak);
		holder.amountText = (TextView) view.findViewById(R.id.vu);
		holder.statusLayout = view.findViewById(R.id.aao);
		holder.statusText = (TextView) view.findViewById(R.id.a_3);
		holder.contactButton = (Button) view.findViewById(R.id.aap);
		holder.urgeButton = (Button) view.findViewById(R.id.aaq);
		holder.cancelButton = (Button) view.findViewById(R.id.aar);
		holder.primaryButton = (Button) view.findViewById(R.id.aas);
		holder.productListLayout = view.findViewById(R.id.aai);
		holder.productEmptyLayout = view.findViewById(R.id.aag);
		holder.productHintLayout = view.findViewById(R.id.aah);

		holder.itemAdapter = new ProductListAdapter(context);
		holder.productList.setDivider(divider);
		holder.productList.setOnItemClickListener(itemClickListener);

		holder.clickArea.setOnClickListener(itemButtonClickListener);
		holder.contactButton.setOnClickListener(itemButtonClickListener);
		holder.urgeButton.setOnClickListener(itemButtonClickListener);
		holder.cancelButton.setOnClickListener(itemButtonClickListener);
		holder.primaryButton.setOnClickListener(itemButtonClickListener);

		return holder;
	}

	/**
	 * A null parse result and any exception during parsing both still call addPage with null, so
	 * each response leads to exactly one addPage call.
	 */
	@Override
	protected void onDataParsed(String data) {
		try {
			Gson gson = new Gson();
			PageBean<OrientedBarterTradeBean> pageList = gson.fromJson(data,
					new TypeToken<PageBean<OrientedBarterTradeBean>>() {}.getType());
			if (pageList != null) {
				addPage(pageList.PageData);
			} else {
				addPage((List<?>) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			addPage((List<?>) null);
		}
	}

	@Override
	protected Object createHolder(View view) {
		return createViewHolder(view);
	}

	/**
	 * The two hint texts switch to a0h and a0i only on the received tab with status 101; every
	 * other combination uses a0l and a0m.
	 */
	private void initLabels(Context context, int tradeType, int tradeStatus) {
		this.tradeType = tradeType;
		this.tradeStatus = tradeStatus;
		emptyText = tradeType == BarterTabConstants.TAB_TYPE_RECEIVED
				&& this.tradeStatus == 101 ? context
				.getString(R.string.a0h) : context
				.getString(R.string.a0l);
		productText = tradeType == BarterTabConstants.TAB_TYPE_RECEIVED
				&& this.tradeStatus == 101 ? context
				.getString(R.string.a0i) : context
				.getString(R.string.a0m);
		payLabel = context.getString(R.string.a0t);
		confirmLabel = context.getString(R.string.a0s);
		cancelLabel = context.getString(R.string.a0r);
		waitingLabel = context.getString(R.string.a0u);
		refundLabel = context.getString(R.string.a0q);
		remindLabel = context.getString(R.string.a0x);
		delayLabel = context.getString(R.string.a0y);
		deliveryLabel = context.getString(R.string.a0w);
		deliveredLabel = context.getString(R.string.a0v);
		urgeLabel = context.getString(R.string.a19);
		contactLabel = context.getString(R.string.a11);
		divider = new ColorDrawable(ResUtil.getColor(R.color.x));
	}

	/**
	 * Handles the aar button. On the sent tab, 201 asks to confirm a cancel (op 16), 401 and 403
	 * start payment, and 501 to 507 show the toast. On the received tab, 101 shows the toast and
	 * 401 and 402 start payment. Any other status does nothing.
	 */
	private void dispatchPrimaryAction(OrientedBarterTradeBean entity) {
		int state = entity.Status;
		if (tradeType == BarterTabConstants.TAB_TYPE_SENT) {
			switch (state) {
			case 201:
				OrientedBarterOrderActions.showConfirmCancelDialog(context, entity.OrderCode, tradeType, new ResultCallback(context, 16, state));
				break;
			case 401:
			case 403:
				OrientedBarterOrderActions.startPaymentFlow(context, entity.OrderCode, tradeType, state);
				break;
			case 501:
			case 502:
			case 503:
			case 504:
			case 505:
			case 506:
			case 507:
				OrientedBarterOrderActions.showUnavailableAlert(context, entity.OrderCode, tradeType);
				break;
			}
		} else {
			switch (state) {
			case 101:
				OrientedBarterOrderActions.showUnavailableMessage(context, entity.OrderCode, tradeType);
				break;
			case 401:
			case 402:
				OrientedBarterOrderActions.startPaymentFlow(context, entity.OrderCode, tradeType, state);
				break;
			}
		}
	}

	/**
	 * Handles the aas button. Comment dialogs report op 2 or 8, order requests op 256, and confirm
	 * dialogs op 1024. Each ResultCallback keeps the status seen at click time, so the listener
	 * learns which state the action started from. On the received tab, 101 uses the simple comment
	 * form and 402 takes the place of 403.
	 */
	private void dispatchSecondaryAction(OrientedBarterTradeBean entity) {
		int state = entity.Status;
		if (tradeType == BarterTabConstants.TAB_TYPE_SENT) {
			switch (entity.Status) {
			case 101:
				OrientedBarterOrderActions.showCommentDialogWithType(context, entity.OrderCode, tradeType, new ResultCallback(context, 2, state));
				break;
			case 201:
				OrientedBarterOrderActions.showCommentDialogWithType(context, entity.OrderCode, tradeType, new ResultCallback(context, 2, state));
				break;
			case 301:
			case 302:
				OrientedBarterOrderActions.showUnavailableHint(context, entity.OrderCode, tradeType);
				break;
			case 401:
			case 403:
				OrientedBarterOrderActions.postOrderRequest(context, entity.OrderCode, tradeType, new ResultCallback(context, 256, state));
				break;
			case 501:
			case 502:
			case 503:
			case 504:
			case 505:
			case 506:
			case 507:
				OrientedBarterOrderActions.showConfirmActionDialog(context, entity.OrderCode, tradeType, new ResultCallback(context, 1024, state));
				break;
			}
		} else {
			switch (entity.Status) {
			case 101:
				OrientedBarterOrderActions.showCommentDialogSimple(context,	entity.OrderCode, tradeType, new ResultCallback(context, 8, state));
				break;
			case 201:
				OrientedBarterOrderActions.showCommentDialogWithType(context,	entity.OrderCode, tradeType, new ResultCallback(context, 2, state));
				break;
			case 301:
			case 302:
				OrientedBarterOrderActions.showUnavailableHint(context,	entity.OrderCode, tradeType);
				break;
			case 401:
			case 402:
				OrientedBarterOrderActions.postOrderRequest(context,	entity.OrderCode, tradeType, new ResultCallback(	context, 256, state));
				break;
			case 501:
			case 502:
			case 503:
			case 504:
			case 505:
			case 506:
			case 507:
				OrientedBarterOrderActions.showConfirmActionDialog(context,	entity.OrderCode, tradeType, new ResultCallback(	context, 1024, state));
				break;
			}
		}
	}

	/**
	 * Opens the detail screen for a result with request code 0, passing the order code, tab type,
	 * current status and a from-flag of 1. The context is cast to Activity.
	 */
	private void openDetail(OrientedBarterTradeBean entity) {
		Intent intent = new Intent();
		intent.setClass(context, OrientedBarterTradeDetailActivity.class);
		intent.putExtra("key_order_code", entity.OrderCode);
		intent.putExtra("key_trade_type", tradeType);
		intent.putExtra("key_trade_status", entity.Status);
		intent.putExtra("key_trade_detail_from", 1);
		((Activity)context).startActivityForResult(intent, 0);
	}

	/**
	 * Turns an ApiHandler reply into a Message for resultHandler. messageWhat is the op code and
	 * statusCode is the order status.
	 */
	private class ResultCallback extends ApiHandler<JSONObject> {
		private int messageWhat;
		private int statusCode;
		public ResultCallback(Object caller, int messageWhat, int statusCode) {
			super(caller);
			this.messageWhat = messageWhat;
			this.statusCode = statusCode;
		}

		@Override
		public void onSuccess(JSONObject data) {
			Message msg = resultHandler.obtainMessage();
			// A null body becomes an empty string, so the listener always gets a non-null string
			// on success.
			msg.obj = data == null ? "" : data.toString();
			msg.what = messageWhat;
			msg.arg1 = statusCode;
			resultHandler.sendMessage(msg);
		}

		@Override
		public void onError2(final int errorCode, String errorMessage) {
			Message msg = resultHandler.obtainMessage();
			msg.obj = OrientedBarterOrderActions.getErrorDesc(errorMessage);
			msg.what = 1;
			msg.arg1 = statusCode;
			resultHandler.sendMessage(msg);
		}
	}

	/**
	 * Reads the order from the button's tag, which bindViewHolder sets. The aat text is looked up
	 * as a sibling under the same parent.
	 */
	private void updateDelayButton(Button button) {
		OrientedBarterTradeBean entity = (OrientedBarterTradeBean) button.getTag();
		View parent = (View) button.getParent();
		TextView myTextView = (TextView) parent
				.findViewById(R.id.aat);
		if (!entity.IsCanDelay) {
			button.setVisibility(View.GONE);
			myTextView.setVisibility(View.VISIBLE);
			myTextView.setText(context.getString(R.string.a0z));
		} else {
			button.setVisibility(View.VISIBLE);
			myTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps the button area for a single status text; position is not read.
	 */
	public void showStatusText(int position, ViewHolder holder, String string) {
		holder.statusLayout.setVisibility(View.GONE);
		holder.statusText.setVisibility(View.VISIBLE);
		holder.statusText.setText(string);
	}

	/**
	 * Caches the views of one row; bindViewHolder resets and fills them on each bind.
	 */
	class ViewHolder {
		public TextView titleText;
		public TextView productHintText;
		public AdapterListView productList;
		public View barterAddLayout;
		public View clickArea;
		public TextView barterAddText;
		public TextView amountText;
		public View productListLayout;
		public View productEmptyLayout;
		public View productHintLayout;
		public View statusLayout;
		public TextView statusText;
		public Button contactButton;
		public Button urgeButton;
		public Button cancelButton;
		public Button primaryButton;
		public ProductListAdapter itemAdapter;
	}

	/**
	 * openFrom gets the tab type, currState the order status at click time, opCode the
	 * messageWhat, and jsonStr the reply body or an empty string.
	 */
	public interface ResultListener {
		public void onResult(int openFrom, int currState, int opCode, String jsonStr);
	}
}
