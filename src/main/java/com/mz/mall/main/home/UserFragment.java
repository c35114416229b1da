/*
 * Builds a scrolling home screen from a list of module frames and their module data: it shows a
 * cached copy first, then reconciles it with the server. initData reads the cache, whose key gets
 * its prefix in onCreate, so onCreate must run first. It renders that cache and posts a request
 * carrying the client's frame version and per-module versions; pull-to-refresh repeats the same
 * request. parseHomeResponse either rebuilds every module view when the frame version changes, or
 * merges fresh module data into the held HomeBean and rebinds the matching views, found in
 * itemViews by frame Id. Each render or merge rewrites the cache, and a separate request writes
 * any splash screen bean to its own storage key.
 */
package com.mz.mall.main.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.main.SplashScreenBean;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.pulltorefresh.DrawableLoadingLayout;
import com.mz.platform.widget.pulltorefresh.PullToRefreshBase;
import com.mz.platform.widget.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页商城界面
 * 
 */
public class UserFragment extends BaseFragment {

	@ViewInject(R.id.a2z)
	private PullToRefreshScrollView mScrollView;
	@ViewInject(R.id.a3y)
	private LinearLayout mUserContent;

	/**
	 * Last rendered home state. It is null until the cache or the first response is rendered, and
	 * both loadHome and parseHomeResponse branch on that null.
	 */
	private HomeBean homeData;
	/**
	 * Key of the latest home request. The callbacks read this field when they close the progress,
	 * so a newer request replaces the key they close.
	 */
	private String requestKey;
	/**
	 * Becomes the storage prefix plus this name in onCreate; anything reading it before onCreate
	 * would use the bare name.
	 */
	private String cacheKey = "userMain";
	/**
	 * Module views keyed by frame Id. buildModules fills it when it creates a view, and the update
	 * path of each bind method reads it. It is cleared only when buildModules removes the views.
	 */
	private HashMap<String, BaseItemView> itemViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheKey = StorageUtil.getCachePrefix() + cacheKey;
		itemViews = new HashMap<String, BaseItemView>();
	}

	@Override
	public View getContainerView() {
		View contentView = View.inflate(getActivity(), R.layout.dn, null);
		// Injection fills mScrollView and mUserContent from the inflated layout; both stay null
		// until this runs.
		ViewUtils.inject(this, contentView);
		return contentView;
	}

	@Override
	public void initData() {

		// Cached content is shown before the refresh listener is attached. With no cache, this
		// starts the first request with a progress indicator.
		loadCachedHome();

		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull refresh never shows the progress indicator; the request callbacks end the
				// pull animation.
				loadHome(false);
			}
		});

		// 设置刷新Layout
		DrawableLoadingLayout layout = new DrawableLoadingLayout<>(context);
		// The sound is tied to the REFRESHING state of the pull layout.
		layout.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refresh);
		mScrollView.setOnPullEventListener(layout);

		// 开同步尝试是否有闪屏更新
		loadSplashScreen();
	}

	@SuppressWarnings("unchecked")
	private void loadSplashScreen() {
		String splashScreenKey = NetworkClient.getInstance(context).get(
				ApiUrls.GET_SPLASH_SCREEN,
				new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// Parse failures are caught and printed, so a malformed splash
							// response stores nothing.
							BaseResponseBean<SplashScreenBean> result = new Gson()
									.fromJson(
											response.toString(),
											new TypeToken<BaseResponseBean<SplashScreenBean>>() {
											}.getType());

							if (result != null && result.Data != null) {
								showSplashScreen(result.Data);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError2(int errorCode, String errorMsg) {
						// 闪屏加载失败就罢了，不用管
					}

				});
		// The splash request key is handed to the base fragment without any progress indicator.
		addRequestCode(splashScreenKey);
	}

	private void loadCachedHome() {
		String homeCache = StorageUtil.readFile(cacheKey);
		// With an empty or missing cache, the first load shows progress. Otherwise the cached home
		// is rendered and a silent refresh still follows, even if parsing the cache threw.
		if (TextUtils.isEmpty(homeCache)) {
			loadHome(true);
		} else {
			try {
				HomeBean cacheBean = new Gson().fromJson(homeCache,
						new TypeToken<HomeBean>() {
						}.getType());

				if (cacheBean != null) {
					renderHome(cacheBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadHome(false);
		}
	}

	/**
	 * Sends the versions the client holds. With no home yet, Fv and Dv go as empty parameters.
	 * Otherwise the body is a JSON HomeReqBean with the frame version and one Id/UpdateTime/Ver
	 * entry per non-null module; for example, two cached modules and one null entry give a Dv list
	 * of two.
	 */
	private void loadHome(boolean showLoading) {
		RequestParams params = new RequestParams();
		if (homeData == null) {
			params.put("Fv", "");
			params.put("Dv", "");
		} else {
			HomeReqBean homeReq = new HomeReqBean();
			homeReq.Fv = homeData.Fv;
			homeReq.Dv = new ArrayList<DataVerBean>();
			if (homeData.ModuleData != null) {
				for (ModuleDataBean item : homeData.ModuleData) {
					if (item != null) {
						DataVerBean verBean = new DataVerBean();
						verBean.Id = item.Id;
						verBean.Ut = item.UpdateTime;
						verBean.Ver = item.Ver;
						homeReq.Dv.add(verBean);
					}
				}
			}
			params.setBody(new Gson().toJson(homeReq,
					new TypeToken<HomeReqBean>() {
					}.getType()));
		}
		requestKey = NetworkClient.getInstance(context).post(ApiUrls.GET_USER_MAIN,
				params, new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject response) {
						// Both outcomes close the progress and end the pull animation, so a failed
						// request does not leave the refresh indicator running.
						closeProgress(requestKey);
						mScrollView.onRefreshComplete();
						parseHomeResponse(response.toString());
					}

					@Override
					public void onError2(int errorCode, String errorMsg) {
						closeProgress(requestKey);
						mScrollView.onRefreshComplete();
					}
				});

		// With progress, the key is passed to showProgress; without it, addRequestCode registers
		// the key instead.
		if (showLoading) {
			showProgress(requestKey, false);
		} else {
			addRequestCode(requestKey);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every item view gets autoRefresh and each banner resumes scrolling; onPause stops only
		// the banners.
		final int childCount = mUserContent.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final View childView = mUserContent.getChildAt(i);
			if (childView instanceof BaseItemView) {
				final BaseItemView itemView = (BaseItemView) childView;
				if (itemView != null) {
					itemView.autoRefresh();
				}
			}
			if (childView instanceof UserBannerView) {
				((UserBannerView) childView).startAutoScroll();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		final int childCount = mUserContent.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final View childView = mUserContent.getChildAt(i);
			if (childView instanceof UserBannerView) {
				((UserBannerView) childView).stopAutoScroll();
			}
		}
	}

	private void parseHomeResponse(String result) {
		try {
			BaseResponseBean<HomeBean> response = new Gson().fromJson(result,
					new TypeToken<BaseResponseBean<HomeBean>>() {
					}.getType());

			if (response != null && response.Data != null) {
				HomeBean newHome = response.Data;
				// A full rebuild happens when there is no held home, or when the new frame version
				// is non-empty and differs from the held one. Example: held Fv "a" with response
				// "b" rebuilds; response "a" or an empty Fv merges module data into the held home
				// instead.
				if (homeData == null
						|| (!TextUtils.isEmpty(newHome.Fv) && !newHome.Fv
								.equals(homeData.Fv))) {
					renderHome(newHome);
				} else {
					// In the merge case, an empty module list leaves both the views and the cache
					// untouched.
					if (newHome.ModuleData == null
							|| newHome.ModuleData.size() <= 0) {
						// 如果没有返回模块数据
						return;
					}
					// 更新每个模块的数据
					mergeModules(homeData, newHome.ModuleData);
					// The merged home is written back, so the next start renders the updated
					// module data from cache.
					StorageUtil
							.writeFile(new Gson().toJson(
									homeData,
									new TypeToken<HomeBean>() {
									}.getType()),
									cacheKey);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the held home, recreates all views from it and overwrites the cache.
	 */
	private void renderHome(HomeBean response) {
		homeData = response;
		buildModules(homeData);
		StorageUtil.writeFile(new Gson().toJson(homeData), cacheKey);
	}

	/**
	 * Linear search by Id that returns the first match; a null list gives null.
	 */
	private ModuleDataBean findModuleData(FrameItemBean frameItem,
			List<ModuleDataBean> moduleDatas) {
		if (moduleDatas != null) {
			for (ModuleDataBean item : moduleDatas) {
				if (item != null && item.Id.equals(frameItem.Id)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * For each frame of the held home, a module present in newModuleData has its UpdateTime, Ver
	 * and Data copied into the held entry, or is appended when no held entry exists. Its view is
	 * then rebound in update mode. Modules absent from the response keep their data and views.
	 */
	private synchronized void mergeModules(HomeBean home,
			List<ModuleDataBean> newModuleData) {
		int size = homeData.ModuleFrames.size();
		for (int i = 0; i < size; ++i) {
			FrameItemBean item = homeData.ModuleFrames.get(i);
			ModuleDataBean oldData = findModuleData(item, homeData.ModuleData);
			ModuleDataBean newData = findModuleData(item, newModuleData);
			if (oldData != null || newData != null) {
				boolean hasNew = newData != null;
				if (hasNew) {
					ModuleDataBean data = hasNew ? newData : oldData;
					if (hasNew && oldData != null && newData != null) {
						oldData.UpdateTime = newData.UpdateTime;
						oldData.Ver = newData.Ver;
						oldData.Data = newData.Data;
					} else if (oldData == null) {
						if (homeData.ModuleData == null) {
							homeData.ModuleData = new ArrayList<ModuleDataBean>();
						}
						homeData.ModuleData.add(newData);
					}
					// 绑定模块
					switch (item.Type) {
					// Type 1 is the top banner, 3 a banner lower down, 2 the function grid, 4
					// goods and 5 enterprise; any other type binds nothing.
					case 1:
						bindBannerModule(item, data, true, hasNew);
						break;
					case 2:
						bindFunctionModule(item, data, hasNew);
						break;
					case 3:
						bindBannerModule(item, data, false, hasNew);
						break;
					case 4:
						bindGoodsModule(item, data, hasNew);
						break;
					case 5:
						bindEnterpriseModule(item, data, hasNew);
						break;
					}
				}
			}
		}
	}

	/**
	 * Views are cleared only when there is at least one frame, so a home with no frames keeps the
	 * views already shown. Frames without matching module data get no view.
	 */
	private synchronized void buildModules(HomeBean homeData) {
		int size = homeData.ModuleFrames.size();

		// 移除所有并重新插入
		if (size > 0) {
			mUserContent.removeAllViews();
			itemViews.clear();
		}

		for (int i = 0; i < size; ++i) {
			FrameItemBean frameItem = homeData.ModuleFrames.get(i);
			ModuleDataBean moduleData = findModuleData(frameItem,
					homeData.ModuleData);
			if (moduleData != null) {
				switch (frameItem.Type) {
				case 1:
					bindBannerModule(frameItem, moduleData, true, false);
					break;
				case 2:
					bindFunctionModule(frameItem, moduleData, false);
					break;
				case 3:
					bindBannerModule(frameItem, moduleData, false, false);
					break;
				case 4:
					bindGoodsModule(frameItem, moduleData, false);
					break;
				case 5:
					bindEnterpriseModule(frameItem, moduleData, false);
					break;
				}
			}
		}
	}

	/**
	 * @param isFirstPosition
	 *            是否在最顶部的位置
	 */
	private void bindBannerModule(FrameItemBean frameItem,
			ModuleDataBean moduleData, boolean isFirstPosition, boolean isUpdate) {
		// Update mode rebinds the view registered under the frame Id and hides it when the data is
		// empty. If no view was registered, for instance because the module was empty at build
		// time, nothing appears. Build mode creates and registers a view only for non-empty data.
		if (isUpdate) {
			UserBannerView bannerView = (UserBannerView)itemViews.get(frameItem.Id);
			if (bannerView != null) {
				bannerView.bindData(moduleData.Data, frameItem,
						isFirstPosition, moduleData.Id);
				if (moduleData.Data == null || moduleData.Data.size() <= 0) {
					bannerView.setVisibility(View.GONE);
				} else {
					bannerView.setVisibility(View.VISIBLE);
				}
			}
		} else if (moduleData.Data != null && moduleData.Data.size() > 0) {
			UserBannerView bannerView = new UserBannerView(context);
			// The frame's Height is halved before the float cast and treated as dp; for example,
			// 300 gives 150 dp, then converted to pixels.
			int height = ResUtil.dpToPx((float) (frameItem.Height / 2));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					height);
			// Only the top banner lacks a bottom margin; every other module view gets R.dimen.c.
			if (!isFirstPosition) {
				params.bottomMargin = ResUtil.getDimen(R.dimen.c);
			}
			mUserContent.addView(bannerView, params);
			bannerView.bindData(moduleData.Data, frameItem, isFirstPosition,
					moduleData.Id);
			// Registering by frame Id is what lets mergeModules find this view later.
			itemViews.put(frameItem.Id, bannerView);
		}
	}

	/**
	 * Same build/update split as the banner, but with wrap-content height and a bottom margin.
	 */
	private void bindFunctionModule(FrameItemBean frameItem,
			ModuleDataBean moduleData, boolean isUpdate) {
		if (isUpdate) {
			UserFunctionView functionView = (UserFunctionView)itemViews.get(frameItem.Id);
			if (functionView != null) {
				functionView.bindData(moduleData.Data, frameItem, moduleData.Id);
				
				if (moduleData.Data == null || moduleData.Data.size() <= 0) {
					functionView.setVisibility(View.GONE);
				} else {
					functionView.setVisibility(View.VISIBLE);
				}
			}
		} else if (moduleData.Data != null && moduleData.Data.size() > 0) {
			UserFunctionView functionView = new UserFunctionView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = ResUtil.getDimen(R.dimen.c);
			mUserContent.addView(functionView, params);
			functionView.bindData(moduleData.Data, frameItem, moduleData.Id);
			itemViews.put(frameItem.Id, functionView);
		}
	}

	private void bindGoodsModule(FrameItemBean frameItem,
			ModuleDataBean moduleData, boolean isUpdate) {
		if (isUpdate) {
			UserGoodsView goodsView = (UserGoodsView)itemViews.get(frameItem.Id);
			if (goodsView != null) {
				goodsView.bindData(moduleData.Data, frameItem, moduleData.Id);
				if (moduleData.Data == null || moduleData.Data.size() <= 0) {
					goodsView.setVisibility(View.GONE);
				} else {
					goodsView.setVisibility(View.VISIBLE);
				}
			}
		} else if (moduleData.Data != null && moduleData.Data.size() > 0) {
			UserGoodsView goodsView = new UserGoodsView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = ResUtil.getDimen(R.dimen.c);
			mUserContent.addView(goodsView, params);
			goodsView.bindData(moduleData.Data, frameItem, moduleData.Id);
			itemViews.put(frameItem.Id, goodsView);
		}
	}

	private void bindEnterpriseModule(FrameItemBean frameItem,
			ModuleDataBean moduleData, boolean isUpdate) {
		if (isUpdate) {
			UserEnterpriseView enterpriseView = (UserEnterpriseView)itemViews.get(frameItem.Id);
			if (enterpriseView != null) {
				enterpriseView.bindData(moduleData.Data, frameItem, moduleData.Id);
				if (moduleData.Data == null || moduleData.Data.size() <= 0) {
					enterpriseView.setVisibility(View.GONE);
				} else {
					enterpriseView.setVisibility(View.VISIBLE);
				}
			}
		} else if (moduleData.Data != null && moduleData.Data.size() > 0) {
			UserEnterpriseView enterpriseView = new UserEnterpriseView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = ResUtil.getDimen(R.dimen.c);
			mUserContent.addView(enterpriseView, params);
			enterpriseView
					.bindData(moduleData.Data, frameItem, moduleData.Id);
			if (isUpdate) {
				enterpriseView.refresh();
			}
			itemViews.put(frameItem.Id, enterpriseView);
		}
	}

	/**
	 * Loads the picture URL into a new ImageView that is not added to any layout, and stores the
	 * bean as JSON under the splash key. Beans with no URL are ignored.
	 */
	private void showSplashScreen(SplashScreenBean data) {
		if (data != null && !TextUtils.isEmpty(data.PictureUrl)) {
			ImageView imageView = new ImageView(context);
			ImageLoader.getInstance(context).displayImage(data.PictureUrl, imageView);
			StorageUtil.writeFile(new Gson().toJson(data), StorageUtil.getSplashScreenKey());
		}
	}
}
