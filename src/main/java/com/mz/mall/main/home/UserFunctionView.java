/*
 * Shows a grid of function entries for one home module and turns taps into screen launches chosen
 * by each item's Event string. bindData installs a fresh adapter and click listener for the item
 * list. refresh re-requests the module from its frame's DataSource and feeds the result back
 * through bindData. When there are more than eight items, the grid's eighth cell opens the full
 * list.
 */
package com.mz.mall.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.enterprise.business.BusinessClassifyServerActivity;
import com.mz.mall.main.ranklist.SalseRanklistActivity;
import com.mz.mall.mine.collectads.AdvertCollectActivity;
import com.mz.mall.mine.mailorder.MailOrderHomeActivity;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.common.WebViewActivity;
import com.mz.platform.common.webview.WebHashes;
import com.mz.platform.util.LoginRedirector;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.AdapterGirdView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页---商城
 * 
 */
public class UserFunctionView extends BaseItemView {

	private AdapterGirdView gridView;
	private HomeMoreAdapter adapter;

	public UserFunctionView(Context context) {
		super(context);
		initView();
	}

	public UserFunctionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public UserFunctionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Events match case-insensitively. Order and favorite first call redirectToLogin, and a true
	 * result there suppresses the launch. An Event that matches nothing but is not empty runs the
	 * update check; an empty or null Event does nothing.
	 */
	private void handleItemClick(ContentItemBean item) {
		boolean isLogin = false;
		Intent intent = null;
		if ("showOrder".equalsIgnoreCase(item.Event)) { // 交易订单
			isLogin = LoginRedirector.redirectToLogin((Activity) getContext());
			intent = new Intent(getContext(), MailOrderHomeActivity.class);
		} else if ("showFavorite".equalsIgnoreCase(item.Event)) { // 我的收藏
			isLogin = LoginRedirector.redirectToLogin((Activity) getContext());
			intent = new Intent(getContext(), AdvertCollectActivity.class);
		} else if ("showProductCategory".equalsIgnoreCase(item.Event)) { // 产品分类
			ContentParamsBean params = item.Params;
			intent = new Intent(getContext(),
					BusinessClassifyServerActivity.class);
			if (params != null) {
				// The category Id is narrowed to int before it is passed on.
				intent.putExtra("product_code", (int) params.Id);
			}
			intent.putExtra("product_name", item.Name);
		} else if ("showPlatformDynamics".equalsIgnoreCase(item.Event)) { // 平台动态
			intent = new Intent(getContext(), WebViewActivity.class);
			intent.putExtra(WebViewActivity.WEB_TYPE_KEY, WebHashes.PLATFORM_DYNAMICS);
			intent.putExtra(WebViewActivity.ANONYMOUS_MODE_KEY, true);
		} else if ("showRanklist".equalsIgnoreCase(item.Event)) {
			intent = new Intent(getContext(), SalseRanklistActivity.class);
		}

		if (!isLogin) {
			if (intent != null) {
				getContext().startActivity(intent);
			} else if (!TextUtils.isEmpty(item.Event)) {
				UpdateChecker.checkUpdate(getContext());
			}
		}
	}

	public void bindData(final List<ContentItemBean> items,
			FrameItemBean frameItem, String itemId) {
		this.itemId = itemId;
		if (items != null) {
			adapter = new HomeMoreAdapter(getContext(), items);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// With more than eight items, cell 7 is the "all" entry. For example, with 10
					// items, tapping position 7 opens the full list of all 10; with 8 or fewer,
					// position 7 is an ordinary item.
					if (items != null && items.size() > 8 && position == 7) {
						// 全部
						Intent intent = new Intent(getContext(),
								UserAllFunctionActivity.class);
						intent.putExtra("all_function_key",
								(Serializable)items);
						getContext().startActivity(intent);
					} else {
						handleItemClick(items.get(position));
					}
				}
			});
		}
		// A null frame keeps the previous one, which is how refresh rebinds without losing
		// DataSource.
		if (frameItem != null) {
			this.frameItem = frameItem;
		}
		// Timestamped on every bind, including the binds that come from refresh.
		lastRefreshTime = System.currentTimeMillis();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void refresh() {
		RequestParams params = new RequestParams();
		// The context must be a BaseActivity for the key cast. The module Id stored by the last
		// bind is sent as Id.
		params.put("Id", itemId);
		((BaseActivity) getContext()).addRequestKey(NetworkClient
				.getInstance(getContext()).get(
						ApiUrls.BASE_URL + frameItem.DataSource,
						params, new ApiHandler<JSONObject>(this) {

							@Override
							public void onSuccess(JSONObject response) {
								BaseResponseBean<ModuleDataBean> result = new Gson()
										.fromJson(
												response.toString(),
												new TypeToken<BaseResponseBean<ModuleDataBean>>() {
												}.getType());
								// Responses without module data are ignored, and errors are
								// dropped silently.
								if (result != null && result.Data != null
										&& result.Data.Data != null) {
									bindData(result.Data.Data, null,
											result.Data.Id);
								}
							}

							@Override
							public void onError2(int errorCode,
									String errorMsg) {

							}
						}));
		lastRefreshTime = System.currentTimeMillis();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View contentView = inflater.inflate(R.layout.e5, this);

		// The layout is inflated into this view itself, so the grid is one of its children.
		gridView = (AdapterGirdView) contentView.findViewById(R.id.a5b);
	}
}
