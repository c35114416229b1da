/*
 * Paging adapter for the waiter list. BasePagingAdapter fetches pages from the given URL; this
 * subclass parses each page into WaiterBean rows, builds and fills row views through a ViewHolder,
 * opens the organisation's business screen on tap, and tells an optional listener when the list is
 * empty.
 */
package com.mz.mall.main.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.enterprise.productmgr.BusinessmanActivity;
import com.mz.platform.base.PageBean;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.RoundedImageView;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.lang.reflect.Type;
import java.util.List;

public class WaiterListAdapter extends BasePagingAdapter {

	/**
	 * Optional. onEmptyData checks it for null, so an adapter without a listener still runs the
	 * base empty handling.
	 */
	private EmptyListener emptyListener;

	public WaiterListAdapter(Context context,
			PullToRefreshSwipeListView listView, String url, RequestParams params) {
		super(context, listView, url, params);
	}

	public void setEmptyListener(EmptyListener emptyListener) {
		this.emptyListener = emptyListener;
	}

	@Override
	protected Object createHolder(View view) {
		return buildViewHolder(view);
	}

	protected ViewHolder buildViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.logo = (RoundedImageView) view.findViewById(R.id.abx);
		holder.addrView = (TextView) view.findViewById(R.id.abz);
		holder.orgView = (TextView) view.findViewById(R.id.ac0);
		holder.itemLayout = (RelativeLayout) view.findViewById(R.id.abw);
		return holder;
	}

	@Override
	protected void onDataParsed(String data) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<PageBean<WaiterBean>>() {
			}.getType();
			PageBean<WaiterBean> pageBean = gson.fromJson(data, type);
			if (pageBean != null) {
				addPage(pageBean.PageData);
			} else {
				addPage((List<?>) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			addPage((List<?>) null);
		}
	}

	@Override
	protected void onItemClick2(int position, Object object) {
		openOrgDetail(position, (WaiterBean) object);
	}

	@Override
	protected void onEmptyData() {
		// The listener runs before the base empty handling.
		if (emptyListener != null) {
			emptyListener.onEmpty();
		}
		super.onEmptyData();
	}

	protected void openOrgDetail(int position, WaiterBean item) {
		if (item != null) {
			// where_from 2 and the row's OrgCode tell BusinessmanActivity which organisation to
			// open. A null item skips this but still reaches the base click handler.
			Intent intent = new Intent(context, BusinessmanActivity.class);
			intent.putExtra("where_from", 2);
			intent.putExtra("org_code", item.OrgCode);
			context.startActivity(intent);
		}
		super.onItemClick2(position, item);
	}

	@Override
	protected View createItemView(int position) {
		// Inflated without a parent; createHolder then finds the logo, address, organisation and
		// item views by id.
		return LayoutInflater.from(context).inflate(R.layout.g1, null);
	}

	@Override
	protected void bindItemView(Object object, Object bean, int position) {
		fillItemView((ViewHolder) object, (WaiterBean) bean, position);
	}

	protected void fillItemView(ViewHolder itemViewHolder, WaiterBean item,
			int position) {
		ImageLoader.getInstance(context).displayImage(
				item.PicUrl, itemViewHolder.logo,
				DisplayOptionsFactory.getOptions(3008));
		// Each branch sets the text, so a reused row never keeps the previous item's address or
		// organisation name.
		if (TextUtils.isEmpty(item.AddrName)) {
			itemViewHolder.addrView.setText("");
		} else {
			itemViewHolder.addrView.setText(item.AddrName);
		}
		
		if (TextUtils.isEmpty(item.OrgName)) {
			itemViewHolder.orgView.setText("");
		} else {
			itemViewHolder.orgView.setText(item.OrgName);
		}
	}

	/**
	 * Caches one row's views.
	 */
	public class ViewHolder {
		public RoundedImageView logo;
		public TextView addrView;
		public TextView orgView;
		public RelativeLayout itemLayout;
	}

	public interface EmptyListener {
		public void onEmpty();
	}
}
