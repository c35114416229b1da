/*
 * Static helpers that carry out the per-order actions offered by the barter trade list. They open
 * comment and confirmation dialogs, start the payment, product and shop screens, and post order
 * requests. Each network call builds RequestParams with an OrderCode and passes the caller's
 * ApiHandler to NetworkClient, so results reach the caller only through that handler. Several
 * calls pick a sent or received endpoint by comparing the trade type with
 * BarterTabConstants.TAB_TYPE_SENT. Each of the five showUnavailable methods shows the same toast.
 */
package com.mz.mall.mine.orientedbartermsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.mall.mine.setting.BeforeSetPaymentPwdActivity;
import com.mz.mall.mine.setting.PaymentDialogActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.dialog.BottomPopupDialog;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrientedBarterOrderActions extends ApiHelper {
	
	public static List<OrientedBaterStatusCountBean> statusCountList;

	/**
	 * Shows the bottom comment dialog in its type-2 form, with the extra hint line visible, and
	 * posts to the sent or received comment endpoint chosen by tradeType. The layout is measured
	 * first because BottomPopupDialog is built with the view's measured height.
	 */
	public static void showCommentDialogWithType(final Context context, final long orderCode, final int tradeType, final ApiHandler<JSONObject> callback){
		View view = LayoutInflater.from(context).inflate(R.layout.fg, null);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
		final BottomPopupDialog dialog = new BottomPopupDialog(view, 0, view.getMeasuredHeight());
		dialog.show();
		String url = tradeType == BarterTabConstants.TAB_TYPE_SENT ? ApiUrls.commentSentUrl : ApiUrls.commentReceivedUrl;
		setupCommentDialog(context, view, dialog, 2, orderCode, url, callback);
	}
	
	/**
	 * Same dialog in its type-8 form, with the extra hint line hidden. It always posts to
	 * commentSimpleUrl, whatever tradeType is.
	 */
	public static void showCommentDialogSimple(final Context context, final long orderCode, final int tradeType, final ApiHandler<JSONObject> callback) {
		View view = LayoutInflater.from(context).inflate(R.layout.fg, null);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
		final BottomPopupDialog dialog = new BottomPopupDialog(view, 0, view.getMeasuredHeight());
		dialog.show();
		setupCommentDialog(context, view, dialog, 8, orderCode, ApiUrls.commentSimpleUrl, callback);
	}

	/**
	 * Shows the shared a1s toast only; the order code and trade type are not read.
	 */
	public static void showUnavailableHint(Context context, long orderCode,
			int tradeType) {
		ToastUtil.show(context, R.string.a1s);
	}

	/**
	 * Same toast as showUnavailableHint.
	 */
	public static void showUnavailableMessage(Context context, long orderCode,
			int tradeType) {
		ToastUtil.show(context, R.string.a1s);
	}

	/**
	 * When a session exists and its SetPayPwdStatus is 0, opens BeforeSetPaymentPwdActivity with
	 * request code 2, carrying the status, type and order code, and returns. Otherwise, including
	 * when there is no session, it opens PaymentDialogActivity with request code 1. The context is
	 * cast to Activity, so it must be one.
	 */
	public static void startPaymentFlow(Context context, long orderCode, int tradeType, int tradeStatus) {
		if(AppState.UserSession != null && AppState.UserSession.SetPayPwdStatus == 0){
			Intent intent = new Intent(context, BeforeSetPaymentPwdActivity.class);
			intent.putExtra("key_trade_status", tradeStatus);
			intent.putExtra("key_trade_type", tradeType);
			intent.putExtra("key_order_code", orderCode);
			((Activity)context).startActivityForResult(intent, 2);
			return;
		}
		String url = tradeType == BarterTabConstants.TAB_TYPE_SENT ? ApiUrls.paymentSentUrl : ApiUrls.paymentReceivedUrl;
		// The payment screen takes a list of order codes; this flow always sends a list holding
		// exactly one.
		ArrayList<Long> orderCodes = new ArrayList<Long>(1);
		orderCodes.add(orderCode);
		Intent intent = new Intent(context, PaymentDialogActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("typeFlag", 2000);
		intent.putExtra("key_trade_status", tradeStatus);
		intent.putExtra("key_trade_type", tradeType);
		intent.putExtra("pay_order_codes", orderCodes);
		((Activity)context).startActivityForResult(intent, 1);
	}
	
	/**
	 * Posts only the OrderCode, to the sent or received request endpoint. The adapter calls it
	 * with op code 256, whose success also shows a toast.
	 */
	public static void postOrderRequest(Context context, long orderCode, int tradeType, ApiHandler<JSONObject> callback) {
		RequestParams params = new RequestParams();
		params.put("OrderCode", orderCode);
		String url = tradeType == BarterTabConstants.TAB_TYPE_SENT ? ApiUrls.orderRequestSentUrl : ApiUrls.orderRequestReceivedUrl;
		NetworkClient.getInstance(context).post(url, params, callback);
	}

	/**
	 * Only the positive button sends the cancel request, and only after closing the dialog.
	 * cancelOrderUrl is the same for both trade types.
	 */
	public static void showConfirmCancelDialog(final Context context, final long orderCode, final int tradeType, final ApiHandler<JSONObject> callback) {
		final ConfirmDialog2 dialog = new ConfirmDialog2(context, R.string.a1h, R.string.a1g);
		dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.gz, new ConfirmDialog2.ButtonListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
				RequestParams params = new RequestParams();
				params.put("OrderCode", orderCode);
				NetworkClient.getInstance(context).post(ApiUrls.cancelOrderUrl, params, callback);
			}
		});
		dialog.show();
	}

	/**
	 * Same confirm flow as showConfirmCancelDialog, but the positive button posts to the sent or
	 * received confirm endpoint chosen by tradeType.
	 */
	public static void showConfirmActionDialog(final Context context, final long orderCode, final int tradeType, final ApiHandler<JSONObject> callback) {
		final ConfirmDialog2 dialog = new ConfirmDialog2(context, R.string.a1j, R.string.a1i);
		dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.gz, new ConfirmDialog2.ButtonListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
				RequestParams params = new RequestParams();
				params.put("OrderCode", orderCode);
				String url = tradeType == BarterTabConstants.TAB_TYPE_SENT ? ApiUrls.confirmSentUrl : ApiUrls.confirmReceivedUrl;
				NetworkClient.getInstance(context).post(url, params, callback);
			}
		});
		dialog.show();
	}

	/**
	 * Same toast as showUnavailableHint.
	 */
	public static void showUnavailableNotice(Context context, long orderCode,
			int tradeType) {
		ToastUtil.show(context, R.string.a1s);
	}

	/**
	 * Same toast as showUnavailableHint.
	 */
	public static void showUnavailableWarning(Context context, long orderCode,
			int tradeType) {
		ToastUtil.show(context, R.string.a1s);
	}

	/**
	 * Same toast as showUnavailableHint.
	 */
	public static void showUnavailableAlert(Context context, long orderCode, int tradeType) {
		ToastUtil.show(context, R.string.a1s);
	}

	/**
	 * Opens the product screen with startActivity, so no result comes back to the caller.
	 */
	public static void openProductDetail(final Context context, final long productCode) {
		Intent intent = new Intent();
		intent.setClass(context, ProductDetailActivity.class);
		intent.putExtra("product_code", productCode);
		context.startActivity(intent);
	}

	/**
	 * Sends OrderCode and the comment text as params and returns whatever NetworkClient.post
	 * returns. Nothing here checks the text, so an empty comment is still sent.
	 */
	private static String postComment(Context context, long orderCode, String comment, String url, ApiHandler<JSONObject> callback) {
		RequestParams params = new RequestParams();
		params.put("OrderCode", orderCode);
		params.put("Comment", comment);
		return NetworkClient.getInstance(context).post(url, params, callback);
	}

	/**
	 * commentType 2 or 8 picks the title, hint and whether the extra hint line shows; any other
	 * value keeps the layout defaults. The IME send action and the submit button both call
	 * postComment with the same order, URL and callback.
	 */
	private static void setupCommentDialog(final Context context, View view, final BottomPopupDialog dialog, int commentType, final long orderCode, final String url, final ApiHandler<JSONObject> callback) {
		TextView titleView = (TextView) view.findViewById(R.id.h4);
		final TextView hintView = (TextView) view.findViewById(R.id.a8v);
		final EditText commentEdit = (EditText) view.findViewById(R.id.a8u);
		final TextView countView = (TextView) view.findViewById(R.id.hr);
		Button cancelButton = (Button) view.findViewById(R.id.x_);
		Button submitButton = (Button) view.findViewById(R.id.a8w);
		if(commentType == 2){
			titleView.setText(context.getText(R.string.a12));
			commentEdit.setHint(context.getText(R.string.a1t));
			hintView.setVisibility(View.VISIBLE);
		}else if(commentType == 8){
			titleView.setText(context.getText(R.string.a13));
			commentEdit.setHint(context.getText(R.string.a1u));
			hintView.setVisibility(View.GONE);
		}
		commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The send key posts the current text without closing the dialog. Returning false
				// leaves the action unconsumed, so the editor's default handling still runs.
				if(actionId == EditorInfo.IME_ACTION_SEND){
					String comment = v.getText().toString();
					postComment(context, orderCode, comment, url, callback);
				}
				return false;
			}
		});
		commentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// comments are limited to 50 characters
				if(s != null){
					// Over the limit, the text is cut to 50 characters and the cursor moved to the
					// end. That setText fires this watcher again with length 50, which sets the
					// counter to 50 - 50 = 0. For example, pasting 60 characters keeps the first
					// 50 and shows 0 left.
					if(s.length() > 50){
						countView.setText(Html.fromHtml(context.getString(R.string.k0, 0)));
						commentEdit.setText(s.subSequence(0, 50));
						commentEdit.setSelection(50);
					}else
						countView.setText(Html.fromHtml(context.getString(R.string.k0, 50 - s.length())));
				}
			}
		});
		// The counter starts at the full 50 because the watcher only runs on later edits.
		countView.setText(Html.fromHtml(context.getString(R.string.k0, 50)));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the send key, the button closes the dialog before posting the text.
				dialog.dismiss();
				String comment = commentEdit.getText().toString();
				postComment(context, orderCode, comment, url, callback);
			}
		});
	}

	/**
	 * Opens the shop for the given organisation code, with is_org_detail false.
	 */
	public static void openMerchantShop(final Context context, final long merchantCode) {
		Intent intent = new Intent();
		intent.setClass(context, BusinessMerchantShopActivity.class);
		intent.putExtra("org_code", merchantCode);
		intent.putExtra("is_org_detail", false);
		context.startActivity(intent);
	}
}
