/*
 * Banner pager adapter that loops like BannerAdapter but sends each tap to a target chosen by
 * banner type. The constructor accepts only types 3000 to 3017 for the display options; any other
 * value logs a stack trace and falls back to 3000. On a tap the optional OnBannerClickListener
 * runs first. Params is then parsed, and types 1, 2 and 9 open product detail, the shop home page
 * or a web view.
 */
package com.mz.platform.common.banner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mz.mall.R;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.mall.main.home.ContentParamsBean;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.common.WebViewActivity;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;

import java.util.List;

/**
 * Banner的通用Adapter
 */
public class CommonBannerAdapter extends PagerAdapter {
	private Context							context;
	private List<CommonBannerBean>			banners;
	private DisplayOptions					displayOptions;
	private ImageLoader						imageLoader;
	private OnBannerClickListener			clickListener;

	public CommonBannerAdapter(Context context, List<CommonBannerBean> banners, int bitmapOptionsType) {
		this.context = context;
		this.banners = banners;
		imageLoader = ImageLoader.getInstance(this.context);
		// 只接受3000~3017之间的类型，否则使用默认类型3000
		if (bitmapOptionsType < 3000 || bitmapOptionsType > 3017) {
			displayOptions = DisplayOptionsFactory.getOptions(3000);
			try {
				// Throwing and catching at once only writes a stack trace to the log; the
				// constructor then finishes with the default options.
				throw new Throwable("bitmapOptionsType error");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			displayOptions = DisplayOptionsFactory.getOptions(bitmapOptionsType);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		if (banners == null) {
			return 0;
		} else if (banners.size() <= 1) {
			return banners.size();
		} else {
			// 0 or 1 banner is shown as it is; more than one gives Integer.MAX_VALUE pages so that
			// swiping wraps around.
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = View.inflate(context, R.layout.f_, null);
		ImageView iv = (ImageView) v.findViewById(R.id.a8d);
		// With 2 banners, position 5 maps to banner 1; the final copy lets the click handler use
		// this page's banner.
		final CommonBannerBean banner = banners.get(position % banners.size());
		imageLoader.displayImage(banner.Image, iv, displayOptions);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is told before routing, whether or not an activity then starts.
				if (clickListener != null) {
					clickListener.onBannerClick();
				}

				Intent intent = null;
				// Params is parsed once per tap; every case checks for null before reading Id or
				// Code.
				ContentParamsBean contentParams = ApiHelper.parseContentParams(banner.Params);
				switch (banner.Type) {
					case 1:// 跳转到本地的商品详情
						if (contentParams != null) {
							intent = new Intent(context, ProductDetailActivity.class);
							intent.putExtra("product_code", contentParams.Id);
						}
						break;
					case 2:// 店铺主页
						if (contentParams != null) {
							intent = new Intent(context, BusinessMerchantShopActivity.class);
							intent.putExtra("org_code", contentParams.Id);
						}
						break;
					case 9:// 跳转到外链
						if (contentParams != null) {
							intent = new Intent(context, WebViewActivity.class);
							intent.putExtra(WebViewActivity.WEB_TYPE_KEY, contentParams.Code);
						}
						break;
					default:
						break;
				}
				// Other types, or a null parse result, leave intent null, so nothing starts.
				if (intent != null) {
					context.startActivity(intent);
				}
			}
		});
		container.addView(v);
		return v;
	};

	/**
	 * Tap callback; it receives no banner or position.
	 */
	public interface OnBannerClickListener {
		public void onBannerClick();
	}
}
