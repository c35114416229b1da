/*
 * Binds a list of entry items to recycled cells that each show an image (display options 3009) and
 * a name. A ViewHolder stored in the view's tag avoids repeated child lookups when a cell is
 * reused, and a null list counts as empty.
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
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;

import java.util.List;

public class HomeEntryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ContentItemBean> items;
	private DisplayOptions imageOptions;
	private ImageLoader imageLoader;
	
	public HomeEntryAdapter(Context context,List<ContentItemBean> items){
		inflater = LayoutInflater.from(context);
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
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are found once per inflated cell and then read back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.d9, null);
			holder.image = (ImageView) convertView.findViewById(R.id.a1m);
			holder.name = (TextView) convertView.findViewById(R.id.a1n);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ContentItemBean bean = items.get(position);
		// A null entry skips binding and returns the cell unchanged.
		if(holder!=null && bean!=null){
			imageLoader.displayImage(bean.Image, holder.image, imageOptions);
			holder.name.setText(bean.Name);
		}
		return convertView;
	}

	
	class ViewHolder{
		public ImageView image;
		public TextView name;
	}
}
