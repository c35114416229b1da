/*
 * Shows home menu items as image-and-name cells, and when there are more than eight items it keeps
 * only the first seven and appends an extra "more" cell. Cells are recycled through a ViewHolder
 * in the view's tag, images use display options 3009, and a null list counts as empty.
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
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeMoreAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ContentItemBean> items;
	private DisplayOptions imageOptions;
	private ImageLoader imageLoader;
	private Context mContext;
	
	public HomeMoreAdapter(Context context,List<ContentItemBean> items){
		mContext = context;
		inflater = LayoutInflater.from(context);
		// With more than 8 items a new list is built, so 12 items become 7 copied entries plus 1
		// extra for 8 cells; exactly 8 items take the else branch and are all shown.
		if(items != null && items.size()>8){
			this.items = new ArrayList<ContentItemBean>();
			for(int i=0;i<7;i++){
				this.items.add(items.get(i));
			}
			ContentItemBean bean = new ContentItemBean();
			bean.Name = ResUtil.getString(R.string.ed);
			bean.Image = "drawable://"+R.drawable.ab3;
			this.items.add(bean);
		}else{
			// Here the caller's list is kept by reference rather than copied.
			this.items = items;
		}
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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fc, null);
			holder.image = (ImageView) convertView.findViewById(R.id.a1m);
			holder.name = (TextView) convertView.findViewById(R.id.a1n);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ContentItemBean bean = items.get(position);
		// Null entries are skipped and the cell is returned unbound.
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
