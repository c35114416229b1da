/*
 * Feeds a grid of picture thumbnails. While fewer than pageSize pictures are set, it adds one
 * empty placeholder tile at the end. setItems rebuilds the list and the complete flag together,
 * and getView reads that flag to decide whether the last position draws the placeholder drawable
 * or a loaded image. Callers can query isComplete to tell whether the limit has been reached.
 */
package com.mz.mall.enterprise.postorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mz.mall.R;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class PostOrderPictureAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int pageSize;
	/**
	 * True once the list holds at least pageSize real pictures, meaning no placeholder tile is
	 * shown.
	 */
	private boolean complete;
	private List<PictureBean> pictures;
	private ImageLoader imageLoader;
	private DisplayOptions displayOptions;

	public PostOrderPictureAdapter(Context context, List<PictureBean> pictures,
			int pageSize) {
		inflater = LayoutInflater.from(context);
		displayOptions = DisplayOptionsFactory.getOptions(3006);
		imageLoader = ImageLoader.getInstance(context);
		this.pageSize = pageSize;
		// The list must exist before setItems runs, because setItems starts by clearing it.
		if (this.pictures == null) {
			this.pictures = new ArrayList<PictureBean>();
		}
		setItems(pictures);
	}

	/**
	 * Worked cases with pageSize 3: two pictures give three entries, the last a placeholder, and
	 * complete false. Three pictures give three entries and complete true. Five pictures give all
	 * five entries with complete true, since nothing is trimmed. A null list gives a single
	 * placeholder.
	 */
	private void setItems(List<PictureBean> pictureList) {
		this.pictures.clear();
		if (pictureList != null) {
			this.pictures.addAll(pictureList);
			// an empty placeholder item is appended while below the limit
			if (pageSize > this.pictures.size()) {
				PictureBean bean = new PictureBean();
				this.pictures.add(bean);
				complete = false;
			} else {
				complete = true;
			}
		} else {
			PictureBean bean = new PictureBean();
			this.pictures.add(bean);
			complete = false;
		}
	}

	public void updateItems(List<PictureBean> pictureList) {
		setItems(pictureList);
		this.notifyDataSetChanged();
	}

	/**
	 * pageSize is set first so the new limit decides whether a placeholder is added.
	 */
	public void updateItems(List<PictureBean> pictureList, int pageSize) {
		this.pageSize = pageSize;
		updateItems(pictureList);
	}

	@Override
	public int getCount() {
		return pictures.size();
	}
	
	public boolean isComplete(){
		return complete;
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.bb, null);
			viewHolder.image = (RoundedImageView) convertView
					.findViewById(R.id.tp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A recycled view may still have an image load pending from its previous position, so that
		// load is cancelled before the view is reused.
		imageLoader.cancelDisplayTask(viewHolder.image);
		// Only the last position can be the placeholder, and only while complete is false.
		if (!complete&&position == pictures.size() - 1) {
			viewHolder.image.setBackgroundResource(R.drawable.e);
			viewHolder.image.setImageDrawable(null);
		} else {
			// Clears a placeholder background that a recycled view may still carry.
			viewHolder.image.setBackgroundResource(0);
			imageLoader.displayImage(pictures.get(position).PicUrl, viewHolder.image,
					displayOptions);
		}

		return convertView;
	}

	class ViewHolder {
		RoundedImageView image;
	}

}
