/*
 * Lists industry entries for a single-choice picker, keeping a default entry with Code 0 and
 * ParentCode -1 at the top when no entry matches it. setIndustries keeps the caller's list itself,
 * not a copy, adds the default to it if needed and refreshes. selectItem moves the isCheck flag to
 * one entry so its row shows the check image and the other text colour.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.IndustryBean;
import com.mz.platform.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class IndustryAdapter extends BaseAdapter {

	private Context context;
	private List<IndustryBean> industries;
	private IndustryBean defaultBean;

	public IndustryAdapter(Context context) {
		this.context = context;
		defaultBean = createDefaultBean();
	}

	public void setIndustries(List<IndustryBean> industries) {
		this.industries = industries;
		ensureDefaultBean();
		notifyDataSetChanged();
	}

	private IndustryBean createDefaultBean() {
		IndustryBean bean = new IndustryBean();
		bean.Name = ResUtil.getString(R.string.yi);
		bean.Code = 0;
		bean.ParentCode = -1;
		return bean;
	}

	/**
	 * A missing list becomes an empty one that then holds only the default. Matching is by Name
	 * and Code against a freshly built default, so calling this again on the same list adds no
	 * second copy; when none matches, the instance built in the constructor is the one inserted at
	 * index 0.
	 */
	private void ensureDefaultBean() {
		if (industries == null) {
			industries = new ArrayList<IndustryBean>();
		}
		IndustryBean defaultBean = createDefaultBean();
		boolean exists = false;
		for (IndustryBean bean : industries) {
			if (defaultBean.Name != null
					&& defaultBean.Name.equals(bean.Name)
					&& defaultBean.Code == bean.Code) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			industries.add(0, this.defaultBean);
		}
	}

	@Override
	public int getCount() {
		return industries == null ? 0 : industries.size();
	}

	@Override
	public Object getItem(int position) {
		return industries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndustryViewHolder holder;
		// Rows are inflated only when no recycled view is given; the holder is stored as the tag
		// so a recycled row skips the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.e_, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (IndustryViewHolder)convertView.getTag();
		}
		bindView(holder, industries.get(position));
		return convertView;
	}

	private void bindView(IndustryViewHolder holder, IndustryBean bean) {
		holder.nameView.setText(bean.Name);
		holder.checkView.setVisibility(bean.isCheck ? View.VISIBLE : View.GONE);
		holder.nameView.setTextColor(bean.isCheck ? ResUtil.getColor(R.color.c) : ResUtil.getColor(R.color.n));
	}

	private IndustryViewHolder createViewHolder(View view) {
		IndustryViewHolder holder = new IndustryViewHolder();
		holder.nameView = (TextView)view.findViewById(R.id.a5k);
		holder.checkView = (ImageView)view.findViewById(R.id.a5l);
		return holder;
	}

	public IndustryBean selectItem(View view, int position) {
		IndustryBean bean = null;
		// With no list or an out-of-range position every flag stays as it is and null is returned;
		// otherwise all flags are cleared first, so at most one entry is checked.
		if (industries != null && position < industries.size() && position >= 0) {
			for (IndustryBean ib : industries) {
				ib.isCheck = false;
			}
			bean = industries.get(position);
			bean.isCheck = true;
			notifyDataSetChanged();
		}
		return bean;
	}

	private class IndustryViewHolder {
		TextView nameView;
		ImageView checkView;
	}
}
