/*
 * Binds a list of appeal records into list rows. Each row shows the content, a source label chosen
 * by From, the formatted time, and a grid of the appeal's pictures. Tapping a picture opens
 * ImageViewActivity at that picture's index. Views are inflated only when no recycled view is
 * passed in, and a ViewHolder kept in the view's tag carries the looked-up children between
 * bindings.
 */
package com.mz.mall.mine.mailorder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.ImageViewActivity;
import com.mz.platform.common.PictureBean;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.widget.AdapterGirdView;

import java.util.ArrayList;
import java.util.List;

public class MailOrderAppealAdapter extends BaseAdapter {
	private BaseActivity activity;
	private List<MailOrderAppealBean> appeals;

	public MailOrderAppealAdapter(Context context, List<MailOrderAppealBean> appeals) {
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		activity = (BaseActivity) context;
		this.appeals = appeals;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never reached with it.
		return (appeals != null) ? appeals.size() : 0;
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
		// findViewById runs only on inflation; recycled views get their children from the tag
		// instead.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.ec, null);
			holder = new ViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.a5p);
			holder.sourceView = (TextView) convertView.findViewById(R.id.a5q);
			holder.contentView = (TextView) convertView.findViewById(R.id.a5r);
			holder.pictureGrid = (AdapterGirdView) convertView.findViewById(R.id.a5s);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MailOrderAppealBean appeal = appeals.get(position);
		holder.contentView.setText("" + appeal.Content);
		// From equal to 1 shows R.string.mz; any other value shows R.string.n0.
		if (appeal.From == 1) {
			holder.sourceView.setText(""	+ ResUtil.getString(R.string.mz));
		} else {
			holder.sourceView.setText("" + ResUtil.getString(R.string.n0));
		}
		holder.timeView.setText(DateUtil.format(appeal.Time, "yyyy-MM-dd HH:mm"));
		if (appeal != null && appeal.Pictures != null) {
			holder.pictureGrid.setVisibility(View.VISIBLE);
			// A fresh non-editable grid adapter is built on each bind with limit 5. No add slot is
			// appended, so grid positions match indexes into appeal.Pictures, which
			// openImageViewer relies on.
			PictureGridAdapter gridAdapter = new PictureGridAdapter(activity, appeal.Pictures, 5, false);
			holder.pictureGrid.setAdapter(gridAdapter);
			// The listener captures this row's final appeal. Rebinding a recycled row replaces it,
			// so a tap opens the pictures of the row currently shown.
			holder.pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openImageViewer(appeal.Pictures, position);
				}
			});
		} else {
			// Hiding the grid keeps a recycled row from showing the previous appeal's pictures.
			holder.pictureGrid.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView timeView;
		public TextView sourceView;
		public TextView contentView;
		public AdapterGirdView pictureGrid;
	}
	
	/**
	 * Collects picture URLs in list order and passes them with the tapped index under
	 * "imagePathKey" and "imagePositionKey", the keys the viewer activity must read.
	 */
	private void openImageViewer(List<PictureBean> images, int currentPosition) {
		ArrayList<String> imagePathList = new ArrayList<String>();
		for (PictureBean pic : images) {
			imagePathList.add(pic.PicUrl);
		}
		Intent intent = new Intent(activity, ImageViewActivity.class);
		intent.putStringArrayListExtra("imagePathKey", imagePathList);
		intent.putExtra("imagePositionKey", currentPosition);
		activity.startActivity(intent);
	}
	
}
