/*
 * Binds a list of products to rows showing image, name, spec, unit price and quantity. The list
 * starts null and is set through setProducts, which triggers a redraw. getCount reports 0 while
 * the list is null, so getView is only called for positions inside a set list. Rows are recycled
 * through a ViewHolder kept in each view's tag, and images load through the shared ImageLoader
 * with fixed display options.
 */
package com.mz.mall.mine.orientedbartermsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.widget.RoundedImageView;

import java.util.List;

public class ProductListAdapter extends BaseAdapter{
	private Context context;
	private List<ProductsBean> products;
	private DisplayOptions displayOptions;
	private ImageLoader imageLoader;
	
	public ProductListAdapter(Context context) {
		// Starts with no products, so nothing shows until setProducts is called.
		init(context,null);
	}
	
	private void init(Context context, List<ProductsBean> products) {
		this.products = products;
		this.context = context;
		displayOptions = DisplayOptionsFactory.getOptions(3008);
		imageLoader = ImageLoader.getInstance(context);
	}
	
	public void setProducts(List<ProductsBean> products) {
		this.products = products;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return products == null ? null : products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow a product across setProducts calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once and tagged with their holder; recycled rows reuse that holder
		// instead of calling findViewById again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fl, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// products is non-null here, since getCount returns 0 while it is null.
		bindView(holder, products.get(position), position);
		return convertView;
	}
	
	private ViewHolder createHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.productImage = (RoundedImageView) view.findViewById(R.id.aa3);
		holder.productName = (TextView) view.findViewById(R.id.aa5);
		holder.productSpec = (TextView) view.findViewById(R.id.aa6);
		holder.productPrice = (TextView) view.findViewById(R.id.aa7);
		holder.productQty = (TextView) view.findViewById(R.id.aa8);
		
		return holder;
	}
	
	/**填充数据*/
	protected void bindView(final ViewHolder holder, ProductsBean bean,
			final int position) {
		
		imageLoader.displayImage(bean.PicUrl, holder.productImage, displayOptions);

		// Category 2 shows the image overlay and every other value hides it; both branches are
		// needed because recycled rows keep their previous state.
		if (bean.ProductCategory == 2) {
			holder.productImage.setOverlayVisible(true);
		} else {
			holder.productImage.setOverlayVisible(false);
		}

		holder.productName.setText(bean.ProductName);
		// Spec and quantity go through string resources, while the price is the raw float, so 12.5
		// shows as 12.5 and 10 as 10.0.
		holder.productSpec.setText(String.format(context.getString(R.string.a0j),
				bean.ProductSpec));
		holder.productPrice.setText(String.valueOf(bean.UnitPrice));
		holder.productQty.setText(String.format(context.getString(R.string.a0k),
				bean.Qty));
		
	}

	private class ViewHolder {
		public RoundedImageView productImage;
		public TextView productName;
		public TextView productSpec;
		public TextView productPrice;
		public TextView productQty;
	}
}
