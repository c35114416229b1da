/*
 * Base screen for the record lists. It inflates a shared layout with a month switcher, a summary
 * row and a pull-to-refresh list, then calls the subclass's setInitDataView. The shown month
 * starts at the current month, which is also the base. The previous and next buttons step it by
 * one month, wrapping across years, and updateNavEnabled limits how far back it can go. After each
 * step, the list layout is made visible again and the registered OnConditionChangeListener
 * receives the new month as a yyyy-MM-01 string.
 */
package com.mz.mall.mine.trading;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

/**
 * 易道获取、消费记录查看
 * 
 */
public abstract class MyTradingCurrencyLookBaseActivity extends BaseActivity {
	
	@ViewInject(R.id.al)
	private Button mBtnPrevious;
	@ViewInject(R.id.am)
	private Button mBtnNext;
	@ViewInject(R.id.ak)
	private TextView mTvTopTime;//日期
	@ViewInject(R.id.an)
	private TextView mTvTopKey;//固定值
	@ViewInject(R.id.ao)
	private TextView mTvTopValue;//数值金额
	@ViewInject(R.id.aq)
	private TextView mTvTopValueTip;//银定--单位
	@ViewInject(R.id.ar)
	private TextView mTvTopValueTip2;//银定--单位
	@ViewInject(R.id.as)
	private ImageView mImgHelp;
	@ViewInject(R.id.at)
	private TextView mTvTopRightValue;// 右边数值金额
	@ViewInject(R.id.au)
	private TextView mTvTopRightKey;// 右边固定值
	@ViewInject(R.id.aw)
	protected PullToRefreshSwipeListView mListView;
	@ViewInject(R.id.ax)
	private Button mBtnFilter;
	@ViewInject(R.id.ay)
	private LinearLayout mNoDataLayout;
	@ViewInject(R.id.av)
	private FrameLayout mListLayout;
	private OnConditionChangeListener mConditionChangeListener;
	/**
	 * Shown year and month, with the month in 1 to 12. mBaseYear and mBaseMonth hold the month
	 * that navigation counts back from.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mBaseYear = 0;
	private int mBaseMonth = 0;
	private OnFilterClickListener mFilterListener;

	/**
	 * 查询月份切换监听
	 */
	public interface OnConditionChangeListener {
		/**
		 * 
		 * @param isNext true表示下一月，false表示上一月
		 */
		void onConditionChanged(boolean isNext, String conditionTime);
	}
	
	/**
	 * 筛选按钮点击监听
	 */
	public interface OnFilterClickListener {
		void onFilterClick();
	}
	
	@Override
	public void addViewIntoContent() {
		// Order matters: the layout must exist before the buttons and month text are set, and
		// setInitDataView runs last so subclasses can read getParamSearchValue and use mListView.
		addView(R.layout.b);
		initNavButtons();
		initYearMonth();
		reSetVisibility();
		setInitDataView();
	}
	
	public abstract void setInitDataView();

	/**
	 * 显示无数据提醒
	 * @param noDataView
	 */
	public void showNoDataView(View noDataView) {
		// Hides the list and replaces the no-data container's content with the given view.
		// reSetVisibility undoes the visibility switch.
		mListLayout.setVisibility(View.GONE);
		mNoDataLayout.setVisibility(View.VISIBLE);
		mNoDataLayout.removeAllViews();
		mNoDataLayout.addView(noDataView);
	}
	
