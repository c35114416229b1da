/*
 * Supplies the pages of a home-screen banner pager: each page inflates a layout, loads the item's
 * image and, on tap, notifies the optional listener and then opens a product, merchant shop or web
 * page chosen by the item's Type. With two or more items the count is reported as
 * Integer.MAX_VALUE and each position is wrapped with modulo, so the banner can keep scrolling
 * through the same items; with zero or one item the real size is used and no wrapping takes
 * effect.
 */
package com.mz.mall.main.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mz.mall.R;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.platform.common.WebViewActivity;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;

import java.util.List;

/**
 *	首页banner
 */
public class HomeBannerAdapter extends PagerAdapter {

	private ImageLoader mImageLoader;
	private Context mContext;
	private List<ContentItemBean> mItems;
	private DisplayOptions mDispOpts;
	private BannerClickListener listener;//点击监听
	
	
	
	public HomeBannerAdapter(Context context,List<ContentItemBean> items,int bitmapOptionsType){
		super();
		mContext = context;
		mItems = items;
		mImageLoader = ImageLoader.getInstance(context);
		// Only types 3000 to 3017 are accepted here; any other value falls back to options 3000
		// and a stack trace is printed instead of failing, so a value of 4000 gets the 3000
		// options.
		if(bitmapOptionsType>=3000 && bitmapOptionsType<=3017)
			mDispOpts = DisplayOptionsFactory.getOptions(bitmapOptionsType);
		else {
			mDispOpts = DisplayOptionsFactory.getOptions(3000);
			try {
				throw new Throwable("bitmapOptionsType error");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * 带点击监听的构造方法
	 */
	public HomeBannerAdapter(Context context,List<ContentItemBean> items,int bitmapOptionsType,BannerClickListener clickListener){
		super();
		mContext = context;
		mItems = items;
		mImageLoader = ImageLoader.getInstance(context);
		if(bitmapOptionsType>=3000 && bitmapOptionsType<=3015)
			mDispOpts = DisplayOptionsFactory.getOptions(bitmapOptionsType);
		else
			try {
				throw new Throwable("bitmapOptionsType error");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		// May be null; the click handler checks it before calling.
		this.listener = clickListener;
	}
	
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null list gives 0 and a list of 0 or 1 item gives its size; with 3 items the pager
		// sees Integer.MAX_VALUE pages, and page 7 shows item 7 % 3 = 1.
		return mItems == null ? 0 : (mItems.size()<=1 ? mItems.size(): Integer.MAX_VALUE);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View view = View.inflate(mContext, R.layout.f_, null);
		ImageView img = (ImageView) view.findViewById(R.id.a8d);
		// The modulo is safe because getCount returns 0 for an empty list, so no page is created.
		final ContentItemBean item = mItems.get(position%mItems.size());
		// A null item passes a null image address.
		mImageLoader.displayImage(item!=null?item.Image:null, img, mDispOpts);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(item!=null){
					if(listener!=null){
						// The listener fires before the item type is checked, even when no screen
						// ends up being opened.
						listener.onItemClicked();
					}
					Intent intent=null;
					ContentParamsBean params=item.Params;
		
					// Type 1 opens product detail with params.Id as "product_code", 2 opens the
					// shop with params.Id as "org_code", 9 opens the web view with params.Code;
					// any other type or null params leave intent null.
					switch(item.Type){
					case 1:// 商品
						if(params != null) {
							intent=new Intent(mContext, ProductDetailActivity.class);
							intent.putExtra("product_code", params.Id);
						}
						
						break;
					case 2:// 商家
						if(params != null) {
							intent=new Intent(mContext, BusinessMerchantShopActivity.class);
							intent.putExtra("org_code", params.Id);
						}
						break;
					case 9:// 网页
						if(params != null) {
							intent=new Intent(mContext, WebViewActivity.class);
							intent.putExtra(WebViewActivity.WEB_TYPE_KEY, params.Code);
						}
						break;
					}
					if(intent!=null){
						mContext.startActivity(intent);
					}
				}
			}
		});
		
		// The page must be added to the container because destroyItem removes this same view and
		// isViewFromObject matches the returned object against it.
		container.addView(view);
		
		return view;
	}
	
	/**
	 * banner点击监听接口
	 */
	public interface BannerClickListener{
		public void onItemClicked();
	}

}
