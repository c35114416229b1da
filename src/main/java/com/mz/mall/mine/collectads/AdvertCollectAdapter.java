/*
 * Shows one page-loaded list of collected products or enterprises and supports a multi-select edit
 * mode. Pages arrive as JSON, are parsed with Gson into AdverCollectBean rows and appended through
 * the paging base class. Binding draws the picture, name, normalized collect time and expired
 * styling, and for enterprises an asynchronously loaded title logo. In edit mode, taps toggle each
 * row's isCheck and notify a selection listener; the checked rows can be gathered as Code/Type
 * pairs for a delete request and then removed locally. Outside edit mode, a tap on a live row
 * opens its detail screen.
 */
package com.mz.mall.mine.collectads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.PageBean;
import com.mz.platform.common.PrivilegeCache;
import com.mz.platform.common.consts.OrgTitleBean;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdvertCollectAdapter extends BasePagingAdapter {
	private ImageLoader imageLoader;
	/**
	 * Starts false. setEditMode redraws every visible row so the check icons appear or vanish.
	 */
	private boolean editMode;
	/**
	 * The same value is sent as the request's Type. 8 routes taps to product detail, and 10 routes
	 * them to the shop screen and shows title logos.
	 */
	private int sourceType;
	private DisplayOptions pictureOptions;
	private DisplayOptions logoOptions;
	private OnSelectionChangedListener selectListener;
	private OnRefreshListener refreshListener;

	public AdvertCollectAdapter(Context context,
			PullToRefreshSwipeListView list, String url,
			RequestParams requestParams, int sourceType) {
		super(context, list, url, requestParams);
		imageLoader = ImageLoader.getInstance(context);
		pictureOptions = DisplayOptionsFactory.getOptions(3006);
		logoOptions = DisplayOptionsFactory.getOptions(3025);
		editMode = false;
		this.sourceType = sourceType;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	/**
	 * Returns true as soon as one row is checked, stopping at the first. With nothing checked or
	 * no rows it returns false.
	 */
	public boolean requestData() {
		boolean isCheck = false;
		for (int i = 0; i < getCount(); i++) {
			if (((AdverCollectBean) items.get(i)).isCheck) {
				isCheck = true;
				break;
			}
		}
		return isCheck;
	}

	/**
	 * Copies only Code and Type, which is all the delete request sends.
	 */
	public List<Items> getCheckedItems() {
		List<Items> checkedItems = new ArrayList<Items>();
		for (int i = 0; i < getCount(); i++) {
			if (((AdverCollectBean) items.get(i)).isCheck) {
				Items item = new Items();
				item.Code = ((AdverCollectBean) items.get(i)).Code;
				item.Type = ((AdverCollectBean) items.get(i)).Type;
				checkedItems.add(item);
			}
		}
		return checkedItems;
	}

	/**
	 * A row matches only on both Code and Type, so rows that share a Code but differ in Type stay.
	 */
	public void removeCheckedItems() {
		List<Items> checkedItems = getCheckedItems();
		for (int i = 0; i < items.size(); i++) {
			for (int j = 0; j < checkedItems.size(); j++) {
				if (((AdverCollectBean) items.get(i)).Code == checkedItems
						.get(j).Code
						&& ((AdverCollectBean) items.get(i)).Type == checkedItems
								.get(j).Type) {
					items.remove(i);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Resets the selection without redrawing the list.
	 */
	public void clearChecks() {
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				((AdverCollectBean) items.get(i)).isCheck = false;
			}
		}
	}

	@Override
	protected void onItemClick2(int position, Object o) {
		AdverCollectBean item = (AdverCollectBean) o;
		handleItemClick(position, item);
	}

	protected void handleItemClick(int position, AdverCollectBean item) {
		if (isEditMode()) {
			item.isCheck = !item.isCheck;
			// The listener lets the fragment enable or disable its delete button.
			if (selectListener != null) {
				selectListener.onSelectionChanged();
			}
			notifyDataSetChanged();
		} else if (!item.IsExpired) {
			Intent intent = null;
			if (sourceType == 8) {
				intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("product_code", item.Code);
			} else if (sourceType == 10) {
				intent = new Intent(context, BusinessMerchantShopActivity.class);
				intent.putExtra("org_code", item.Code);
				intent.putExtra("is_org_detail", true);
			}
			// Any other sourceType leaves intent null, so the tap opens nothing.
			if (intent != null) {
				intent.putExtra("where_from", 2);
				((BaseActivity) context).startActivity(intent);
			}
		}
	}

	@Override
	protected void bindItemView(Object holder, Object data, int position) {
		AdvertViewHolder viewHolder = (AdvertViewHolder) holder;
		AdverCollectBean item = (AdverCollectBean) data;
		bindViewHolder(viewHolder, item, position);
	}

	protected void bindViewHolder(final AdvertViewHolder holder,
			final AdverCollectBean item, int position) {
		// The check icon shows only in edit mode. The picture, name and time are rebound in both
		// modes.
		if (isEditMode()) {
			holder.checkIcon.setVisibility(View.VISIBLE);
			if (item.isCheck) {
				holder.checkIcon.setImageResource(R.drawable.e6);
			} else {
				holder.checkIcon.setImageResource(R.drawable.e7);
			}
		} else {
			holder.checkIcon.setVisibility(View.GONE);
		}
		{
			imageLoader.displayImage(item.PicUrl, holder.picture,
					pictureOptions);
			// Type 13 rows show the badge. INVISIBLE rather than GONE keeps the badge's space for
			// other types.
			if (item.Type == 13) {
				holder.typeBadge.setVisibility(View.VISIBLE);
			} else {
				holder.typeBadge.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(item.Name)) {
				holder.nameView.setText(item.Name);
			} else {
				holder.nameView.setText("");
			}

			// normalize the server time to "yyyy-MM-dd  HH:mm:ss"
			String dateTime;
			String timeStr = item.CollectTime;
			// A T separator becomes two spaces and slashes become dashes, so the string fits the
			// two-space pattern below. Parsing and reformatting then pads fields, e.g. a
			// single-digit hour becomes two digits.
			if (timeStr.contains("T")) {
				timeStr = timeStr.replace("T", "  ");
			}
			if (timeStr.contains("/")) {
				timeStr = timeStr.replaceAll("/", "-");
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss",
					Locale.ENGLISH);
			try {
				dateTime = f.format(f.parse(timeStr));
			} catch (ParseException e) {
				// An unparseable time clears the view instead of showing raw text.
				dateTime = "";
			}
			if (!TextUtils.isEmpty(dateTime)) {
				// The formatted time is inserted into a string resource and rendered as HTML.
				holder.timeView.setText(Html.fromHtml(String.format(
						context.getString(R.string.og), dateTime)));
			} else {
				holder.timeView.setText("");
			}

			// Expired rows draw name and time in one shared colour, while live rows use separate
			// colours for each.
			if (item.IsExpired) {
				holder.nameView
						.setTextColor(context.getResources().getColor(R.color.ad));
				holder.timeView
						.setTextColor(context.getResources().getColor(R.color.ad));
				holder.expiredIcon.setVisibility(View.VISIBLE);
			} else {
				holder.nameView
						.setTextColor(context.getResources().getColor(R.color.n));
				holder.timeView
						.setTextColor(context.getResources().getColor(R.color.p));
				holder.expiredIcon.setVisibility(View.GONE);
			}

			// Records which bean this holder shows now, so the async logo callbacks below can tell
			// whether the row was recycled for another bean in the meantime.
			holder.titleItem = item;
			if (sourceType == 10) {
				holder.orgLogo.setVisibility(View.VISIBLE);
				// With OrgTitle 0 the logo is hidden and nothing is loaded.
				if (item.OrgTitle == 0) {
					holder.orgLogo.setVisibility(View.GONE);
				} else {
					holder.orgLogo.setVisibility(View.VISIBLE);
					PrivilegeCache.getInstance().loadOrgTitles(context,
							item.OrgTitle, new PrivilegeCache.OrgTitleCallback() {

								@Override
								public void onOrgTitles(
										List<OrgTitleBean> orgTitleBeans) {
								}

								@Override
								public void onOrgTitle(OrgTitleBean orgTitle) {
									// Drops a result that arrives after the holder was rebound to
									// another bean; without this check it would paint the wrong
									// logo.
									if (holder.titleItem != item) {
										return;
									}
									String url = null;
									if (orgTitle != null) {
										url = orgTitle.Logo;
									}
									// A missing title passes a null URL, so the logo view is still
									// handed to the loader with the logo options.
									imageLoader.displayImage(url, holder.orgLogo,
											logoOptions);
								}

								@Override
								public void onFailure(int statusCode,
										String content) {
									if (holder.titleItem != item) {
										return;
									}
									// A failed lookup is handled the same way as a missing title.
									imageLoader.displayImage(null, holder.orgLogo,
											logoOptions);
								}
							});
				}
			} else {
				holder.orgLogo.setVisibility(View.GONE);
			}
		}
	}

	@Override
	@SuppressLint("InflateParams")
	protected View createItemView(int position) {
		return LayoutInflater.from(context).inflate(R.layout.dc, null);
	}

	@Override
	protected AdvertViewHolder createHolder(View convertView) {
		AdvertViewHolder holder = new AdvertViewHolder();
		holder.picture = (ImageView) convertView.findViewById(R.id.a1v);
		holder.nameView = (TextView) convertView.findViewById(R.id.a1x);
		holder.orgLogo = (ImageView) convertView.findViewById(R.id.a1y);
		holder.timeView = (TextView) convertView.findViewById(R.id.a1z);
		holder.checkIcon = (ImageView) convertView.findViewById(R.id.a1u);
		holder.expiredIcon = (ImageView) convertView.findViewById(R.id.a20);
		holder.typeBadge = (ImageView) convertView.findViewById(R.id.a1w);
		return holder;
	}

	/**
	 * A null parse result or any exception adds a null page instead of PageData. A good page also
	 * resets the host's edit button, so context must be an AdvertCollectActivity.
	 */
	@Override
	protected void onDataParsed(String json) {
		try {
			Type type = new TypeToken<PageBean<AdverCollectBean>>() {
			}.getType();
			PageBean<AdverCollectBean> list = new Gson().fromJson(json, type);
			if (list != null) {
				addPage(list.PageData);
				((AdvertCollectActivity) context).setEditFalse();
			} else {
				addPage((List<?>) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			addPage((List<?>) null);
		}
	}

	class AdvertViewHolder {
		public ImageView picture;
		public TextView nameView;
		public ImageView orgLogo;
		public TextView timeView;
		public ImageView checkIcon;
		public ImageView expiredIcon;
		public ImageView typeBadge;
		/**
		 * Holds the bean last bound to this holder, compared by identity in the logo callbacks.
		 */
		public AdverCollectBean titleItem;
	}

	@Override
	protected void onEmptyData() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void setSelectListener(OnSelectionChangedListener listener) {
		selectListener = listener;
	}

	public interface OnSelectionChangedListener {
		public void onSelectionChanged();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
