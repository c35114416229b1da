/*
 * Shows one paged list of trading currency records, where tradingType (1 to 6) decides which row
 * views are hidden, which time field is shown and which summary reaches the host activity. The
 * base adapter loads pages from the given url and params. onDataParsed parses each JSON response
 * into a PageBean and hands PageData to addPage. On page index 0 it also reads Total and
 * TotalFrozen from ExtraData for the top bar. Rows are set up once in initHolder, filled in
 * fillItem, and grouped under date headers from getHeaderView and getHeaderId.
 */
package com.mz.mall.mine.trading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.platform.base.PageBean;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.RoundedImageView;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class MyTradingCurrencyLookAdapter extends BasePagingAdapter {
	
	/**
	 * 当前列表类型(1~6)，决定条目的显示方式与顶部汇总
	 */
	private int tradingType;
	
	/**
	 * initHolder, fillItem, getItemDate and applyExtraTotals all switch on tradingType, so it is
	 * fixed here and never reassigned.
	 */
	public MyTradingCurrencyLookAdapter(Context context, PullToRefreshSwipeListView listView, String url,
			RequestParams params, int tradingType) {
		super(context, listView, url, params);
		this.tradingType = tradingType;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createItemView(int viewType) {
		return LayoutInflater.from(context).inflate(R.layout.az, null);
	}

	@Override
	protected Object createHolder(View convertView) {
		return initHolder(convertView);
	}

	/**
	 * Visibility and the type label are set only here, once per inflated view, and fillItem never
	 * resets them, so every row of one adapter shows the same set of views. Type 4 and any
	 * unlisted value fall to default and keep the layout as inflated.
	 */
	protected ItemViewHolder initHolder(View view) {
		ItemViewHolder holder = new ItemViewHolder();
		holder.rootLayout = (RelativeLayout)view.findViewById(R.id.of);
		holder.typeText = (TextView)view.findViewById(R.id.og);
		holder.orderCodeText = (TextView)view.findViewById(R.id.oh);
		holder.recordTimeText = (TextView)view.findViewById(R.id.oi);
		holder.imageView = (RoundedImageView)view.findViewById(R.id.oj);
		holder.infoLayout = (LinearLayout)view.findViewById(R.id.om);
		holder.rightLayout = (RelativeLayout)view.findViewById(R.id.oq);
		holder.titleText = (TextView)view.findViewById(R.id.on);
		holder.nameText = (TextView)view.findViewById(R.id.oo);
		holder.timeText = (TextView)view.findViewById(R.id.op);
		holder.productText = (TextView)view.findViewById(R.id.or);
		holder.telText = (TextView)view.findViewById(R.id.os);
		holder.amountText = (TextView)view.findViewById(R.id.ol);
		
		switch (tradingType) {
		case 1:
			holder.imageView.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.GONE);
			break;
			
		case 2:
			holder.imageView.setVisibility(View.GONE);
			break;

		case 3:
			// Type 3 uses the right-hand layout for product, order code, record time and phone,
			// and hides the info block that the other types fill.
			holder.rootLayout.setVisibility(View.VISIBLE);
			holder.infoLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.typeText.setText(ResUtil.getString(R.string.p7));
			break;
			
		case 5:
			holder.imageView.setVisibility(View.GONE);
			break;

		case 6:
			holder.imageView.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.GONE);
			break;

		default:
				break;
		}
		return holder;
	}

	@Override
	protected void bindItemView(Object holder, Object itemData, int position) {
		// Each item from the base adapter must be a MyTradingCurrencyLookBean, the element type
		// onDataParsed passes to addPage.
		fillItem((ItemViewHolder)holder, (MyTradingCurrencyLookBean)itemData, position);
	}
		
	/**
	 * Text fields that are null or empty are skipped, leaving whatever text the view already
	 * holds. Fields common to all types are filled first, then the type switch overrides some of
	 * them.
	 */
	protected void fillItem(ItemViewHolder holder, MyTradingCurrencyLookBean data, int position) {
		if (null == data)
			return;

		if(!TextUtils.isEmpty(data.PicUrl)) {
			ImageLoader.getInstance(context).displayImage(data.PicUrl, holder.imageView, DisplayOptionsFactory.getOptions(3008));
		}
		if(!TextUtils.isEmpty(data.Title)) {
			holder.titleText.setText(data.Title);
		}
		
		if(!TextUtils.isEmpty(data.Name)) {
			holder.nameText.setText(data.Name);
		}
		
		// Rounded to 2 decimals, then regrouped with a fixed two-decimal number format using
		// "." as the decimal separator. For example, 1200 becomes "1,200.00".
		NumberFormat amountFormat = NumberFormat.getNumberInstance(Locale.US);
		amountFormat.setMinimumFractionDigits(2);
		amountFormat.setMaximumFractionDigits(2);
		String amountStr = amountFormat.format(Double.parseDouble(MoneyUtil.formatDecimalWithRounding(data.BarterCode, 2, false)));
		if(!amountStr.contains(".")) {
			amountStr += ".00";
		}
		// Only amounts above zero get the R.string.pc prefix; zero and negative values show the
		// formatted number alone, a negative one keeping its minus sign.
		if (data.BarterCode > 0) {
			holder.amountText.setText(ResUtil.getString(R.string.pc) + amountStr);
		} else {
			holder.amountText.setText(amountStr);
		}
		
		// The time field chosen for each type matches the one getItemDate uses, so a row's time
		// agrees with the date header above it.
		switch (tradingType) {
			case 1:
				if(!TextUtils.isEmpty(data.Time)) {
					holder.timeText.setText(formatTime(data.Time));
				}
				if (!TextUtils.isEmpty(data.Name)) {
					// Type 1 shows Name in the title slot and replaces the amount set above with
					// Gain, so the pc prefix never appears for this type.
					holder.titleText.setText(data.Name);
				}
				holder.amountText.setText(MoneyUtil.formatDecimal(data.Gain, 2));
				break;
			case 2:
				if(!TextUtils.isEmpty(data.RecordTime)) {
					holder.timeText.setText(formatTime(data.RecordTime));
				}
				break;
				
			case 3:
				if (!TextUtils.isEmpty(data.Name)) {
					holder.productText.setText(data.Name);
				}
				if (!TextUtils.isEmpty(data.OrderCode)) {
					holder.orderCodeText.setText(data.OrderCode);
				}
				
				if (!TextUtils.isEmpty(data.RecordTime)) {
					holder.recordTimeText.setText(formatTime(data.RecordTime));
				}
				if (!TextUtils.isEmpty(data.Tel)) {
					holder.telText.setText(data.Tel);
				}
				break;
			case 4:
				if(!TextUtils.isEmpty(data.TransTime)) {
					holder.timeText.setText(formatTime(data.TransTime));
				}
				break;
				
			case 5:
				if (!TextUtils.isEmpty(data.RecordTime)) {
					holder.timeText.setText(formatTime(data.RecordTime));
				}
				break;
				
			case 6:
				if (!TextUtils.isEmpty(data.RecordTime)) {
					holder.timeText.setText(formatTime(data.RecordTime));
				}
				if (!TextUtils.isEmpty(data.Name)) {
					holder.titleText.setText(data.Name);
				}
				break;

			default:
					break;
		}
	}
	
	/**
	 * 去掉毫秒部分后取时间的后8位(HH:mm:ss)，失败时返回原串
	 */
	private String formatTime(String format) {
		// On an exception the trace is printed and the current value of format is returned, which
		// already lacks the fraction if the split ran; a null input yields null.
		String time = "";
		try {
			// The dot is escaped because split takes a regex; array[0] is the text before the
			// first dot, or the whole string when there is none.
			String[] array = format.split("\\.");
			if (array != null) {
				format = array[0];
			}
			String item = DateUtil.format(format, "yyyy-MM-dd HH:mm:ss");
			time = item.substring(format.length()-8, format.length());
		} catch (Exception e) {
			time = format;
			e.printStackTrace();
		}
		return time;
	}

	public class ItemViewHolder {
		RelativeLayout rootLayout, rightLayout;
		RoundedImageView imageView;
		LinearLayout infoLayout;
		TextView typeText, orderCodeText, recordTimeText, titleText, productText, amountText, nameText, timeText, telText;
	}
	
	class DateHeaderHolder {
		TextView dateText;
		LinearLayout headerLayout;
	}

	/**
	 * Returns the item's type-specific time field as a yyyy-MM-dd string via DateUtil, or null
	 * when the position has no item; an unlisted tradingType formats an empty string.
	 */
	private String getItemDate(int position) {
		String date = null;
		MyTradingCurrencyLookBean data = (MyTradingCurrencyLookBean) getItem(position);
		if (data != null) {
			String itemDate = null;
			
			switch (tradingType) {
			case 1:
				itemDate = data.Time;
				break;
			case 2:
				itemDate = data.RecordTime;
				break;
			case 3:
				itemDate = data.RecordTime;
				break;
			case 4:
				itemDate = data.TransTime;
				break;
			case 5:
				itemDate = data.RecordTime;
				break;
			case 6:
				itemDate = data.RecordTime;
				break;
			default:
				itemDate = "";
				break;
			}
			date = DateUtil.format(itemDate, "yyyy-MM-dd");
		}
		return date;
	}

	@Override
	public View getHeaderView(int position, View convertview, ViewGroup parent) {
		View v = null;
		DateHeaderHolder holder = null;
		// A recycled view is reused only when it carries a holder tag; otherwise a new header is
		// inflated, given its background once and tagged.
		if (convertview != null) {
			holder = (DateHeaderHolder) convertview.getTag();
		}

		if (convertview == null || holder == null) {
			holder = new DateHeaderHolder();
			v = LayoutInflater.from(context).inflate(R.layout.fe, parent, false);
			holder.dateText = (TextView) v.findViewById(R.id.a8n);
			holder.headerLayout = (LinearLayout) v.findViewById(R.id.a8m);
			holder.headerLayout.setBackgroundResource(R.color.b9);
			v.setTag(holder);

		} else {
			v = convertview;
			holder = (DateHeaderHolder) convertview.getTag();
		}
		holder.dateText.setText(getItemDate(position));
		return v;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows whose day strings are equal get equal ids, which is how consecutive records of one
		// day share a single header.
		return getItemDate(position).hashCode();
	}

	@Override
	protected void onEmptyData() {
		// For type 3 the filter is hidden when nothing loads; onDataParsed shows it again once a
		// response parses.
		if (3 == tradingType) {
			setFilterVisibility(View.GONE);
		}
	}

	private void setFilterVisibility(int visibility) {
		if (context instanceof MyTradingCurrencyLookBaseActivity) {
			((MyTradingCurrencyLookBaseActivity)context).setFilterVisible(visibility);
		}
	}
	
	@Override
	protected void onDataParsed(String response) {
		try {
			PageBean<MyTradingCurrencyLookBean> pageBean = new Gson().fromJson(response, new TypeToken<PageBean<MyTradingCurrencyLookBean>>(){}.getType());
			if(null != pageBean){
				if (3 == tradingType) {
					setFilterVisibility(View.VISIBLE);
				} 
				addPage(pageBean.PageData);
				
				// Totals are read only with page index 0, so loading later pages never rewrites
				// the top bar.
				if (pageBean.PageIndex == 0 && pageBean.ExtraData != null) {
					applyExtraTotals(pageBean);
				}
			} else {
				// A null bean, like a parse exception below, still reaches addPage, with null.
				addPage(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			addPage(null);
		}
	}

	/**
	 * Values that fail to parse stay 0: if Total reads 12.5 but TotalFrozen is absent, getDouble
	 * throws, so total stays 12.5 and totalFrozen stays 0.
	 */
	private void applyExtraTotals(PageBean<MyTradingCurrencyLookBean> pageBean) {
		double total = 0;
		double totalFrozen = 0;
		try {
			JSONObject json = new JSONObject(pageBean.ExtraData.toString());
			total = json.getDouble("Total");
			totalFrozen = json.getDouble("TotalFrozen");
		} catch (Exception e) {
		}
		
		// Each type writes its own key string and the total rounded to 2 places plus the
		// R.string.pj suffix into the activity's top bar; type 4 adds the frozen amount as a
		// second pair without that suffix.
		switch (tradingType) {
		case 1:
			showTotal(total);
			break;

		case 2:
			showBalance(total);
			break;
			
		case 3:
			showScreenedTotal(total);
			break;
			
		case 4:
			showTotalAndFrozen(total, totalFrozen);
			break;

		case 5:
			showTotalSum(total);
			break;
			
		case 6:
			showGainTotal(total);
			break;

		default:
			break;
		}
	}
	
	private void showTotal(double total) {
		if (context instanceof MyTradingCurrencyLookActivity) {
			((MyTradingCurrencyLookActivity)(context)).setTopKeyValue(R.string.pe, MoneyUtil.formatDecimalWithRounding(total, 2, false) + ResUtil.getString(R.string.pj));
		}
	}
	
	private void showBalance(double balance){
		((MyTradingCurrencyLookActivity)(context)).setTopKeyValue(R.string.pe, MoneyUtil.formatDecimalWithRounding(balance, 2, false) + ResUtil.getString(R.string.pj));
	}

	private void showTotalAndFrozen(double total, double totalFrozen) {
		((MyTradingCurrencyLookActivity)(context)).setTopKeyValue(R.string.pd, MoneyUtil.formatDecimalWithRounding(total, 2, false) + ResUtil.getString(R.string.pj),
				ResUtil.getString(R.string.pg), MoneyUtil.formatDecimalWithRounding(totalFrozen, 2, false));
	}
	
	private void showScreenedTotal(double total) {
		// While the activity reports it is screening, the total is not written and the top bar
		// keeps its current text.
		if (!((MyTradingCurrencyLookActivity)(context)).isScreening()) {
			((MyTradingCurrencyLookActivity)(context)).setTopKeyValue(R.string.pf, MoneyUtil.formatDecimalWithRounding(total, 2, false) + ResUtil.getString(R.string.pj));
		}
	}
	
	private void showTotalSum(double total) {
		((MyTradingCurrencyLookActivity)(context)).setTopKeyValue(R.string.pd, MoneyUtil.formatDecimalWithRounding(total, 2, false) + ResUtil.getString(R.string.pj));
	}
	
	private void showGainTotal(double total) {
		((MyTradingCurrencyLookActivity)(context)).setTopKeyValue(R.string.ph, MoneyUtil.formatDecimalWithRounding(total, 2, false) + ResUtil.getString(R.string.pj));
	}
}
