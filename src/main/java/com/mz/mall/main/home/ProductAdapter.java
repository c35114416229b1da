/*
 * Binds product items to recycled cells showing image, name, price with two decimals, an old-price
 * label and a badge. Both optional views have their visibility set on every bind, since a reused
 * cell may carry the state of an earlier product; a ViewHolder in the tag keeps the child lookups
 * to one per inflated cell.
 */
package com.mz.mall.main.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ContentItemBean> items;
	private DisplayOptions imageOptions;
	private ImageLoader imageLoader;
	private Context context;
	
	public ProductAdapter(Context context,List<ContentItemBean> items){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
		imageOptions = DisplayOptionsFactory.getOptions(3009);
		imageLoader = ImageLoader.getInstance(context);
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fb, null);
			holder.image = (ImageView) convertView.findViewById(R.id.a8g);
			holder.name = (TextView) convertView.findViewById(R.id.a8h);
			holder.price = (TextView) convertView.findViewById(R.id.a8i);
			holder.badge = (ImageView) convertView.findViewById(R.id.a8k);
			holder.oldPrice = (TextView) convertView.findViewById(R.id.a8j);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(holder!=null){
			ContentItemBean bean = items.get(position);
			
			imageLoader.displayImage(bean.Image, holder.image, imageOptions);
			holder.name.setText(bean.Name);
			
			// The price goes through MoneyUtil.formatDecimal with 2 decimal places.
			holder.price.setText(MoneyUtil.formatDecimal(bean.Price, 2));
			
			// The old-price view is shown only when Price is below MaxPrice: Price 80 with
			// MaxPrice 100 shows it, while equal values hide it. Its text is not set here.
			holder.oldPrice.setVisibility(bean.Price<bean.MaxPrice?View.VISIBLE:View.GONE);
			
			ContentParamsBean params = bean.Params;
			// The badge needs both non-null params and params.Type equal to 1; null params hide
			// it.
			boolean isGift = params!= null && params.Type == 1;
			holder.badge.setVisibility(isGift?View.VISIBLE:View.GONE);
			
		}
		return convertView;
	}

	
	class ViewHolder{
		public ImageView image;
		public TextView name;
		public TextView price;
		public TextView oldPrice;
		public ImageView badge;
	}
}
