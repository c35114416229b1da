/*
 * Adapts paged merchant search results from a JSON endpoint into list rows through the hooks of
 * BasePagingAdapter. createItemView inflates a row, createHolder caches its views, bindItemView
 * fills them, onItemClick2 opens the merchant's shop, and onDataParsed turns each response into a
 * page. The first page also carries a summary: its count goes to the countView passed in, and its
 * related type is written back into the request params. When the hosting context is a
 * MerchantSearchResultActivity, both the first page and empty results tell that activity to update
 * its header visibility.
 */
package com.mz.mall.main.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.platform.base.PageBean;
import com.mz.platform.common.PrivilegeCache;
import com.mz.platform.common.consts.OrgTitleBean;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.List;

import org.json.JSONObject;

public class MerchantSearchAdapter extends BasePagingAdapter {

	/**
	 * A single loader from ImageLoader.getInstance serves both the merchant logo and the title
	 * badge.
	 */
	private ImageLoader mImageLoader;
	private DisplayOptions mLogoOptions = DisplayOptionsFactory.getOptions(3005);
	private DisplayOptions mTitleLogoOptions = DisplayOptionsFactory.getOptions(3025);
	/**
	 * The caller supplies this label, and it shows the total result count read from the first
	 * page.
	 */
	private TextView mCountView;
	
	public MerchantSearchAdapter(Context context,
			PullToRefreshSwipeListView listView, String url,
			RequestParams params, TextView countView) {
		super(context, listView, url, params);
		mImageLoader = ImageLoader.getInstance(context);
		mCountView = countView;
	}

	@Override
	protected void onItemClick2(int position, Object item) {
		openShop(position, (MerchantItemBean) item);
	}

	@Override
	protected void bindItemView(Object holder, Object item, int position) {
		bindHolder((MerchantViewHolder) holder, (MerchantItemBean) item, position);
	}

	@Override
	protected Object createHolder(View view) {
		return createViewHolder(view);
	}
	
	protected MerchantViewHolder createViewHolder(View view) {
		MerchantViewHolder holder = new MerchantViewHolder();
		holder.logoView = (ImageView) view.findViewById(R.id.a6l);
		holder.titleLogoView = (ImageView) view.findViewById(R.id.a6n);
		holder.nameView = (TextView) view.findViewById(R.id.a6m);
		holder.distanceView = (TextView) view.findViewById(R.id.a6o);
		return holder;
	}
	
	@Override
	protected void onDataParsed(String datas) {
		try {
			Gson gson = new Gson();
			// The TypeToken keeps the generic element type, so PageData is parsed into
			// MerchantItemBean objects.
			PageBean<MerchantItemBean> bean  = gson.fromJson(datas, new TypeToken<PageBean<MerchantItemBean>>(){}.getType());
			if(bean != null) {
				addPage(bean.PageData);
				
				// Only the first page, with PageIndex 0, has its summary read below, while later
				// pages are just appended.
				if(bean.PageIndex == 0) {

					if(bean.ExtraData != null) {
						String response = bean.ExtraData.toString();
						JSONObject jsonObject = new JSONObject(response);
						
						// A missing Count or RelatedType makes getInt throw, which sends control
						// to the catch block.
						int count = jsonObject.getInt("Count");
						int relatedType = jsonObject.getInt("RelatedType");
						
						mCountView.setText(count + ResUtil.getString(R.string.ke));	
						
						// Stores the related type in the adapter's params under SearchRelatedType,
						// replacing whatever value the caller put there.
						params.put("SearchRelatedType", relatedType);
						
						if(context instanceof MerchantSearchResultActivity) {
							((MerchantSearchResultActivity)context).updateHeadVisibility(count, relatedType, getCount());
						}
					}
				}
			} else {
				addPage((List<MerchantItemBean>)null);
			}
		} catch(Exception e) {
			e.printStackTrace();
			addPage((List<MerchantItemBean>) null);
		}
	}
	
	protected void bindHolder(final MerchantViewHolder holder,
			MerchantItemBean item, int position) {
		// An empty Logo falls back to PicUrl, so the row still shows an image when only PicUrl is
		// filled.
		mImageLoader.displayImage(TextUtils.isEmpty(item.Logo) ? item.PicUrl : item.Logo, holder.logoView, mLogoOptions);
		
		if(TextUtils.isEmpty(item.OrgName)) {
			holder.nameView.setText(R.string.kl);
		} else {
			holder.nameView.setText(item.OrgName);
		}
		
		if(TextUtils.isEmpty(item.Distance)) {
			holder.distanceView.setVisibility(View.GONE);
		} else {
			holder.distanceView.setVisibility(View.VISIBLE);
			holder.distanceView.setText(item.Distance);
		}
		
		// titleItem records which item this holder currently shows. The async callbacks below
		// compare against it, so a recycled holder already bound to a newer item is not
		// overwritten by a late badge for an older one.
		holder.titleItem = item;
		if(item.OrgTitle == 0) {
			holder.titleLogoView.setVisibility(View.GONE);
		} else {
			holder.titleLogoView.setVisibility(View.VISIBLE);
			
			// Looks up the badge for this item's OrgTitle code. Only the single-title and failure
			// callbacks act, and onOrgTitles is left empty.
			PrivilegeCache.getInstance().loadOrgTitles(context, item.OrgTitle, new PrivilegeCache.OrgTitleCallback() {
				
				@Override
				public void onOrgTitles(List<OrgTitleBean> datas) {
					
				}
				
				@Override
				public void onOrgTitle(OrgTitleBean orgTitle) {
					if (holder.titleItem != item) {
						return;
					}
					String url = orgTitle != null ? orgTitle.Logo : null;
					mImageLoader.displayImage(url, holder.titleLogoView, mTitleLogoOptions);
				}
				
				@Override
				public void onFailure(int errorCode, String error) {
					if (holder.titleItem != item) {
						return;
					}
					// On failure the badge view gets a null URL, the same call that is made when
					// the title resolves to null.
					mImageLoader.displayImage(null, holder.titleLogoView, mTitleLogoOptions);
				}
			});
		}
	}

	@Override
	protected void onEmptyData() {
		// With no results there is no count to report, so only the no-argument header update is
		// made.
		if(context instanceof MerchantSearchResultActivity) {
			((MerchantSearchResultActivity) context).updateHeadVisibility();
		}
	}
	
	@Override
	@SuppressLint("InflateParams")
	protected View createItemView(int position) {
		return LayoutInflater.from(context).inflate(R.layout.ej, null);
	}

	class MerchantViewHolder {
		public ImageView logoView;
		public ImageView titleLogoView;
		public TextView nameView;
		public TextView distanceView;
		public MerchantItemBean titleItem;
	}
	
	//进入商户店铺
	protected void openShop(int position, MerchantItemBean itemBean) {
                // The shop screen receives only the merchant's OrgCode under org_code, and the row
                // position is not passed on.
                Intent intent = new Intent(context, BusinessMerchantShopActivity.class);
                intent.putExtra("org_code",itemBean.OrgCode);
                context.startActivity(intent);
	}

}
