/*
 * Shows web content in a WebView, either a URL passed in the launching Intent or content fetched
 * from the server by a type code, and lets page JavaScript call into the app through an object
 * registered as "H5CALLAPP". Most bridge calls are parsed from JSON and turned into Messages for
 * messageHandler, which starts product or shop screens, shares, or closes the page on the main
 * thread. The history list records each URL or fetched content shown, and back navigation
 * re-renders its second-to-last entry before falling back to the WebView's own history. The first
 * URL load waits for the first pre-draw pass so the measured width and height can be sent as
 * cookies, and the session token is attached only to addresses that begin with ApiUrls.BASE_URL.
 * Failed loads, SSL errors, blank content and failed fetches all end on a bundled error page.
 */
package com.mz.platform.common;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.common.webview.WebProductBean;
import com.mz.platform.common.webview.WebTypeBean;
import com.mz.platform.util.LoginRedirector;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.AppInfoUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.sharesdk.PropertyBean;
import com.mz.platform.util.sharesdk.ShareCallback2;
import com.mz.platform.util.sharesdk.ShareUtil;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制所有跳转网页的地址
 */
public class WebViewActivity extends BaseActivity {

	/**
	 * 页面标题参数标识
	 */
	public static String TITLE_KEY = "titleKey";
	/**
	 * 网页地址参数标识
	 */
	public static String URL_KEY = "urlKey";
	/**
	 * webTyepCode参数标识
	 */
	public static String WEB_TYPE_KEY = "webTypeKey";

	/**
	 * Intent extra holding a content code; when set and HTML content (type 3) is rendered, a
	 * button appears that fetches content for this code.
	 */
	public static String DOWNLOAD_KEY = "download_key";
	
	/**
	 * Intent extra; when true, addViewIntoContent skips the login redirect check.
	 */
	public static String ANONYMOUS_MODE_KEY = "anonymousModeKey";
	
	/**
	 * Intent extra; when true, the title bar and progress bar are hidden and the layouts and
	 * WebView get one shared background color.
	 */
	public static String IS_ACTIVITIES = "isActivities";
	/**
	 * 商品详情跳转网页
	 */
	private final int goodsDetailType = 1;
	/**
	 * 公司详情跳转网页
	 */
	private final int enterpriseDetailType = 2;
	/**
	 * 广告详情跳转网页
	 */
	private final int advertDetailType = 3;
	/**
	 * 自定义分享
	 */
	private final int customShareType = 4;
	/**
	 * 选择本地文件
	 */
	private final int fileChooserRequestCode = 502;
	/*
	 * 打开其他内容
	 */
	public static final int METHOD_TYPE_ANOTHER_CONTENT = 9;
	/*
	 * 关闭当前页
	 */
	public static final int METHOD_TYPE_CLOSE_PAGE = 10;
	/*
	 * 打开新页面
	 */
	public static final int METHOD_TYPE_EXT_OPEN_ACTIVITY = 11;
	/*
	 * 普通分享
	 */
	public static final int METHOD_TYPE_SHARE_COMMON_DETAIL = 12;
	/*
	 * 唤起分享
	 */
	public static final int METHOD_TYPE_SHARE_BY_KEY = 13;

	/**
	 * Codes that page JavaScript passes as the first argument of callClient. Codes 5, 10, 12 and
	 * 13 are also used directly as messageHandler what values, and 1 to 4 reach the handler
	 * through the private type constants that have the same values.
	 */
	public static final int METHOD_TYPE_GOODS_DETAIL = 1;
	public static final int METHOD_TYPE_ENTERPRISE_DETAIL = 2;
	public static final int METHOD_TYPE_ADVERT_DETAIL = 3;
	public static final int METHOD_TYPE_SHARE_CUSTOM_DETAIL = 4;
	public static final int METHOD_TYPE_SHARE_NORMAL_DETAIL = 5;
	public static final int METHOD_TYPE_BUY_CUSTOMER_VIP = 6;
	public static final int METHOD_TYPE_BUY_ENTERPRISE_VIP = 7;
	public static final int METHOD_TYPE_BUY_GOLD = 8;
	/**
	 * 顶部工具条
	 */
	@ViewInject(R.id.ve)
	private RelativeLayout mTitleContent;
	/**
	 * 网页主要内容
	 */
	@ViewInject(R.id.vk)
	private WebView mWeb;
	/**
	 * 网页刷新进度控制
	 */
	@ViewInject(R.id.vj)
	private ProgressBar mProgressBar;
	/**
	 * 标题
	 */
	@ViewInject(R.id.vi)
	private TextView mWebTitle;
	/**
	 * 关闭网页按钮
	 */
	@ViewInject(R.id.vg)
	private ImageView mWebClose;
	/**
	 * 加载的url
	 */
	private String pageUrl;
	/**
	 * webTypeCode
	 */
	private String webType;

	/**
	 * Content code read from DOWNLOAD_KEY; renderContent's download button fetches it with
	 * fetchWebType.
	 */
	private String downloadKey;
	/**
	 * 操作历史，用于回退操作
	 */
	private List<WebTypeBean> history;
	/**
	 * web宽度
	 */
	private int webWidth;
	/**
	 * web高度
	 */
	private int webHeight;

