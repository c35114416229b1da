/*
 * Backs the paged commodity-management list. The base paging adapter fetches pages from loadUrl
 * with the given params, onDataParsed turns each JSON response into CommodityManagementBean rows
 * through addPage, and createItemView, createViewHolder and bindItem build and fill each row. Two
 * flags shape the rows: listType, refreshed from the Status param before every page load, decides
 * whether offline-reason icons appear, and isDirectional switches the secondary text and price
 * block and picks which detail activity a tap opens. listType is state shared between loadPage,
 * which writes it, and bindItem, which reads it.
 */
package com.mz.mall.enterprise.productmgr;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.enterprise.directionalmgr.DirectionalBatterGoodsMgrDetailActivity;
import com.mz.platform.base.PageBean;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 商品管理的商品列表
 */
public class CommodityListAdapter extends BasePagingAdapter {
	
	 
	private ImageLoader imageLoader;
	private DisplayOptions imageOptions;
	
	/**
	 * 商品状态（5 为已下架）
	 */
	private int listType = -1;
	/**
	 * 是否是定向生批商品管理列表
	 */
	private boolean isDirectional;
	
	/**
	 * The listType passed here only holds until the first loadPage, which overwrites it from the
	 * Status param.
	 */
	public CommodityListAdapter(Context context, PullToRefreshSwipeListView listView, String loadUrl,
			RequestParams params, int listType, boolean isDirectional) {
		super(context, listView, loadUrl, params);
		
		this.imageLoader = ImageLoader.getInstance(context);
		this.imageOptions = DisplayOptionsFactory.getOptions(3006);
		
		this.listType = listType;
		this.isDirectional = isDirectional;
	}

	@Override
	protected void onItemClick2(int position, Object object) {
		// The detail screen is opened before the base class handles the click; the item must be a
		// CommodityManagementBean for the cast to hold.
		openDetail(position, (CommodityManagementBean) object);
		
		super.onItemClick2(position, object);
	}

	@Override
	protected void bindItemView(Object holder, Object item, int index) {
		bindItem(((CommodityItemHolder) holder), (CommodityManagementBean) item, index);
	}

	@Override
	protected Object createHolder(View view) {
		return createViewHolder(view);
	}

	protected void bindItem(CommodityItemHolder holder, CommodityManagementBean item, final int index) {
		// 商品图片地址
		imageLoader.displayImage(item.PicUrl, holder.picture, imageOptions);
		
		// An empty name is set explicitly as an empty string so a holder bound to an earlier item
		// doesn't keep its old text.
		if (TextUtils.isEmpty(item.ProductName)) {
			holder.productName.setText("");
		} else {
			holder.productName.setText(item.ProductName);
		}
		
		// Only status 5 lists show an offline icon. OfflineReason 1, 2 and 3 each pick their own
		// drawable and any other value hides the icon, e.g. reason 2 shows ix while reason 0 shows
		// nothing.
		if(listType == 5){
			// 下架商品
			holder.offlineIcon.setVisibility(View.VISIBLE);
			if(1 == item.OfflineReason){
				holder.offlineIcon.setImageDrawable(ResUtil.getDrawable(R.drawable.iz));
			} else if(2 == item.OfflineReason){
				holder.offlineIcon.setImageDrawable(ResUtil.getDrawable(R.drawable.ix));
			} else if(3 == item.OfflineReason){
				holder.offlineIcon.setImageDrawable(ResUtil.getDrawable(R.drawable.iy));
			} else {
				holder.offlineIcon.setVisibility(View.GONE);
			}
		} else {
			holder.offlineIcon.setVisibility(View.GONE);
		}
		
		// 库存
		holder.stockText.setText(Html.fromHtml(context.getResources().getString(R.string.eu, item.OnhandQty)));

		// Directional rows show the traded quantity and the minimum price, with priceFlag shown
		// only when the maximum is higher, e.g. MinPrice 10 and MaxPrice 15 show 10.00 plus the
		// flag, while equal prices hide it. Other rows show the offline time in the same view and
		// leave the price views untouched.
		if (isDirectional) {
			// 交易数量
			holder.secondaryText.setText(Html.fromHtml(context.getString(R.string.a06, item.TransQty)));
			
			holder.priceText.setText(MoneyUtil.formatDecimal(item.MinPrice, 2));
			
			if(item.MaxPrice > item.MinPrice){
				holder.priceFlag.setVisibility(View.VISIBLE);
			} else {
				holder.priceFlag.setVisibility(View.GONE);
			}
			
		} else {
			if (TextUtils.isEmpty(item.OfflineTime)) {
				holder.secondaryText.setText("");
			} else {
				holder.secondaryText.setText(Html.fromHtml(context.getString(R.string.wi, item.OfflineTime)));
			}
		}
		
	}

	@Override
	protected View createItemView(int position) {
		return LayoutInflater.from(context).inflate(R.layout.bs, null);
	}
	
	/**
	 * Each view is looked up once when the row is created; bindItem then works only through these
	 * holder fields.
	 */
	protected CommodityItemHolder createViewHolder(View view) {
		CommodityItemHolder holder = new CommodityItemHolder();
		
		// 商品图片
		holder.picture = (ImageView)view.findViewById(R.id.wf);
		holder.offlineIcon = (ImageView)view.findViewById(R.id.wg);
		// 商品名称
		holder.productName = (TextView)view.findViewById(R.id.wh);
		
		holder.stockText = (TextView)view.findViewById(R.id.wi);
		// 下架时间或交易数量
		holder.secondaryText = (TextView)view.findViewById(R.id.wj);
		
		holder.priceText = (TextView)view.findViewById(R.id.wk);
		holder.priceFlag = (TextView)view.findViewById(R.id.wl);
		
		return holder;
	}

	@Override
	protected void onDataParsed(String json) {
		// Every path ends in exactly one addPage call: a parsed body adds its PageData, while a
		// null body or any exception during parsing passes null instead of skipping the call.
		PageBean<CommodityManagementBean> pageData = null;
				
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<PageBean<CommodityManagementBean>>() {}.getType();
			
			@SuppressWarnings("unchecked")
			PageBean<CommodityManagementBean> body = (PageBean<CommodityManagementBean>) gson.fromJson(json, type);
			
			if(body != null){
				pageData = body;
				addPage(pageData.PageData);
			} else {
				addPage((List<CommodityManagementBean>) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			addPage((List<CommodityManagementBean>) null);
		}
	}
	
	/**
	 * 商品详情
	 * @param position
	 * @param productInfo
	 */
	protected void openDetail(int position, CommodityManagementBean productInfo) {
		// A null item opens nothing. Otherwise the target screen depends on isDirectional, and
		// only the product code is passed, under the product_code key that the detail screen
		// reads.
		if (productInfo != null) {
			Intent intent = new Intent();
			if(isDirectional){
				intent.setClass(context, DirectionalBatterGoodsMgrDetailActivity.class);
			} else {
				intent.setClass(context, CommodityProductDetailActivity.class);
			}
		
			intent.putExtra("product_code", productInfo.ProductCode);

			context.startActivity(intent);
		}
	}
	
	/**
	 * 商品列表项
	 *
	 */
	public class CommodityItemHolder {
		// 商品图片
		public ImageView picture;
		public ImageView offlineIcon;
		// 商品名称
		public TextView productName;
		// 库存
		public TextView stockText;
		// 下架时间或交易数量
		public TextView secondaryText;
		// 价格
		public TextView priceText;
		public TextView priceFlag;
	}
	
	@Override
	protected void loadPage() {
		// 动态设置状态
		listType = (Integer) params.get("Status") ;
		super.loadPage();
	}

}