	/**
	 * 恢复可见
	 */
	public void reSetVisibility() {
		mListLayout.setVisibility(View.VISIBLE);
		mNoDataLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 当前所选月份的查询参数，格式为yyyy-MM-01
	 */
	public String getParamSearchValue() {
		// Only the month is zero-padded: month 7 gives yyyy-07-01, while month 11 gives
		// yyyy-11-01.
		return mMonth < 10 ? mYear + "-0" + mMonth + "-" + "01" : mYear + "-" + mMonth + "-" + "01";
	}
	
	public void setConditonChangeListener(OnConditionChangeListener listener) {
		mConditionChangeListener = listener;
	}
	
	public void setFilterListener(OnFilterClickListener listener) {
		mFilterListener = listener;
		// Registering a listener also makes the filter button visible.
		mBtnFilter.setVisibility(View.VISIBLE);
		mBtnFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mFilterListener != null) {
					mFilterListener.onFilterClick();
				}
			}
		});
	}
	
	public void setFilterVisible(int visibility) {
		mBtnFilter.setVisibility(visibility);
	}
	
	public void setTopKeyValue(int key, String value) {
		mTvTopKey.setText(key);
		mTvTopValue.setText(value);
	}
	
	public void setTopRightKeyValue(int key, String value) {
		mTvTopRightKey.setText(key);
		mTvTopRightValue.setText(value);
	}
	
	public void setTopKeyValue(int key, String value, String tip, String tip2) {
		mTvTopKey.setText(key);
		mTvTopValue.setText(value);
		// This row is looked up by id rather than injected. It is shown only through this overload
		// and never hidden here.
		findViewById(R.id.ap).setVisibility(View.VISIBLE);
		mTvTopValueTip.setText(tip);
		mTvTopValueTip2.setText(tip2);
	}
	
	public void setImgHelpListener(View.OnClickListener listener) {
		mImgHelp.setVisibility(View.VISIBLE);
		mImgHelp.setOnClickListener(listener);
	}
	
	/**
	 * 上一月、下一月按钮点击处理
	 */
	private void initNavButtons() {
		mBtnPrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The month is changed first, then the buttons and the layout are updated, and the
				// listener is notified last, so it receives the new month.
				changeMonth(false);
				updateNavEnabled();
				reSetVisibility();
				if(mConditionChangeListener != null) {
					mConditionChangeListener.onConditionChanged(false, getParamSearchValue());
				}
			}
		});
		
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeMonth(true);
				updateNavEnabled();
				reSetVisibility();
				if(mConditionChangeListener != null) {
					mConditionChangeListener.onConditionChanged(true, getParamSearchValue());
				}
			}
		});
	}
	
	/**
	 * 以当前年月初始化日期显示
	 */
	private void initYearMonth() {
		// Year and month come from splitting the formatted current date, and parseInt drops the
		// leading zero of the month.
		String currentTime = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
		String[] split = currentTime.split("-");
		mYear = Integer.parseInt(split[0]);
		mMonth = Integer.parseInt(split[1]);
		mBaseYear = mYear;
		mBaseMonth = mMonth;
		String yearMonth = formatYearMonth(mYear, mMonth);
		mTvTopTime.setText(yearMonth);
		updateNavEnabled();
	}
	
	/**
	 * Also moves the base month, so the navigation window counts from here. Button state is
	 * recomputed.
	 */
	public void setYearMonth(int year, int month) {
		mYear = year;
		mMonth = month;
		mBaseYear = mYear;
		mBaseMonth = mMonth;
		String yearMonth = formatYearMonth(mYear, mMonth);
		mTvTopTime.setText(yearMonth);
		updateNavEnabled();
	}
	
	private String formatYearMonth(int year, int month) {
		String time = null;
		// The month is not padded, for example month 3 gives year + "年3月".
		time = year + "年" + month + "月";
		return time;
	}
	
	/**
	 * 
	 * @param isNext true表示下一月，false表示上一月
	 */
	private void changeMonth(boolean isNext) {
		String yearMonth = null;
		if(isNext) {
			// Stepping next from month 12 gives month 1 of the following year, and stepping
			// previous from month 1 gives month 12 of the year before. This method checks no
			// range; the disabled buttons limit the steps.
			mMonth++;
			if(mMonth > 12) {
				mYear = mYear + 1;
				mMonth = 1;
			}
			yearMonth = formatYearMonth(mYear, mMonth);
		} else {
			mMonth--;
			if(mMonth < 1) {
				mYear = mYear - 1;
				mMonth = 12;
			}
			yearMonth = formatYearMonth(mYear, mMonth);
		}
		mTvTopTime.setText(yearMonth);
	}
	
	/**
	 * 规定从当前月开始，查看往前四个月，是选择时期的上下按钮互斥
	 */
	private void updateNavEnabled() {
		// count is how many months the shown month lies before the base. For a base of March with
		// November of the previous year shown, count is 1*12 + (3-11) = 4, and both buttons are
		// enabled. One more previous step gives 5, which disables previous, so navigation covers
		// the base month and the five months before it.
		int detY = (mBaseYear - mYear) * 12;
		int detM = mBaseMonth - mMonth;
		int count = detY + detM;
		if(count < 1) {
			mBtnNext.setEnabled(false);
			mBtnPrevious.setEnabled(true);
		} else if(count > 4) {
			mBtnNext.setEnabled(true);
			mBtnPrevious.setEnabled(false);
		} else {//在最大，最小范围之间
			mBtnNext.setEnabled(true);
			mBtnPrevious.setEnabled(true);
		}
	}
}