	/**
	 * Bundled asset page loaded by initStatusBar, and by buildUrl when the address is empty.
	 */
	private String errorPageUrl = "file:///android_asset/error.html";

	/**
	 * js请求消息处理
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The Handler is created while the activity is built, so it handles messages on the
			// main thread, where starting activities and showing share UI takes place. intent
			// stays null unless a case builds one.
			Intent intent = null;
			switch (msg.what) {
			case goodsDetailType:
				// 商品详情
				if (msg.obj != null) {
					WebProductBean product = (WebProductBean) msg.obj;
					// Only type 1 opens the product screen, with id widened to long under
					// "product_code". Type 0 and any other type open nothing.
					switch (product.type) {
					case 1:
						intent = new Intent(WebViewActivity.this,
								ProductDetailActivity.class);
						intent.putExtra("product_code", (long)product.id);
						break;
					case 0:
					default:
						break;
					}
					if (null != intent) {
						WebViewActivity.this.startActivity(intent);
					}
				}
				break;
			case enterpriseDetailType:
				// 公司详情
				if (msg.arg1 != 0) {
					intent = new Intent(WebViewActivity.this,
							BusinessMerchantShopActivity.class);
					intent.putExtra("org_code", msg.arg1);
					WebViewActivity.this.startActivity(intent);
				}
				break;
			case advertDetailType:
				// 广告详情
				if (msg.arg1 != 0) {

				}
				break;
			case customShareType:
				// 自定义分享
				if (msg.obj != null && msg.obj instanceof PropertyBean) {
					PropertyBean shareBean = (PropertyBean) msg.obj;
					ShareUtil.share(WebViewActivity.this, shareBean);
				}
				break;
			case METHOD_TYPE_CLOSE_PAGE:
				// 关闭页面
				finish();
				break;
			// Posted by shareByKey(String, ArrayList); the target ids travel in the message Bundle
			// under "targets".
			case METHOD_TYPE_SHARE_BY_KEY:
				if (msg.obj != null && msg.obj instanceof String) {
					// 唤起分享模式
					String shareKey = (String) msg.obj;
					Bundle bundle = msg.getData();
					ArrayList<Integer> targetList = bundle
							.getIntegerArrayList("targets");
					ApiHelper.shareByKeyAndIds(WebViewActivity.this, shareKey,
							targetList);
				}

				break;
			// Posted by shareForCommon; the ids in "hiddenList" are handed to ShareUtil.share with
			// the bean.
			case METHOD_TYPE_SHARE_COMMON_DETAIL:
				if (msg.obj != null && msg.obj instanceof PropertyBean) {
					Bundle bundle = msg.getData();
					ArrayList<Integer> hiddenList = bundle
							.getIntegerArrayList("hiddenList");
					PropertyBean shareBean = (PropertyBean) msg.obj;
					ShareUtil.share(WebViewActivity.this, shareBean, hiddenList);
				}
				break;
			// Posted by shareByKey(String); only the key is sent on to ApiHelper.shareByKey.
			case METHOD_TYPE_SHARE_NORMAL_DETAIL:
				if (msg.obj != null && msg.obj instanceof String) {
					// 普通分享
					String shareKey = (String) msg.obj;
					ApiHelper.shareByKey(WebViewActivity.this, shareKey);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void addViewIntoContent() {
		// The base activity's own header is hidden because this layout brings its own title bar.
		addView(R.layout.bm);
		setHeadVisible(false);
		Intent i = getIntent();
		// The login check runs unless the Intent asks for anonymous mode. If redirectToLogin
		// returns true, the activity finishes before any WebView setup, which leaves history null;
		// onDestroy checks for that.
		if ((i == null ? true : (!i.getBooleanExtra(ANONYMOUS_MODE_KEY, false))) && 
				LoginRedirector
				.redirectToLogin(WebViewActivity.this)) {
			finish();
		} else {
			registerNetworkReceiver();
		}
	}

	private void registerNetworkReceiver() {
		// history has to exist before setStatusBarTranslucent or fetchWebType add entries to it
		// below.
		history = new ArrayList<WebTypeBean>();
		configureWebView();
		registerJsBridge();
		// The WebView has no size until it is laid out, so the first URL load is held back until
		// the first pre-draw pass.
		ViewTreeObserver vto = mWeb.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// The listener removes itself, so the first load and the size capture happen once
				// only.
				mWeb.getViewTreeObserver().removeOnPreDrawListener(this);
				webWidth = mWeb.getMeasuredWidth();
				webHeight = mWeb.getMeasuredHeight();
				// It loads only if an Intent URL exists and nothing has loaded it yet;
				// loadUrlWithCookies then sends the measured w and h cookies instead of zeros.
				if (!TextUtils.isEmpty(pageUrl) && initialLoadPending) {
					loadUrlWithCookies(pageUrl);
					initialLoadPending = false;
				}
				return true;
			}
		});
		Intent i = getIntent();
		if (i != null) {

			// Hides the title bar and progress bar and sets one background color on every
			// container.
			boolean hideTitleBar = i.getBooleanExtra(IS_ACTIVITIES, false);
			if (hideTitleBar) {
				middleLayout.setBackgroundColor(ResUtil.getColor(R.color.ax));
				rootLayout.setBackgroundColor(ResUtil.getColor(R.color.ax));
				setContentBackground(ResUtil.getColor(R.color.ax));
				mWeb.setBackgroundColor(ResUtil.getColor(R.color.ax));
				findViewById(R.id.vd).setBackgroundColor(
						ResUtil.getColor(R.color.ax));
				mTitleContent.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
			}
			String title = i.getStringExtra(TITLE_KEY);
			pageUrl = i.getStringExtra(URL_KEY);
			webType = i.getStringExtra(WEB_TYPE_KEY);
			downloadKey = i.getStringExtra(DOWNLOAD_KEY);
			if (TextUtils.isEmpty(title)) {
				mWebTitle.setText("");
			} else {
				mWebTitle.setText(title);
			}
			// This adds the Intent URL to history. initialLoadPending is still true at this point,
			// because no draw pass has run yet, so the actual load is left to the pre-draw
			// listener.
			setStatusBarTranslucent(false);
		} else {
			// With no Intent there is nothing to show, so the error page is loaded.
			initStatusBar();
		}
	}

	private void setStatusBarTranslucent(boolean isRefresh) {
		if (!TextUtils.isEmpty(pageUrl)) {
			if (!isRefresh) {
				WebTypeBean data = new WebTypeBean();
				data.ContentType = 1;
				data.ContentText = pageUrl;
				history.add(data);
			}

			// This path calls loadUrl directly, so buildUrl's token parameter and the cookies are
			// not applied here.
			if (!initialLoadPending) {
				mWeb.loadUrl(pageUrl);
			}
		} else {
			if (!TextUtils.isEmpty(webType)) {
				fetchWebType(webType);
			} else {
				initStatusBar();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The WebView is resumed and paused only when AppState.sdkInt is above 10; on lower levels
		// these calls are skipped.
		if (AppState.sdkInt > 10) {
			mWeb.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (AppState.sdkInt > 10) {
			mWeb.onPause();
		}
	}

	@Override
	public void finish() {
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is hidden, then destroyed. history is null when setup never ran, for example
		// after a login redirect.
		mWeb.setVisibility(View.GONE);
		mWeb.destroy();
		
		if(history!=null){
			history.clear();
			history = null;
		}
	}

	/*
	 * 根据webTypeCode获取页面内容
	 */
	private void fetchWebType(String webTypeCode) {
		// Fetches content by code. On success the JSON is parsed with Gson into
		// BaseResponseBean<WebTypeBean>. A missing Data field, a parse exception or onError2 all
		// lead to the error page.
		showProgress(ApiHelper.fetchContentByCode(WebViewActivity.this,
				webTypeCode,
				new ApiHandler<JSONObject>(WebViewActivity.this) {

					@Override
					public void onSuccess(JSONObject t) {
						closeProgress();
						BaseResponseBean<WebTypeBean> responseBean;

						try {
							responseBean = new Gson().fromJson(t.toString(),
									new TypeToken<BaseResponseBean<WebTypeBean>>() {
									}.getType());
							if (responseBean != null
									&& responseBean.Data != null) {

								// The entry is added before rendering, so goBackOrFinish can later
								// step back to the entry before it.
								history.add(responseBean.Data);
								renderContent(responseBean.Data);
							} else {
								initStatusBar();
							}
						} catch (Exception e) {
							e.printStackTrace();
							initStatusBar();
						}
					}

					@Override
					public void onError2(int errorCode, String msg) {
						closeProgress();
						initStatusBar();
					}

				}), false);
	}

