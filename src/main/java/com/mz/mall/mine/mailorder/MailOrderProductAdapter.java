/*
 * Binds order product lines into list rows. Each row shows the product image loaded through
 * ImageLoader, the name, a label followed by the spec, the unit price formatted by MoneyUtil and
 * an "x"-prefixed quantity. The loader and display options are fetched once in the constructor and
 * shared by every row. Views are recycled through a ViewHolder kept in the view tag.
 */
package com.mz.mall.mine.mailorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.image.DisplayOptions;

import java.util.List;

public class MailOrderProductAdapter extends BaseAdapter {
	private BaseActivity activity;
	private List<MailOrderDetailOrgProductBean> products;
	private ImageLoader imageLoader;
	private DisplayOptions imageOptions;

	public MailOrderProductAdapter(Context context, List<MailOrderDetailOrgProductBean> products) {
		// The context must be a BaseActivity for this cast to succeed.
		activity = (BaseActivity) context;
		this.products = products;
		// Options and loader are obtained once here rather than per row.
		imageOptions = DisplayOptionsFactory.getOptions(3005);
		imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return (products != null) ? products.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.eh, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.a6f);
			holder.nameView = (TextView) convertView.findViewById(R.id.a6g);
			holder.specView = (TextView) convertView.findViewById(R.id.a6h);
			holder.quantityView = (TextView) convertView.findViewById(R.id.a6j);
			holder.priceView = (TextView) convertView.findViewById(R.id.a6i);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MailOrderDetailOrgProductBean product = products.get(position);
		// The same ImageView is handed to the loader again when a view is recycled, with the new
		// row's URL.
		imageLoader.displayImage(product.PicUrl, holder.imageView, imageOptions);
		holder.nameView.setText(product.ProductName);
		// Label text first, then the spec; a null ProductSpec prints as "null".
		holder.specView.setText(ResUtil.getString(R.string.mr) + product.ProductSpec);
		// Passes 2 as the decimal count and false as the third flag; the result is concatenated to
		// a String for display.
		holder.priceView.setText("" + MoneyUtil.formatDecimalWithRounding(product.UnitPrice, 2, false));
		// For example, TransQty 3 shows as "x3".
		holder.quantityView.setText("x" + String.valueOf(product.TransQty));
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView nameView;
		public TextView specView;
		public TextView priceView;
		public TextView quantityView;
	}
	
}
