/*
 * Turns pages of sales-ranking JSON into list rows with an image, name, quantity, amount and rank
 * badge. The superclass gets the list view, URL and parameters, and each response comes back
 * through onDataParsed, which parses it with Gson and passes one page to addPage. createItemView
 * and createHolder build the rows, bindItemView fills them per position, and tapping a row opens
 * the product detail screen.
 */
package com.mz.mall.main.ranklist;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.platform.base.PageBean;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.RoundedImageView;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

public class SalesRankListAdapter extends
		BasePagingAdapter<SalesRankListBean, SalesRankListAdapter.ViewHolder> {
	private DisplayOptions displayOptions;
	private ImageLoader imageLoader;
	private int itemType;

	public SalesRankListAdapter(Context context,
			PullToRefreshSwipeListView lv, String url, RequestParams params,int rankType) {
		super(context, lv, url, params);
		itemType = rankType;
		imageLoader = ImageLoader.getInstance(context);
		displayOptions = DisplayOptionsFactory
				.getOptions(3006);
	}

	@Override
	protected void onItemClick2(int position, SalesRankListBean data) {
		// A null item starts no activity, but the superclass click handling still runs in both
		// cases; the product code travels as a long extra under product_code.
		if (data != null) {
			Intent intent = new Intent(context, ProductDetailActivity.class)
					.putExtra("product_code", data.ProductCode);
			context.startActivity(intent);
		}
		super.onItemClick2(position, data);
	}

	@Override
	protected void bindItemView(SalesRankListAdapter.ViewHolder holder,
			SalesRankListBean data, int position) {
		// Rows are recycled, so the image size is set on every bind: positions 0 to 2 get
		// R.dimen.dc and all later positions R.dimen.g. For example, position 2 takes dc and
		// position 3 takes g. Changing the fetched params is not enough on its own;
		// setLayoutParams applies them.
		ViewGroup.LayoutParams layoutParams = holder.image
				.getLayoutParams();
		if (position < 3) {
			layoutParams.width = (int) ResUtil
					.getDimension(R.dimen.dc);
			layoutParams.height = (int) ResUtil
					.getDimension(R.dimen.dc);
		} else {
			layoutParams.width = (int) ResUtil
					.getDimension(R.dimen.g);
			layoutParams.height = (int) ResUtil
					.getDimension(R.dimen.g);
		}
		holder.image.setLayoutParams(layoutParams);
		imageLoader.displayImage(data.PictureUrl, holder.image,
				displayOptions);
		// An empty or null name clears the text, so a recycled row does not keep the previous
		// product's name.
		if (TextUtils.isEmpty(data.ProductName)) {
			holder.name.setText("");
		} else {
			holder.name.setText(data.ProductName);
		}		
		// Every itemType branch fills R.string.wu with TransQty and R.string.wv with
		// MoneyUtil.formatWanYuan of TransAmount, and parses both as HTML so markup in those
		// resources is rendered.
		if (itemType == 2) {
			holder.quantity.setText(Html.fromHtml(String.format(
					ResUtil.getString(R.string.wu),
					data.TransQty)));
			holder.amount.setText(Html.fromHtml(String.format(
					ResUtil.getString(R.string.wv),
					MoneyUtil.formatWanYuan(data.TransAmount))));
		} else if (itemType == 3) {
			holder.quantity.setText(Html.fromHtml(String.format(
					ResUtil.getString(R.string.wu),
					data.TransQty)));
			holder.amount.setText(Html.fromHtml(String.format(
					ResUtil.getString(R.string.wv),
					MoneyUtil.formatWanYuan(data.TransAmount))));
		}else if(itemType == 4){		
			holder.quantity.setText(Html.fromHtml(String.format(
					ResUtil.getString(R.string.wu),
					data.TransQty)));
			holder.amount.setText(Html.fromHtml(String.format(
					ResUtil.getString(R.string.wv),
					MoneyUtil.formatWanYuan(data.TransAmount))));
		} else {
			holder.quantity.setText(Html.fromHtml(String.format(
					ResUtil.getString(R.string.wu),data.TransQty)));
			holder.amount.setText(Html.fromHtml(String.format(
					ResUtil.getString(R.string.wv),
					MoneyUtil.formatWanYuan(data.TransAmount))));
		}
		// Positions 0, 1 and 2 each get their own border color and badge drawable, with blank
		// badge text over R.color.bl. Every other row uses badge m2 with its 1-based rank, so
		// position 3 shows 4. Each branch sets all four properties because a recycled holder keeps
		// whatever the last bind left.
		if (position == 0) {
			holder.image.setBorderColor(ResUtil
					.getColor(R.color.bi));
			holder.rankNumber.setBackgroundResource(R.drawable.m3);
			holder.rankNumber.setText("");
			holder.itemLayout
					.setBackgroundColor(ResUtil
							.getColor(R.color.bl));
		} else if (position == 1) {
			holder.image.setBorderColor(ResUtil
					.getColor(R.color.bj));
			holder.rankNumber.setBackgroundResource(R.drawable.m4);
			holder.rankNumber.setText("");
			holder.itemLayout
					.setBackgroundColor(ResUtil
							.getColor(R.color.bl));
		} else if (position == 2) {
			holder.image.setBorderColor(ResUtil
					.getColor(R.color.bk));
			holder.rankNumber.setBackgroundResource(R.drawable.m5);
			holder.rankNumber.setText("");
			holder.itemLayout
					.setBackgroundColor(ResUtil
							.getColor(R.color.bl));
		} else {
			holder.image.setBorderColor(ResUtil
					.getColor(R.color.i));
			holder.rankNumber.setBackgroundResource(R.drawable.m2);
			holder.rankNumber.setText(position + 1 + "");
			holder.itemLayout
					.setBackgroundColor(ResUtil
							.getColor(R.color.b));
		}
	}

	@Override
	protected View createItemView(int index) {
		// Inflated without a parent; createHolder then looks up the row's views by id.
		return LayoutInflater.from(context).inflate(R.layout.f0, null);
	}

	@Override
	protected ViewHolder createHolder(View itemView) {
		ViewHolder holder = new ViewHolder();
		holder.itemLayout = (LinearLayout) itemView
				.findViewById(R.id.a7u);
		holder.image = (RoundedImageView) itemView
				.findViewById(R.id.a7v);
		holder.name = (TextView) itemView.findViewById(R.id.a7w);
		holder.quantity = (TextView) itemView
				.findViewById(R.id.a7x);
		holder.amount = (TextView) itemView
				.findViewById(R.id.a7y);
		holder.rankNumber = (TextView) itemView
				.findViewById(R.id.a7z);
	
		return holder;
	}

	/**
	 * Each response calls addPage exactly once: with the page data on success, or with null when
	 * parsing yields null or throws.
	 */
	@Override
	protected void onDataParsed(String response) {
		try {
			PageBean<SalesRankListBean> bean = new Gson().fromJson(response,
					new TypeToken<PageBean<SalesRankListBean>>() {}.getType());
			if (bean != null) {
				addPage(bean.PageData);
			} else {
				addPage(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			addPage(null);
		}
	}

	/**
	 * Holds the row views looked up once in createHolder, for bindItemView to fill.
	 */
	public class ViewHolder {
		public LinearLayout itemLayout;
		public RoundedImageView image;
		public TextView name;
		public TextView quantity;
		public TextView amount;
		public TextView rankNumber;
	}
}
