/*
 * Shows a grid of category labels. One position is drawn with the selected background and text
 * color, and every other position uses the normal ones. getView styles each cell it binds by
 * comparing that cell's position with mSelectedPosition. updateSelection restyles only the cells
 * already on screen when one is tapped, and it stores the new position so that cells bound later
 * match. Both methods rely on every cell view carrying a CategoryViewHolder as its tag, which
 * getView sets up.
 */
package com.mz.mall.main.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.ResUtil;

import java.util.List;

/**
 * Grid of category labels with one highlighted position. That position is set at construction and by updateSelection.
 * Later taps restyle the visible cells through updateSelection.
 */
public final class CategoryGridAdapter extends BaseAdapter{
	
	/**
	 * Holds the holder of the cell that getView most recently built or bound. It is reassigned on
	 * every call, so it only stands for that last cell.
	 */
	private CategoryViewHolder mCurrentHolder;
	private List<String> mItems;
	private Context mContext;
	
	private int mSelectedBgRes = R.drawable.a3;
	private int mNormalBgRes = R.drawable.a2;
	private int mSelectedTextColor = R.color.q;
	private int mNormalTextColor = R.color.n;
	/**
	 * Index into mItems that is drawn as selected. It starts as the constructor's position and
	 * changes only in updateSelection.
	 */
	private int mSelectedPosition;
	
	public CategoryGridAdapter(List<String> items, Context context, int position) {
		this.mItems = items;
		this.mContext = context;
		mSelectedPosition = position;
	}
	
	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sets one cell's background drawable and text color from the given resource ids, and is used
	 * only by updateSelection.
	 */
	private void applyStyle(TextView v, int bgRes, int colorRes) {
		v.setBackgroundResource(bgRes);
		v.setTextColor(ResUtil.getColorStateList(colorRes));
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// A new cell gets a fresh holder stored as the view's tag, so a recycled convertView
			// hands back that same holder later.
			View v = LayoutInflater.from(mContext).inflate(R.layout.bu, null);
			TextView label = (TextView) v.findViewById(R.id.x5);
			mCurrentHolder = new CategoryViewHolder();
			mCurrentHolder.label = label;
			v.setTag(mCurrentHolder);
			convertView = v;
			label.setTag(mCurrentHolder.label);
		} else {
			mCurrentHolder = (CategoryViewHolder) convertView.getTag();
		}
		
		// Highlights the selected position, which updateSelection keeps current.
		if(position == mSelectedPosition) {
			mCurrentHolder.label.setBackgroundResource(mSelectedBgRes);
			mCurrentHolder.label.setTextColor(ResUtil.getColor(mSelectedTextColor));
		} else {
			mCurrentHolder.label.setBackgroundResource(mNormalBgRes);
			mCurrentHolder.label.setTextColor(ResUtil.getColor(mNormalTextColor));
		}
		mCurrentHolder.label.setText(mItems.get(position));
		return convertView;
	}
	
	public void updateSelection(AdapterView<?> parent, View view) {
		// 只遍历当前可见的子视图
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			CategoryViewHolder holder = (CategoryViewHolder) child.getTag();
			applyStyle(holder.label, mNormalBgRes, mNormalTextColor);
		}
		
		// The position is taken from the tapped view after every visible cell has been reset. The
		// tapped cell is then the only visible one styled as selected, and cells scrolled in later
		// get the same result from getView.
		mSelectedPosition = parent.getPositionForView(view);
		CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
		applyStyle(holder.label, mSelectedBgRes, mSelectedTextColor);
	}

	public class CategoryViewHolder {

		TextView label;

	}
}
