/*
 * Plain list adapter over a fixed list of welfare records. It inflates one row per record and
 * caches the row's three text views in a WelfareViewHolder, stored as the view's tag, so reused
 * rows skip the lookups.
 */
package com.mz.mall.mine.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.ResUtil;

import java.util.List;

/**
 * 员工福利Adapter
 */
public class CompanyWelfareAdapter extends BaseAdapter
{
	private Context context;
	
	private List<CompanyWelfaresBean> welfares;
	
	public CompanyWelfareAdapter(Context context, List<CompanyWelfaresBean> beanList)
	{
		this.context = context;
		this.welfares = beanList;
	}
	
	@Override
	public int getCount()
	{
		return welfares.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than the bean; the bean is read from the list in
		// getView.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		WelfareViewHolder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.df, null);
			holder = new WelfareViewHolder();
			holder.gainText = (TextView) convertView.findViewById(R.id.a2a);
			holder.timeText = (TextView)convertView.findViewById(R.id.a2b);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.a2c);
			convertView.setTag(holder);
		}
		else
		{
			holder = (WelfareViewHolder) convertView.getTag();
		}
		CompanyWelfaresBean entity = welfares.get(position);
		// Gain is appended to a prefix string from resources. Description is prefixed with an
		// empty string, so a null description is shown as the text null.
		holder.gainText.setText(ResUtil.getString(R.string.bq) + entity.Gain);
		holder.timeText.setText(DateUtil.format(entity.Time, "yyyy-MM-dd HH:mm"));
		holder.descriptionText.setText("" + entity.Description);
		return convertView;
	}
	
	class WelfareViewHolder
	{
		public TextView gainText;
		public TextView timeText;
		public TextView descriptionText;
	}
}
