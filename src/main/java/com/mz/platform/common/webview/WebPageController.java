/*
 * Loads a piece of server content by its code into a WebView and keeps a title view and a progress
 * bar in step with the page. loadPage starts an API request. Its success handler parses the JSON
 * with Gson and hands the data to renderContent, which puts the session token into HTML content
 * and loads it. Parse, network, SSL and empty-content failures each end in showErrorPage. The last
 * requested code is kept so that the page's refresh link can reload it.
 */
package com.mz.platform.common.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.AppState;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;

import org.json.JSONObject;

public class WebPageController {
	private BaseActivity activity;
	private WebView webView;
	private TextView titleView;
	private ProgressBar progressBar;
	private String currentUrl;
	/**
	 * A compile-time constant, so it can serve as a switch case label; only content of this type
	 * is rendered, and any other type shows the error page.
	 */
	private final int htmlContentType = 3;

	private String errorPageUrl = "file:///android_asset/error.html";
	private String tokenMetaFormat = "<meta name=\"token\" content=\"%1$s\"/>";

	public WebPageController(BaseActivity activity, WebView webView,
			TextView titleView, ProgressBar progressBar) {
		this.activity = activity;
		this.webView = webView;
		this.titleView = titleView;
		this.progressBar = progressBar;
		this.configureWebView();
	}

	/**
	 * Called once from the constructor. The clients installed here read progressBar, titleView and
	 * activity, so those fields must be assigned before this runs.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides once loading reaches 100 and shows again for any later load.
				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);//隐藏进度条
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			public void onReceivedTitle(WebView view, String title) {
				// Empty titles are ignored, so the previous title stays on screen.
				if (!TextUtils.isEmpty(title)) {
					titleView.setText(title);
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// The dialog can't be cancelled, so the page only gets its answer through OK or
				// Cancel. The third argument, false, means the grant is not remembered.
				new AlertDialog.Builder(activity)
						.setMessage(origin + " wants to use your location")
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d, int w) {
										callback.invoke(origin, true, false);
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d, int w) {
										callback.invoke(origin, false, false);
									}
								}).show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:") || url.startsWith("geo:")
						|| url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					activity.startActivity(intent);
				} else if (url.endsWith(".apk")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri u = Uri.parse(url);
					intent.setData(u);
					activity.startActivity(intent);
				} else if (url.equals("http://refresh/")) {
					loadPage(currentUrl);
				}
				// Returning true for every URL means the WebView never navigates on its own. Mail,
				// map, phone and .apk links go to other apps, the refresh link reloads the current
				// code, and every other link does nothing.
				return true;
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// The default handler cancels the load, and then the error asset replaces the
				// page.
				super.onReceivedSslError(view, handler, error);
				// 显示错误界面
				showErrorPage();
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// 显示错误界面
				showErrorPage();
			}

		});
	}

	private void showErrorPage() {
		// History is cleared so that going back can't return to the failed page.
		webView.clearView();
		webView.clearHistory();
		webView.loadUrl(errorPageUrl);
	}

	private void renderContent(WebTypeBean bean) {
		// A null ContentText throws here, and the catch in loadPage turns that into the error page
		// as well.
		if (TextUtils.isEmpty(bean.ContentText.trim())) {
			showErrorPage();
			return;
		}
		switch (bean.ContentType) {
		case htmlContentType:
			// If there is no </head>, indexOf gives -1, which is clamped to 0, so the meta tag
			// goes at the very start. Example: for "<html><head></head>", headEnd is 12 and the
			// tag lands between <head> and </head>.
			int headEnd = Math.max(0, bean.ContentText.indexOf("</head>"));
			bean.ContentText = bean.ContentText.substring(0, headEnd)
					+ String.format(tokenMetaFormat, AppState.token)
					+ bean.ContentText.subSequence(headEnd, bean.ContentText.length());
			// The base URL and history URL are both empty, and the content is loaded as HTML
			// decoded as UTF-8.
			webView.loadDataWithBaseURL("", bean.ContentText, "text/html",
					"UTF-8", "");
			break;
		default:
			showErrorPage();
			break;
		}
	}

	public void loadPage(String contentCode) {
		// Remembered for the refresh link that shouldOverrideUrlLoading handles.
		this.currentUrl = contentCode;

		final String requestKey = ApiHelper.fetchContentByCode(this.activity,
				contentCode, new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject result) {
						try {
							BaseResponseBean<WebTypeBean> bean;
							Gson gson = new Gson();
							// The TypeToken keeps the generic WebTypeBean argument, which a plain
							// class literal would lose, so Data is built with the right type.
							bean = gson
									.fromJson(
											result.toString(),
											new TypeToken<BaseResponseBean<WebTypeBean>>() {
											}.getType());
							if (null != bean && null != bean.Data) {
								renderContent(bean.Data);
							} else {
								showErrorPage();
							}
						} catch (Exception e) {
							e.printStackTrace();
							showErrorPage();
						}

					}

					@Override
					public void onError2(int errorCode, String reason) {
						showErrorPage();
					}

				});
		this.activity.addRequestKey(requestKey);
	}
}
