/*
 * Feeds a picture grid from its own copy of a PictureBean list, which can end in an add-picture
 * tile. The constructor appends an empty PictureBean as that tile when the list is null or shorter
 * than picMaxCount, and records whether the limit is reached. getView then draws the last position
 * as the tile instead of loading its URL. useRightImage picks which of the two image views in each
 * row is shown, and with it the tile drawable and the display options.
 */
package com.mz.mall.enterprise.productmgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.mz.mall.R;
import com.mz.platform.common.PictureBean;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ProductPictureAdapter extends BaseAdapter {
	/**
	 * The adapter's own copy of the caller's pictures, plus the tile entry when one is added.
	 */
	private List<PictureBean> pictures = new ArrayList<PictureBean>();
	private Context context;
	/**
	 * 是否把最后一项显示为添加图片按钮
	 */
	private boolean showAddButton = true;
	private boolean useRightImage;
	/**
	 * 是否已达到上传图片上限
	 */
	private boolean hasFullPictures;

	/**
	 * 
	 * @param context
	 * @param picturesList
	 * @param picMaxCount
	 * @param useRightImage 为 true 时使用右侧图片，否则使用左侧图片
	 */
	public ProductPictureAdapter(Context context,
			List<PictureBean> picturesList, int picMaxCount, boolean useRightImage) {
		this.context = context;
		this.pictures.clear();
		this.useRightImage = useRightImage;
		// For example, a limit of 5 with 2 pictures gives a count of 3, with position 2 as the
		// tile. A limit of 2 with 2 pictures gives 2 and no tile. A null list gives just the tile.
		if (picturesList != null) {
			this.pictures.addAll(picturesList);
			if (picMaxCount > picturesList.size()) {
				this.pictures.add(new PictureBean()); // 空项 作为添加图片按钮
				hasFullPictures = false;
			} else {
				hasFullPictures = true;
			}
		} else {
			this.pictures.add(new PictureBean()); // 空项 作为添加图片按钮
			hasFullPictures = false;
		}

	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a PictureBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureItemHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			holder = new PictureItemHolder();
			convertView = inflater
					.inflate(R.layout.d6, null);

			holder.container = (LinearLayout) convertView.findViewById(R.id.a1h);

			holder.leftImage = (RoundedImageView) convertView
					.findViewById(R.id.a1i);
			holder.rightImage = (RoundedImageView) convertView
					.findViewById(R.id.a1j);

			// Visibility is set only when a row is inflated, since useRightImage is fixed once the
			// constructor has run.
			if (useRightImage) {
				holder.leftImage.setVisibility(View.GONE);
				holder.rightImage.setVisibility(View.VISIBLE);
			} else {
				holder.leftImage.setVisibility(View.VISIBLE);
				holder.rightImage.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (PictureItemHolder) convertView.getTag();
		}
		// The tile cancels any pending load into the recycled view and clears its image so a late
		// download can't cover the add drawable. Real pictures clear the tile background before
		// loading.
		if (showAddButton && !hasFullPictures && position == pictures.size() - 1) {
			if (useRightImage) {
				ImageLoader.getInstance(context).cancelDisplayTask(holder.rightImage);
				holder.rightImage.setImageDrawable(null);
				holder.rightImage.setBackgroundDrawable(ResUtil.getDrawable(R.drawable.e));
			} else {
				ImageLoader.getInstance(context).cancelDisplayTask(holder.leftImage);
				holder.leftImage.setImageDrawable(null);
				holder.leftImage.setBackgroundDrawable(ResUtil.getDrawable(R.drawable.d));						
			}
		} else {
			if (useRightImage) {
				holder.rightImage.setBackgroundDrawable(null);
				ImageLoader.getInstance(context).displayImage(pictures.get(position).PicUrl, holder.rightImage, DisplayOptionsFactory.getOptions(3006));
			} else {
				holder.leftImage.setBackgroundDrawable(null);
				ImageLoader.getInstance(context).displayImage(pictures.get(position).PicUrl, holder.leftImage, DisplayOptionsFactory.getOptions(3005));
			}
		}
		
		return convertView;
	}

	class PictureItemHolder {
		LinearLayout container;
		RoundedImageView leftImage;
		RoundedImageView rightImage;
	}

}
