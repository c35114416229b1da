/*
 * Shows a drop-down list of labels under an anchor view, each label with an optional icon on its
 * left. Although it extends PopupWindow, it shows everything in a separate inner PopupWindow. So
 * the overridden showAsDropDown and dismiss forward to that inner popup, and other PopupWindow
 * methods on this object don't change what is shown. Labels and icons are parallel lists read by
 * position when rows are built, so fill them before showing. Picking a row calls the caller's
 * listener and then closes the popup.
 */
package com.mz.platform.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.ResUtil;

import java.util.ArrayList;

/**
 * 通用下拉多项选择菜单
 *
 */
public class IconListPopup extends PopupWindow {

	private ListView listView;
	private View contentView;
	private PopupWindow contentPopup;

	private Context context;

	private AdapterView.OnItemClickListener itemClickListener;

	private ArrayList<String> labels;
	private ArrayList<Integer> icons;

	public IconListPopup(Context context) {
		super(context);
		initViews(context, 0);
	}

	private void initViews(Context context, int offset) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.bv, null);
		labels = new ArrayList<String>();
		icons = new ArrayList<Integer>();

		listView = (ListView) contentView.findViewById(R.id.x7);
		// The public constructor always passes 0, so the bw row layout is the one used.
		if (offset == 0) {
			listView.setAdapter(new LabelAdapter());
		} else {
			listView.setAdapter(new LabelAdapter(offset));
		}
		contentPopup = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The inner popup needs a background to respond to outside touches and the back key.
		contentPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 设置向上指向的箭头图
	 */
	public void setArrowResource(int resId) {
		View arrowView = contentView.findViewById(R.id.x6);
		arrowView.setBackgroundResource(resId);
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The listener given to setOnItemClickListener must not be null, since a click
				// calls it without checking.
				IconListPopup.this.itemClickListener.onItemClick(parent, view,
						position, id);
				IconListPopup.this.dismiss();
			}
		});
	}

	public void addLabels(String[] values) {
		for (String s : values) {
			labels.add(s);
		}
	}

	public void addIcons(Integer[] values) {
		for (Integer i : values) {
			icons.add(i);
		}
	}

	/**
	 * @see android.widget.PopupWindow#showAsDropDown(android.view.View)
	 */
	@Override
	public void showAsDropDown(View anchor) {
		// Zero specs are UNSPECIFIED, which gives the list its natural width before it is placed.
		contentView.measure(0, 0);
		int width = listView.getMeasuredWidth();

		Drawable drawable = ResUtil.getDrawable(R.drawable.k2);
		int arrowWidth = 0;
		if (drawable != null) {
			arrowWidth = drawable.getIntrinsicWidth() / 2;
		}
		int margin = ResUtil.getDimen(R.dimen.ae);

		// Only the anchor width is halved. Example: a 300 list, a 40-wide arrow image (half is
		// 20), a margin of 16 and a 100 anchor give 20 - 16 - 300 + 50 = -246. The list's right
		// edge then lands 4 px right of the anchor's center.
		contentPopup.showAsDropDown(anchor,
				arrowWidth - margin + width * (-1) + anchor.getMeasuredWidth()
						/ 2, 0);
		contentPopup.setOutsideTouchable(true);
		contentPopup.setFocusable(true);
		// Touch and focus flags set after showing only take effect on the visible popup through
		// update().
		contentPopup.update();
	}

	/**
	 * @see android.widget.PopupWindow#showAsDropDown(android.view.View, int, int)
	 */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		contentPopup.showAsDropDown(anchor, xoff, yoff);
		contentPopup.setOutsideTouchable(true);
		contentPopup.setFocusable(true);
		contentPopup.update();
	}

	@Override
	public void dismiss() {
		contentPopup.dismiss();
	}

	private static class LabelHolder {
		TextView label;
	}

	/**
	 * 用于生成列表的类
	 *
	 */
	private final class LabelAdapter extends BaseAdapter {

		private LabelHolder holder = null;

		/** 实例化的是哪种类型的 */
		private int offset = 0;

		public LabelAdapter() {
		}

		public LabelAdapter(int offset) {
			this.offset = 1;
		}

		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int position) {
			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			View container = null;
			if (converView == null) {
				if (offset == 0) {
					container = LayoutInflater.from(context).inflate(
							R.layout.bw, null);
				} else {
					container = LayoutInflater.from(context).inflate(
							R.layout.bx, null);
				}
				// The root of the row layout is the TextView itself.
				TextView item = (TextView) container;
				item.setText(labels.get(position));
				holder = new LabelHolder();
				holder.label = item;
				container.setTag(holder);
			} else {
				container = converView;
				holder = (LabelHolder) container.getTag();
			}

			try {
				holder.label.setText(labels.get(position));
				// If the icon is missing at this position, or its lookup fails, the exception is
				// swallowed after the text has been set, so the row still shows.
				Drawable drawable = ResUtil.getDrawable(icons.get(position));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				holder.label.setCompoundDrawables(drawable, null, null, null);
			} catch (Exception e) {
			}
			return container;
		}
	}

}