	/*
	 * 加载错误页面
	 */
	private void initStatusBar() {
		// Clears the current view and the back/forward list, then loads the bundled error page.
		mWeb.clearView();
		mWeb.clearHistory();
		mWeb.loadUrl(errorPageUrl);
	}

	/*
	 * 根据type显示内容
	 */
	private void renderContent(WebTypeBean data) {
		// Blank or whitespace-only content goes to the error page. Otherwise ContentType selects
		// the action: 1 loads a URL, 2 does nothing, 3 loads HTML, 4 saves an image, and any other
		// type shows the error page.
		if (TextUtils.isEmpty(data.ContentText.trim())) {
			initStatusBar();
		} else {
			switch (data.ContentType) {
			case 1:
				loadUrlWithCookies(data.ContentText);
				break;
			case 2:
				break;
			case 3:
				// Html 内容
				int headIndex = data.ContentText.indexOf("</head>");
				if (headIndex != -1) {
					data.ContentText = data.ContentText.substring(0, headIndex) + String.format(tokenMetaTemplate, AppState.token) + data.ContentText.subSequence(headIndex, data.ContentText.length());
				}
                // The HTML is loaded with an empty base URL and an empty history URL.
                mWeb.loadDataWithBaseURL("", data.ContentText, "text/html", "UTF-8", "");
				// 如果有设置 页面 就在右上角显示下载按钮
				if (!TextUtils.isEmpty(downloadKey)) {
					TextView mDownLoad = (TextView) findViewById(R.id.vh);
					mDownLoad.setVisibility(View.VISIBLE);
					mDownLoad.setText(ResUtil.getString(R.string.ek));
					mDownLoad.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							fetchWebType(downloadKey);
						}
					});
				}
				break;
			case 4:
				// Type 4 passes ContentText and the trimmed current title to GalleryImageSaver
				// instead of showing anything in the WebView.
				GalleryImageSaver.saveToGallery(WebViewActivity.this,
						data.ContentText, mWebTitle.getText().toString().trim());
				break;
			default:
				initStatusBar();
				break;
			}
		}
	}

	private String buildUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			url = errorPageUrl;
		}else{
			// the session's token goes only to the app's own server
			if(isOwnServerUrl(url)){
				if(url.contains("?")){
					url = url + "&token="+AppState.token;
				}else{
					url = url + "?token="+AppState.token;
				}
			}
			
			if(!url.contains("http://")&&!url.contains("https://")){
				url = "http://" + url;
			}
		}
		return url;
	}

	private void loadUrlWithCookies(String url) {
		url = buildUrl(url);
		// CookieSyncManager must be created before getInstance() is called below. The token cookie
		// goes only to own-server addresses, while the w and h size cookies are set for every
		// address. w and h are 0 if the pre-draw pass has not run yet. sync() is called before
		// loadUrl so the cookies are stored when the request goes out.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (isOwnServerUrl(url)) {
			cookieManager.setCookie(url, "token=" + AppState.token);
		}
		cookieManager.setCookie(url, "w=" + webWidth);
		cookieManager.setCookie(url, "h=" + webHeight);
		CookieSyncManager.getInstance().sync();
		mWeb.loadUrl(url);

	}

	/** An address on the app's own server ({@link ApiUrls#BASE_URL}) */
	private static boolean isOwnServerUrl(String url) {
		// An empty BASE_URL would make startsWith match every address, so in that case nothing
		// counts as the app's own server.
		return !TextUtils.isEmpty(ApiUrls.BASE_URL) && url.startsWith(ApiUrls.BASE_URL);
	}

	/** The page on show is the server's own content or a page at its address, not one a link led elsewhere */
	private boolean isOwnPageShown() {
		// The last history entry is the page on show. Server-fetched content (any type other than
		// 1) counts as own, a URL entry counts only when it is on BASE_URL, and an empty history
		// counts as not own.
		WebTypeBean shown = history.isEmpty() ? null : history.get(history.size() - 1);
		return shown != null && (shown.ContentType != 1 || isOwnServerUrl(shown.ContentText));
	}

	/**
	 * 注册js交互
	 */
	private void registerJsBridge() {
		// Each @JavascriptInterface method below can be called from page script through the name
		// "H5CALLAPP". Most actions are passed on through messageHandler.
		mWeb.addJavascriptInterface(new Object() {
			/**
			 * 获取当前应用版本名
			 */
			@JavascriptInterface
			public String getVersionName() {
				return AppInfoUtil.getVersionName(WebViewActivity.this);
			}

			/**
			 * 获取应用包名
			 */
			@JavascriptInterface
			public String getPkgName() {
				return AppInfoUtil.getPackageName(WebViewActivity.this);
			}

			/**
			 * 获取应用版本号
			 */
			@JavascriptInterface
			public int getVersionCode() {
				return AppInfoUtil.getVersionCode(WebViewActivity.this);
			}

			/**
			 * 客户端/js接口函数
			 * 
			 * @param jsonParam
			 *            json格式接口参数
			 */
			@JavascriptInterface
			public void callClient(int methodType, String jsonParam) {
				// A null or empty jsonParam leaves an empty object, so every opt* call returns 0
				// or "". Malformed JSON throws, the exception is caught at the end, and nothing
				// happens.
				JSONObject jsonObject = new JSONObject();

				try {
					if (!TextUtils.isEmpty(jsonParam)) {
						jsonObject = new JSONObject(jsonParam);
					}
					switch (methodType) {
					case METHOD_TYPE_GOODS_DETAIL:
						postProductOpen(jsonObject.optInt("type"),
								jsonObject.optInt("id"),
								jsonObject.optInt("advertId"),
								jsonObject.optInt("readonly"));
						break;
					case METHOD_TYPE_ENTERPRISE_DETAIL:
						showEnterprise(jsonObject.optInt("id"),
								jsonObject.optInt("readonly"));
						break;
					case METHOD_TYPE_ADVERT_DETAIL:
						showAdvert(jsonObject.optInt("id"),
								jsonObject.optInt("readonly"));
						break;
					case METHOD_TYPE_SHARE_CUSTOM_DETAIL:
						// 自定义分享信息
						shareByAttr(jsonObject.optString("title"),
								jsonObject.optString("content"),
								jsonObject.optString("pictureUrl"),
								jsonObject.optString("clickUrl"));
						break;
					case METHOD_TYPE_SHARE_NORMAL_DETAIL:
						// 普通分享信息
						shareByKey(jsonObject.optString("key"));
						break;
					case METHOD_TYPE_BUY_CUSTOMER_VIP:
						messageHandler
								.sendEmptyMessage(METHOD_TYPE_BUY_CUSTOMER_VIP);
						break;
					case METHOD_TYPE_BUY_ENTERPRISE_VIP:
						messageHandler
								.sendEmptyMessage(METHOD_TYPE_BUY_ENTERPRISE_VIP);
						break;
					case METHOD_TYPE_BUY_GOLD:
						messageHandler.sendEmptyMessage(METHOD_TYPE_BUY_GOLD);
						break;
					case METHOD_TYPE_ANOTHER_CONTENT:
						// 展示 其他的内容
						fetchWebType(jsonObject.optString("code"));
						break;
					case METHOD_TYPE_CLOSE_PAGE:
						// 关闭 当前页面
						messageHandler.sendEmptyMessage(METHOD_TYPE_CLOSE_PAGE);
						break;
					case METHOD_TYPE_EXT_OPEN_ACTIVITY:
						// 打开新 Activity
						handleOpenActivity(WebViewActivity.this, jsonObject);
						break;
					case METHOD_TYPE_SHARE_COMMON_DETAIL:
						// A missing "targets" array gives an empty hidden list, so no share
						// targets are hidden.
						JSONArray hiddenJson = jsonObject
								.optJSONArray("targets");
						ArrayList<Integer> hiddenTargets = new ArrayList<Integer>();
						for (int i = 0; hiddenJson != null && i < hiddenJson.length(); i++) {
							hiddenTargets.add(hiddenJson.optInt(i));
						}
						shareForCommon(jsonObject.optString("title"),
								jsonObject.optString("content"),
								jsonObject.optString("pictureUrl"),
								jsonObject.optString("clickUrl"), hiddenTargets);
						break;
					case METHOD_TYPE_SHARE_BY_KEY:
						// 分享 key
						JSONArray arr = jsonObject.optJSONArray("targets");
						ArrayList<Integer> targets = new ArrayList<Integer>();
						for (int i = 0; i < arr.length(); i++) {
							targets.add(arr.optInt(i));
						}
						shareByKey(jsonObject.optString("key"), targets);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "H5CALLAPP");
	}

	/**
	 * Packs the bridge values into a WebProductBean and sends it as what 1 (goodsDetailType). The
	 * handler reads only type and id from it.
	 */
	private void postProductOpen(int type, int code, int advertId, int readOnly) {
		WebProductBean product = new WebProductBean();
		product.type = type;
		product.id = code;
		product.advertId = advertId;
		product.readonly = readOnly;
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = product;
		messageHandler.sendMessage(msg);
	}

	/**
	 * 显示商家信息
	 * 
	 * @param orgCode
	 */
	public void showEnterprise(int orgCode, int readOnly) {
		// The org code travels in arg1; a value of 0 is ignored by the handler. arg2 carries
		// readOnly.
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1 = orgCode;
		msg.arg2 = readOnly;
		messageHandler.sendMessage(msg);
	}

	/**
	 * 显示广告信息
	 * 
	 * @param advertId
	 */
	public void showAdvert(int advertId, int readOnly) {
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = advertId;
		msg.arg2 = readOnly;
		messageHandler.sendMessage(msg);
	}

	/**
	 * 分享标题、内容
	 * 
	 * @param title标题
	 * @param content内容
	 * @param pictureUrl图片
	 * @param clickUrl点击地址
	 */
	public void shareByAttr(String title, String content, String pictureUrl,
			String clickUrl) {
		// clickUrl fills titleUrl, siteUrl and ClickUrl, and site is taken from a string resource.
		// ShareCallback2 receives the share result.
		PropertyBean shareBean = new PropertyBean();
		shareBean.Content = content;
		shareBean.titleUrl = clickUrl;
		shareBean.Title = title;
		shareBean.siteUrl = clickUrl;
		shareBean.ClickUrl = clickUrl;
		shareBean.site = getString(R.string.m);
		shareBean.PictureUrl = pictureUrl;

		shareBean.callbackResult = new ShareCallback2(WebViewActivity.this);

		Message msg = Message.obtain();
		msg.what = customShareType;
		msg.obj = shareBean;
		messageHandler.sendMessage(msg);
	}

	/**
	 * 分享key 请求分享数据
	 * 
	 * @param key
	 */
	public void shareByKey(String key) {
		Message msg = Message.obtain();
		msg.what = METHOD_TYPE_SHARE_NORMAL_DETAIL;
		msg.obj = key;
		messageHandler.sendMessage(msg);
	}

	/**
	 * 分享标题、内容
	 * 
	 * @param title标题
	 * @param content内容
	 * @param pictureUrl图片
	 * @param clickUrl点击地址
	 */
	public void shareForCommon(String title, String content,
			String pictureUrl, String clickUrl, ArrayList<Integer> hiddenList) {
		// Builds the same bean as shareByAttr, and also passes the target ids to hide in the
		// Bundle under "hiddenList".
		PropertyBean shareBean = new PropertyBean();
		shareBean.Content = content;
		shareBean.titleUrl = clickUrl;
		shareBean.Title = title;
		shareBean.siteUrl = clickUrl;
		shareBean.ClickUrl = clickUrl;
		shareBean.site = getString(R.string.m);
		shareBean.PictureUrl = pictureUrl;
		shareBean.callbackResult = new ShareCallback2(WebViewActivity.this);

		Message msg = Message.obtain();
		msg.what = METHOD_TYPE_SHARE_COMMON_DETAIL;
		msg.obj = shareBean;
		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList("hiddenList", hiddenList);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	/**
	 * The key goes in obj and the target ids go in the Bundle under "targets", the key the handler
	 * reads them by.
	 */
	public void shareByKey(String key, ArrayList<Integer> targetList) {
		Message msg = Message.obtain();
		msg.what = METHOD_TYPE_SHARE_BY_KEY;
		msg.obj = key;
		Bundle b = new Bundle();
		b.putIntegerArrayList("targets", targetList);
		msg.setData(b);
		messageHandler.sendMessage(msg);
	}

	/**
	 * 设置webviewclient事件响应
	 */
	private void configureWebView() {
		// Turns on script, window opening, geolocation, file access, DOM storage, zoom, a wide
		// viewport and database storage for the pages.
		WebSettings webSettings = mWeb.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setPluginState(WebSettings.PluginState.ON);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setGeolocationEnabled(true);
			webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
			webSettings.setDomStorageEnabled(true);// 设置是否启用了DOM存储API的web应用程序。
			webSettings.setSupportZoom(true);// 支持缩放
			webSettings.setBuiltInZoomControls(true);// 启用内置的缩放控件
			webSettings.setUseWideViewPort(true);
			webSettings.setDatabaseEnabled(true);
			// Web databases are stored in the app-private "database" directory.
			webSettings.setDatabasePath(getApplicationContext()
					.getDir("database", Context.MODE_PRIVATE).getPath());

			mWeb.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onExceededDatabaseQuota(String url,
						String databaseIdentifier, long currentQuota,
						long estimatedSize, long totalUsedQuota,
						WebStorage.QuotaUpdater quotaUpdater) {
					// Each quota request is granted twice the estimated size. For example, an
					// estimate of 5 MB is granted 10 MB.
					quotaUpdater.updateQuota(estimatedSize * 2);
				}

				// The bar follows load progress and is hidden once progress reaches 100.
				public void onProgressChanged(WebView view, int progress) {
					// 显示网页加载进度
					mProgressBar.setProgress(progress);
					if (progress >= 100) {
						mProgressBar.setVisibility(View.GONE);
					} else {
						mProgressBar.setVisibility(View.VISIBLE);
					}
				};

				// A dialog shows the requesting origin. OK grants location access and Cancel
				// denies it, both with retain set to false, so the choice is not stored.
				public void onGeolocationPermissionsShowPrompt(final String origin,
						final GeolocationPermissions.Callback callback) {
					new AlertDialog.Builder(WebViewActivity.this)
							.setMessage(origin)
							.setCancelable(false)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											callback.invoke(origin, true, false);
										}
									})
							.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											callback.invoke(origin, false, false);
										}
									})
							.show();
					super.onGeolocationPermissionsShowPrompt(origin, callback);
				};

				// These are not annotated overrides. All three signatures end in the two-argument
				// version, where an empty accept type means any file.
				public void openFileChooser(ValueCallback<Uri> uploadMsg,
						String acceptType, String capture) {
					openFileChooser(uploadMsg, acceptType);
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg) {
					openFileChooser(uploadMsg, "");
				}

				// 同一时间只处理一个文件选择请求
				public void openFileChooser(ValueCallback<Uri> uploadMsg,
						String acceptType) {
					// Only one file request can be open at a time. A second request is dropped
					// until onActivityResult has answered and cleared filePathCallback.
					if (filePathCallback != null) {
						return;
					}
					filePathCallback = uploadMsg;
					startFileChooser(acceptType);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					// An empty page title leaves the title set from the Intent in place.
					if (!TextUtils.isEmpty(title)) {
						mWebTitle.setText(title);
					}
				}

			});
			mWeb.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					super.shouldOverrideUrlLoading(view, url);
					if (url.startsWith("mailto:") || url.startsWith("geo:")
							|| url.startsWith("tel:")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(url.startsWith("intent:")){
						openIntentUrl(url);
					} else if (url.endsWith(".apk")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						finish();
					} else if (url.equals("http://refresh/")) {
						setStatusBarTranslucent(true);
					} else {
						WebTypeBean data = new WebTypeBean();
						data.ContentType = 1;
						data.ContentText = url;
						history.add(data);
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Any certificate error cancels the load.
					handler.cancel(); // 证书无效时不继续加载
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Every error reported by this callback replaces the page with the bundled
					// error page.
					initStatusBar();
				}
			});
	}
	
	private void openIntentUrl(String intentUrl){
		String pName = "";
		int idx = intentUrl.indexOf("#");
		if(idx!=-1){
			pName = intentUrl.substring("intent://".length(),idx);
			pName = "mqqwpa://"+pName;
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(pName));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 选择本地文件相关
	private ValueCallback<Uri> filePathCallback;
	/**
	 * Base path for camera output, set again each time a chooser starts; createOutputUri adds
	 * ".jpg" or ".mp4" to it.
	 */
	private String cameraImagePath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that is not OK sends null to the page. An OK result uses data.getData(). When
		// no Intent data comes back at all, the camera file is used if it exists, and the media
		// scanner is told about it. filePathCallback is then cleared so the next request can
		// start.
		if (requestCode == fileChooserRequestCode) {
			if (null == filePathCallback)
				return;
			Uri result = null;
			if (resultCode != RESULT_OK) {
				result = null;
				filePathCallback.onReceiveValue(result);
			} else {
				if (null != data && resultCode == RESULT_OK) {
					result = data.getData();
				}
				if (result == null && data == null) {
					File cameraFile = new File(cameraImagePath);
					if (cameraFile.exists()) {
						result = Uri.fromFile(cameraFile);
						// Broadcast to the media scanner that we have a new
						// photo.
						Intent mediaScanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
						sendBroadcast(mediaScanIntent);
					}
				}
				filePathCallback.onReceiveValue(result);
			}
			filePathCallback = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 拍照 intent 结构
	private void startFileChooser(String acceptType) {
		// The name is the current time in milliseconds with no extension yet; createOutputUri adds
		// one when the capture intents are built.
		cameraImagePath = StorageUtil.getCachePath() + System.currentTimeMillis();
		Intent i = createFileChooserIntent(acceptType);
		startActivityForResult(i, fileChooserRequestCode);
	}

	private Intent createFileChooserIntent(String acceptType) {
		List<Intent> intentList = new ArrayList<Intent>();
		Intent chooserIntent;
		if (acceptType == null || acceptType.equals("")) {
			intentList.addAll(createImageCaptureIntents("image/*"));
			intentList.addAll(createVideoCaptureIntents("video/*"));
			acceptType = "*/*";
		} else if (acceptType.startsWith("image/")) {
			intentList.addAll(createImageCaptureIntents(acceptType));
		} else if (acceptType.startsWith("video/")) {
			intentList.addAll(createVideoCaptureIntents(acceptType));
		}
		chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
		chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
		chooserIntent.setType(acceptType);
		Intent i = Intent.createChooser(chooserIntent, "");
		i.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				intentList.toArray(new Parcelable[0]));
		return i;

	}

	/**
	 * Builds one intent for each installed camera activity, each aimed at its own component and
	 * all writing to the same output URI.
	 */
	private List<Intent> createImageCaptureIntents(String acceptType) {
		List<Intent> capture = new ArrayList<Intent>();
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				captureIntent, 0);
		for (ResolveInfo info : list) {
			String packageName = info.activityInfo.packageName;
			String name = info.activityInfo.name;
			Intent i = new Intent(captureIntent);
			i.setComponent(new ComponentName(packageName, name));
			i.setPackage(packageName);
			i.putExtra(MediaStore.EXTRA_OUTPUT, createOutputUri(acceptType));
			capture.add(i);
		}
		return capture;
	}

	private List<Intent> createVideoCaptureIntents(String acceptType) {
		List<Intent> capture = new ArrayList<Intent>();
		Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				captureIntent, 0);
		for (ResolveInfo info : list) {
			String packageName = info.activityInfo.packageName;
			String name = info.activityInfo.name;
			Intent i = new Intent(captureIntent);
			i.setComponent(new ComponentName(packageName, name));
			i.setPackage(packageName);
			i.putExtra(MediaStore.EXTRA_OUTPUT, createOutputUri(acceptType));
			capture.add(i);
		}
		return capture;
	}

	/**
	 * The parent directory is created if it is missing. The extension is added only once: when an
	 * empty accept type builds image intents first, the path gets ".jpg", and the later video
	 * intents see the "." and reuse that same file.
	 */
	private Uri createOutputUri(String acceptType) {
		File cameraPath = new File(cameraImagePath);
		File cameraDir = cameraPath.getParentFile();
		if (cameraDir != null && !cameraDir.exists())
			cameraDir.mkdirs();
		if (cameraPath.getName().contains("."))
			return Uri.fromFile(cameraPath);
		if (acceptType.startsWith("image/")) {
			cameraImagePath += ".jpg";
		} else if (acceptType.startsWith("video/")) {
			cameraImagePath += ".mp4";
		}
		return Uri.fromFile(new File(cameraImagePath));
	}

	/**
	 * While the WebView can go back, the close button is shown. With two or more history entries,
	 * the second-to-last is rendered again and the last is removed; for example, [A, B] renders A
	 * and leaves [A]. Otherwise the WebView's own history is used. When the WebView cannot go
	 * back, the activity finishes.
	 */
	private void goBackOrFinish() {
		if (mWeb.canGoBack()) {
			mWebClose.setVisibility(View.VISIBLE);
			int historySize = history.size();
			if (historySize > 1) {
				renderContent(history.get(historySize - 2));
				history.remove(historySize - 1);
			} else {
				mWeb.goBack();
			}
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; other keys go to the base class.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackOrFinish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@OnClick({ R.id.vf, R.id.vg })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.vf:
			goBackOrFinish();
			break;
		case R.id.vg:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stays true until the pre-draw listener has done the first URL load; until then
	 * setStatusBarTranslucent only adds the URL to history.
	 */
	private boolean initialLoadPending = true;

	/**
	 * 操作JsBridge传过来参数的类型一致
	 * 
	 * @param intent
	 * @param key
	 * @param val
	 */
	private void putExtraByType(Intent intent, String key, Object val) {
		// Only Boolean, Integer, String, Long, Float and Double values become extras; values of
		// any other type are skipped without a message.
		if (val instanceof Boolean) {
			intent.putExtra(key, (Boolean) val);
		} else if (val instanceof Integer) {
			intent.putExtra(key, (Integer) val);
		} else if (val instanceof String) {
			intent.putExtra(key, (String) val);
		} else if (val instanceof Long) {
			intent.putExtra(key, (Long) val);
		} else if (val instanceof Float) {
			intent.putExtra(key, (Float) val);
		} else if (val instanceof Double) {
			intent.putExtra(key, (Double) val);
		}
	}

	/**
	 * 将JSONArray转换换为数组并存放到Intent中 所有元素的类型必须一致
	 * 
	 * @param intent
	 * @param arrayName
	 * @param jsonArray
	 */
	private void putArrayExtra(Intent intent, String arrayName,
			JSONArray jsonArray) {
		// The element type is taken from element 0, and every element is cast to that type. For
		// example, [1, 2] becomes an int[], while [1, "a"] throws a ClassCastException that
		// reaches handleOpenActivity's catch. An empty array, or a first element of any other
		// type, adds nothing.
		int length = jsonArray.length();
		if (length >= 1) {
			Object xobj = null;
			try {
				xobj = jsonArray.get(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (xobj instanceof String) {// String
				ArrayList<String> list = new ArrayList<String>(
						jsonArray.length());
				for (int i = 0; i < length; i++) {
					try {
						list.add((String) jsonArray.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				intent.putStringArrayListExtra(arrayName, list);
			} else if (xobj instanceof Boolean) {// boolean
				boolean[] arr = new boolean[jsonArray.length()];
				int len = arr.length;
				for (int i = 0; i < len; i++) {
					try {
						arr[i] = ((Boolean) jsonArray.get(i)).booleanValue();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				intent.putExtra(arrayName, arr);
			} else if (xobj instanceof Integer) {// int
				int[] arr = new int[jsonArray.length()];
				int len = arr.length;
				for (int i = 0; i < len; i++) {
					try {
						arr[i] = ((Integer) jsonArray.get(i)).intValue();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				intent.putExtra(arrayName, arr);
			} else if (xobj instanceof Long) {// long
				long[] arr = new long[jsonArray.length()];
				int len = arr.length;
				for (int i = 0; i < len; i++) {
					try {
						arr[i] = ((Long) jsonArray.get(i)).longValue();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				intent.putExtra(arrayName, arr);
			} else if (xobj instanceof Float) {// float
				float[] arr = new float[jsonArray.length()];
				int len = arr.length;
				for (int i = 0; i < len; i++) {
					try {
						arr[i] = ((Float) jsonArray.get(i)).floatValue();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				intent.putExtra(arrayName, arr);
			} else if (xobj instanceof Double) {// double
				double[] arr = new double[jsonArray.length()];
				int len = arr.length;
				for (int i = 0; i < len; i++) {
					try {
						arr[i] = ((Double) jsonArray.get(i)).doubleValue();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				intent.putExtra(arrayName, arr);
			}
		}
	}

	/**
	 * <pre>
	 * 根据jsonParam值打开某个页面
	 * js调用示例:
	 * H5CALLAPP.callClient(11, {"path":"", "params":[{}]});
	 * </pre>
	 * 
	 * @param context
	 * @param jsonParam
	 */
	public void handleOpenActivity(final Context context,
			final JSONObject jsonParam) {
		// A null or empty parameter shows a toast. Pages that are not the app's own, as judged by
		// isOwnPageShown, are ignored without a message.
		if (jsonParam == null || jsonParam.length() <= 0) {
			ToastUtil.show(context, R.string.ax);
			return;
		}
		// only the app's own pages may open its screens
		if (!isOwnPageShown()) {
			return;
		}
		try {
			String path = jsonParam.optString("path");
			// "path" must be a fully qualified class name. If no such class exists, an exception
			// is thrown and the catch below shows the toast.
			Class<?> cls = Class.forName(path);
			if (cls != null) {
				Intent intent = new Intent(context, cls);
				// 解析其他参数
				JSONArray paramArray = jsonParam.optJSONArray("params");
				if (paramArray != null) {
					int length = paramArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj = paramArray.optJSONObject(i);
						Iterator<String> keys = obj.keys();
						while (keys != null && keys.hasNext()) {
							String key = keys.next();
							Object value = obj.opt(key);
							if (value != null && value instanceof JSONArray) {
								JSONArray array = (JSONArray) value;
								if (array.length() > 0) {
									putArrayExtra(intent, key, array);
								}
							} else if (value != null) {
								putExtraByType(intent, key, value);
							}
						}
					}
				}
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(context, R.string.ax);
		}
	}
	
	/**
	 * %1$s is filled with AppState.token when HTML content is rendered in renderContent.
	 */
	private String tokenMetaTemplate = "<meta name=\"token\" content=\"%1$s\"/>";
}
