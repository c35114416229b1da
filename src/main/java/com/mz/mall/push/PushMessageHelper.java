/*
 * Handles the server side of push: uploading bind ids and turning a tapped notification into a
 * page. reportMessageRead posts the message id to the read endpoint. The reply goes to
 * handleMessage, either from onSuccess or from onError2 with status 200. handleMessage parses it
 * with parseDataBean, copies in the message id and calls routeToPage. routeToPage maps the
 * response Type to an activity and starts it in a new task.
 */
package com.mz.mall.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.mall.main.MainActivity;
import com.mz.mall.main.search.ProductListActivity;
import com.mz.mall.mine.messagecenter.MessageCenterListActivity;
import com.mz.mall.mine.messagecenter.MessageCenterMainActivity;
import com.mz.mall.mine.personal.PersonalActivity;
import com.mz.mall.mine.trading.MyTradingCurrencyActivity;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.common.WebViewActivity;
import com.mz.platform.util.NetworkUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import org.json.JSONObject;

/**
 * 推送绑定信息上报、推送消息解析及点击后的页面路由
 * 
 */
public class PushMessageHelper {


	/**
	 * 注册push 服务<br/>
	 * 上传channelId<br/>
	 * 
	 * @param channelId
	 * @param userId
	 */
	public static void registerPush(Context context, String appId, String userId, String channelId,
			ApiHandler<JSONObject> callback) {
		RequestParams params = new RequestParams();
		params.add("Uuid", NetworkUtil.getUuid(context));
		params.add("AppId", appId);
		params.add("UserId", userId);
		params.add("ChannelId", channelId);
		params.add("PushVersion", 4);

		// The request is sent only when a uuid is available; otherwise nothing is posted and the
		// callback is never invoked.
		if(!TextUtils.isEmpty(NetworkUtil.getUuid(context))) {
			NetworkClient.getInstance(context).post(ApiUrls.PUSH_BIND, params, callback);
		}
	}

	/**
	 * 解析Response
	 * 
	 * @param data
	 * @return
	 */
	public static PushDataBean parseDataBean(String data) {
		BaseResponseBean<PushDataBean> response = null;
		try {
			// Malformed JSON is caught and yields null, as does a response whose Data is missing.
			response = new Gson().fromJson(data, new TypeToken<BaseResponseBean<PushDataBean>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response != null ? response.Data : null;
	}
	

	/**
	 * 解析Push消息体
	 * 
	 * @param data
	 * @return
	 */
	public static PushBean parsePushBean(String data) {
		PushBean response = null;
		try {
			// Invalid custom content is caught and returns null, for which the click handler opens
			// GuidActivity only when no activity exists.
			response = new Gson().fromJson(data, new TypeToken<PushBean>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}
    
	/**
	 * 上报消息已读
	 * 
	 * @param msgId
	 */
	public static void reportMessageRead(final Context context, final String msgId) {
		// A null id sends no request, so no page is opened.
		if (msgId != null) {
			RequestParams params = new RequestParams();
			params.add("PushMsgId", msgId);
			NetworkClient.getInstance(context).post(ApiUrls.PUSH_MSG_READ, params, new ApiHandler<JSONObject>(context) {

				@Override
				public void onSuccess(JSONObject data) {
					handleMessage(context, msgId, data.toString());
				}
				
				@Override
				public void onError2(int statusCode, String errorCode) {
					// With status 200 the errorCode text is treated as the response body and
					// parsed for routing; any other status only shows it in a toast.
					if (statusCode == 200) {
						handleMessage(context, msgId, errorCode);
					} else {
						ToastUtil.show(context, errorCode);
					}
				}
			});
		}
	}
	
	/**
	 * 处理消息
	 * 
	 * @param context
	 * @param msgId
	 * @param data
	 */
	private static void handleMessage(Context context, String msgId, String data) {
		PushDataBean dataBean = parseDataBean(data);
		if (dataBean != null) {
			// The id from the notification overwrites any id in the parsed body.
			dataBean.MsgId = msgId;
			routeToPage(context, dataBean);
		}
	}
	
	/**
	 * 路由到页面
	 * @param context
	 * @param dataBean
	 */
	private static void routeToPage(Context context, PushDataBean dataBean) {
		Intent intent = null;
		// Types 5 and any unlisted value leave intent null, so nothing starts.
		switch (dataBean.Type) {
		case 1:// 首页
			// 如果运行中就最前显示 否则不运行,仅启动
			Activity mainAct = BaseActivity.getActivity(MainActivity.class);
			// If MainActivity is alive, its task is brought forward and the other activities are
			// closed through finishExceptActivity. Otherwise a new MainActivity starts on tab 0
			// with CLEAR_TOP.
			if (mainAct != null) {
				ActivityManager objActivitymanager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				objActivitymanager.moveTaskToFront(mainAct.getTaskId(), 0);
				BaseActivity.finishExceptActivity(MainActivity.class);
			} else {
				intent = new Intent(context, MainActivity.class);
				intent.putExtra("tabPosition", 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			break;
			
		case 2:
			// Types 2, 3 and 4 open the same product list with product_type_key 3, 2 and 1
			// respectively.
			intent = new Intent(context, ProductListActivity.class);
			intent.putExtra("product_type_key", 3);
			break;
			
		case 3:
			intent = new Intent(context, ProductListActivity.class);
			intent.putExtra("product_type_key", 2);
			break;
			
		case 4:
			intent = new Intent(context, ProductListActivity.class);
			intent.putExtra("product_type_key", 1);
			break;
			
		case 5:
			break;
			
		case 6:
			// Product and shop pages get where_from 3 along with the code from the response.
			intent = new Intent(context, ProductDetailActivity.class);
			intent.putExtra("product_code", dataBean.ProductCode);
			intent.putExtra("where_from", 3);
			break;
			
		case 7:// 商户店铺
			intent = new Intent(context, BusinessMerchantShopActivity.class);
			intent.putExtra("org_code", dataBean.OrgCode);
			intent.putExtra("where_from", 3);
			break;
			
		case 8:// WebView H5
			intent = new Intent(context, WebViewActivity.class);
			// ContentCode goes to WebViewActivity under WEB_TYPE_KEY.
			intent.putExtra(WebViewActivity.WEB_TYPE_KEY, dataBean.ContentCode);
			break;
			
		case 9:// 消息列表首页
			intent = new Intent(context, MessageCenterMainActivity.class);
			break;
			
		case 10:
			intent = new Intent(context, MessageCenterListActivity.class);
			intent.putExtra("TYPE", 3);
			break;
			
		case 11:
			intent = new Intent(context, MessageCenterListActivity.class);
			intent.putExtra("TYPE", 9);
			break;
			
		case 12:// 个人中心首页
			intent = new Intent(context, PersonalActivity.class);
			break;
		case 13:
			intent = new Intent(context, MyTradingCurrencyActivity.class);
			break;
		default:
			break;
		}
		if (null != intent) {
			// NEW_TASK is needed because the context here can be a receiver's or application
			// context rather than an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
