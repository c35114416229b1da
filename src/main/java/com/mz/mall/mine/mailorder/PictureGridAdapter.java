/*
 * Backs a grid of pictures in two modes. In editable mode, fillPictures appends an empty
 * PictureBean as an add slot while fewer than maxCount pictures are present, and records in
 * withinLimit whether that slot was left out. getView draws that last slot with a placeholder
 * background and no image. The non-editable constructor path copies the pictures with no slot.
 * setPictures and setPicturesWithLimit refill through fillPictures and then notify the grid.
 */
package com.mz.mall.mine.mailorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mz.mall.R;
import com.mz.platform.common.PictureBean;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PictureBean> pictures;
	private ImageLoader imageLoader;
	private DisplayOptions imageOptions;
	private int maxCount;
	private boolean editable;
	private boolean withinLimit;

	/**
	 * Pictures are copied into the adapter's own list, so later changes to the caller's list do
	 * not reach the grid until setPictures is called.
	 */
	public PictureGridAdapter(Context context, List<PictureBean> pictures, int maxCount, boolean editable) {
		inflater = LayoutInflater.from(context);
		imageOptions = DisplayOptionsFactory.getOptions(3006);
		imageLoader = ImageLoader.getInstance(context);
		this.maxCount = maxCount;
		this.editable = editable;
		if (this.pictures == null) {
			this.pictures = new ArrayList<PictureBean>();
		}
		if (this.editable) {// add button for editable
			fillPictures(pictures);
		} else {// not editable
			this.pictures.clear();
			this.pictures.addAll(pictures);
		}
	}
	
	/**
	 * Examples with maxCount 5: three images give four entries with a blank last one and
	 * withinLimit false; five images give five entries and withinLimit true; null gives a single
	 * blank slot and withinLimit false.
	 */
	private void fillPictures(List<PictureBean> images) {
		pictures.clear();
		if (images != null) {
			pictures.addAll(images);
			// Strict comparison: the slot is added only while there is room for at least one more
			// picture.
			if (maxCount > pictures.size()) {
				PictureBean pic = new PictureBean();
				pictures.add(pic);
				withinLimit = false;
			} else {
				withinLimit = true;
			}
		} else {
			PictureBean pic = new PictureBean();
			pictures.add(pic);
			withinLimit = false;
		}
	}

	public void setPictures(List<PictureBean> images) {
		fillPictures(images);
		notifyDataSetChanged();
	}

	/**
	 * maxCount is updated before refilling because fillPictures reads it.
	 */
	public void setPicturesWithLimit(List<PictureBean> images, int maxCount) {
		this.maxCount = maxCount;
		setPictures(images);
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	/**
	 * Returns withinLimit, which fillPictures sets true only when the list already holds maxCount
	 * or more pictures and no add slot was appended.
	 */
	public boolean canAddMore(){
		return withinLimit;
	}
	
	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it stays valid only until the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.eb, null);
			holder.pictureView = (RoundedImageView) convertView.findViewById(R.id.tp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cancels any load still pending for a recycled view, so an image for a previous position
		// cannot land in this cell after rebinding.
		imageLoader.cancelDisplayTask(holder.pictureView);

		// Matches fillPictures: the blank slot exists, and is the last entry, only when editable
		// and withinLimit is false.
		if (editable && !withinLimit && position == pictures.size() - 1) {
			holder.pictureView.setBackgroundResource(R.drawable.bn);
			// Clearing the drawable stops a recycled view from showing the image it held before.
			holder.pictureView.setImageDrawable(null);
		} else {
			// Resetting the background to 0 removes the placeholder left behind when this view
			// last served as the add slot.
			holder.pictureView.setBackgroundResource(0);
			imageLoader.displayImage(pictures.get(position).PicUrl, holder.pictureView, imageOptions);
		}

		return convertView;
	}

	class ViewHolder {
		RoundedImageView pictureView;
	}
	
}
