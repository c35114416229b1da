/*
 * Shows product search results as a paged list and opens a product's detail screen on tap. The
 * superclass is given the request URL and params, and each response string comes back through
 * onDataParsed, which parses it into a page and appends it with addPage. createItemView and
 * createHolder build a row and cache its views, and bindItemView fills them from one
 * ProductItemBean. Only the first page also carries a total count and a related type, which go to
 * the optional count label, into the request params and to the hosting
 * ProductSearchResultActivity.
 */
package com.mz.mall.main.search;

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
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.platform.base.PageBean;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.widget.RoundedImageView;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import org.json.JSONObject;

public class ProductSearchAdapter extends BasePagingAdapter<ProductItemBean, ProductSearchAdapter.ProductViewHolder> {
	private ImageLoader imageLoader;
	private DisplayOptions imageOptions = DisplayOptionsFactory.getOptions(3005);
	/**
	 * Optional label for the total result count; it may be null, and onDataParsed checks before
	 * writing to it.
	 */
	private TextView countText;

	public ProductSearchAdapter(Context context, PullToRefreshSwipeListView listView, String requestUrl,
			RequestParams params, TextView countText) {
		super(context, listView, requestUrl, params);
		imageLoader = ImageLoader.getInstance(context);
		this.countText = countText;
	}
	
	static class ProductViewHolder {
		public RoundedImageView productImage;
		public ImageView localeTag, postTag;
		public TextView nameText, salesText, priceText;
		public TextView priceRangeTag;
		public TextView distanceText;
	}

	@Override
	protected View createItemView(int position) {
		return LayoutInflater.from(context).inflate(R.layout.ev, null);
	}

	@Override
	protected ProductViewHolder createHolder(View convertView) {
		ProductViewHolder holder = new ProductViewHolder();
		holder.productImage = (RoundedImageView) convertView.findViewById(R.id.fb);
		holder.localeTag = (ImageView) convertView.findViewById(R.id.a7j);
		holder.postTag = (ImageView) convertView.findViewById(R.id.a7i);
		holder.nameText = (TextView) convertView.findViewById(R.id.fe);
		holder.salesText = (TextView) convertView.findViewById(R.id.a7k);
		holder.priceText = (TextView) convertView.findViewById(R.id.t0);
		holder.priceRangeTag = (TextView) convertView.findViewById(R.id.a7h);
		holder.distanceText = (TextView) convertView.findViewById(R.id.a7l);
		return holder;
	}

	@Override
	protected void bindItemView(ProductViewHolder holder, ProductItemBean item, int position) {
		imageLoader.displayImage(item.PicUrl, holder.productImage, imageOptions);
		if (TextUtils.isEmpty(item.ProductName))
			holder.nameText.setText(R.string.kl);
		else
			holder.nameText.setText(item.ProductName);
		holder.priceText.setText(MoneyUtil.formatDecimal(item.UnitPrice, 2));
		// The range tag appears only when the item spans prices: MinPrice 10 with MaxPrice 15
		// shows it, while 12 with 12 hides it. The single UnitPrice above is formatted with two
		// decimals.
		holder.priceRangeTag.setVisibility((item.MinPrice < item.MaxPrice)?View.VISIBLE:View.GONE);
		holder.salesText.setText(ResUtil.formatString(R.string.vq, item.TransQty));
		// Category 2 hides both tags and turns on the image overlay; any other category shows each
		// tag only when its flag is nonzero. Both branches set every view's state because a holder
		// is bound again for different items.
		if (item.ProductCategory == 2) {
			holder.localeTag.setVisibility(View.GONE);
			holder.postTag.setVisibility(View.GONE);
			holder.productImage.setOverlayVisible(true);
		} else {
			holder.localeTag.setVisibility((item.LocaleFlag!=0)?View.VISIBLE:View.GONE);
			holder.postTag.setVisibility((item.PostFlag != 0)?View.VISIBLE:View.GONE);
			holder.productImage.setOverlayVisible(false);
		}
		// An empty or null distance hides the label instead of showing a blank line.
		if (TextUtils.isEmpty(item.Distance)) {
			holder.distanceText.setVisibility(View.GONE);
		}
		else {
			holder.distanceText.setVisibility(View.VISIBLE);
			holder.distanceText.setText(item.Distance);
		}
	}

	@Override
	protected void onDataParsed(String result) {
		try {
			PageBean<ProductItemBean> pageBean = new Gson().fromJson(result,
					new TypeToken<PageBean<ProductItemBean>>() {
					}.getType());
			if (pageBean != null) {
				addPage(pageBean.PageData);
				// Count and RelatedType are read only for page index 0; getInt throws if either
				// key is missing, which lands in the catch below.
				if (pageBean.PageIndex==0 && pageBean.ExtraData!=null) {
					JSONObject object = new JSONObject(pageBean.ExtraData.toString());
					int count = object.getInt("Count");
					int relatedType = object.getInt("RelatedType");
					if (countText != null)
						countText.setText(count+ResUtil.getString(R.string.ke));
					// The related type from the first page is stored in the adapter's params under
					// SearchRelatedType.
					params.put("SearchRelatedType", relatedType);
					// getCount() is called after addPage, so the activity receives an item total
					// that includes the page just added.
					if (context instanceof ProductSearchResultActivity) {
						((ProductSearchResultActivity)context).updateHeadVisibility(count, relatedType, getCount());
					}
				}
			} else {
				addPage(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			addPage(null);
		}
	}

	@Override
	protected void onEmptyData() {
		// With no data, the context gets the no-argument head update, but only when it is the
		// search result activity.
		if (context instanceof ProductSearchResultActivity) {
			((ProductSearchResultActivity)context).updateHeadVisibility();
		}
	}

	@Override
	protected void onItemClick2(int position, ProductItemBean item) {
		Intent intent = new Intent(context, ProductDetailActivity.class);
		intent.putExtra("product_code", item.ProductCode);
		context.startActivity(intent);
	}
}
