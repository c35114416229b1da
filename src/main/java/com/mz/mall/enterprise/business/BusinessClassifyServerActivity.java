/*
 * Shows a product category as two tabs of one list fragment under a header of area, sales and
 * price controls. Each control updates shared fields (area codes and name, sort type, price
 * range), repaints the header arrows and colours, then calls sendListReq on the fragment at
 * getPos() with those fields. Area and sort are copied into per-tab fields when they change and
 * copied back in onPageChanged, so each tab keeps its own choices. The price range has no per-tab
 * copy, so it carries over to whichever tab is shown next.
 */
package com.mz.mall.enterprise.business;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseTabActivity;
import com.mz.platform.dialog.IconListPopup;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.AreaPopup;
import com.mz.platform.widget.datapicker.DataPickerDialog;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessClassifyServerActivity extends BaseTabActivity {

	@ViewInject(R.id.c8)
	private LinearLayout mLinearHead;

	@ViewInject(R.id.a84)
	private TextView mCategoryBtnOne;

	@ViewInject(R.id.c9)
	private FrameLayout mFrameArea;

	@ViewInject(R.id.ca)
	private FrameLayout mFrameSale;

	@ViewInject(R.id.cc)
	private FrameLayout mFramePrice;

	@ViewInject(R.id.c_)
	private TextView mTextArea;

	@ViewInject(R.id.cd)
	private TextView mTextPrice;

	@ViewInject(R.id.cb)
	private TextView mTextSale;


	@ViewInject(R.id.a6u)
	private TextView mSearchResultNum;

	@ViewInject(R.id.ex)
	private PullToRefreshSwipeListView mListView;

	public static final String PRODUCT_NAME_KEY = "product_name";

	public static final String PRODUCT_CODE_KEY = "product_code";

	private String mProductName;

	private int mCategoryCode;

	private int mFilterCodeOne;
	private int mFilterCodeTwo;
	private int mFilterCodeThree;

	/**
	 * Both stay -1.0 until a range is accepted in showPriceDialog, and they are sent unchanged
	 * with every list request.
	 */
	private double mMinPrice = -1.0;
	private double mMaxPrice = -1.0;

	private String mAreaName;

	private int mFilterType;

	private LinearLayout mTopFixedView;

	private int mDropdownType = -1;
	/**
	 * 0 at start, 1 after the sales control, and 2 or 3 from the price control; the indicator
	 * methods pick arrows and colours from this value.
	 */
	private int mSortType = 0;

	/**
	 * Holds the area popup while it exists; its dismiss listener sets this back to null.
	 */
	private AreaPopup mFilterPopup;

	private int mCurrentPage;

	// filter state remembered separately for each of the two tabs
	private int mPageOneFilterOne;
	private int mPageOneFilterTwo;
	private int mPageOneFilterThree;
	private String mPageOneAreaName;

	private int mPageTwoFilterOne;
	private int mPageTwoFilterTwo;
	private int mPageTwoFilterThree;
	private String mPageTwoAreaName;

	/**
	 * Sort type kept for each tab, so switching tabs restores that tab's sales or price highlight.
	 */
	private int mPageOneSortType = 0;
	private int mPageTwoSortType = 0;

	@Override
	public void init() {
		Intent intent = getIntent();

		if (intent != null) {
			// Without the extra the category code is -1; with no intent at all it stays 0 and the
			// title is null.
			mCategoryCode = intent.getIntExtra(PRODUCT_CODE_KEY, -1);
			mProductName = intent.getStringExtra(PRODUCT_NAME_KEY);
		}

		setTitle(mProductName);

		setRightTxt(R.string.gl);

		setupTabs();
	}

	public int getmCategoryCode() {
		return mCategoryCode;
	}

	public void setmCategoryCode(int mCategoryCode) {
		this.mCategoryCode = mCategoryCode;
	}

	private void setupTabs() {
		List<Class<?>> list = new ArrayList<Class<?>>();
		list.add(BusinessClassifyFragment.class);
		list.add(BusinessClassifyFragment.class);
		// Each tab index maps to named values passed as longs: category 1 for the first tab and 2
		// for the second, the sort type at setup time (0, since the field starts at 0), and the
		// tab position.
		Map<Integer, Map<String, Long>> map = new HashMap<Integer, Map<String, Long>>();
		Map<String, Long> temp = new HashMap<String, Long>();
		temp.put("setmProductCategory", (long) 1);
		temp.put("setmOrderType", (long) mSortType);
		temp.put("setmPosition", (long) 0);
		map.put(0, temp);
		temp = new HashMap<String, Long>();
		temp.put("setmProductCategory", (long) 2);
		temp.put("setmOrderType", (long) mSortType);
		temp.put("setmPosition", (long) 1);
		map.put(1, temp);
		// A failure while adding the tabs is only printed, and the header is still set up
		// afterwards.
		try {
			addViews(getResources().getStringArray(R.array.t), list, map);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initTopFixedView();
	}


	private void initTopFixedView() {
		LinearLayout container = getTopFixedContainer();
		container.setVisibility(View.VISIBLE);
		getLayoutInflater().inflate(R.layout.j, container);
		// Injection binds header fields such as mTextArea from the inflated layout, so it must run
		// before they are used below or in any click handler.
		ViewUtils.inject(this, container);
		mTopFixedView = (LinearLayout) container.getChildAt(0);
		mTopFixedView.setVisibility(View.VISIBLE);

		mAreaName = getString(R.string.ea);
		mSortType = 0;
		// Both tabs start from the same default area name and sort 0, so the first
		// restorePageState shows the same header as now.
		mPageOneAreaName = mPageTwoAreaName = mAreaName;
		mPageOneSortType = mPageTwoSortType = mSortType;
		mTextArea.setText(mAreaName);
	}

	@OnClick({ R.id.c9, R.id.c_, R.id.ca, R.id.cb, R.id.cc, R.id.cd, R.id.w5,
			R.id.w0 })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.c9:
		case R.id.c_:
			// Marks the area dropdown, because showAreaPopup ignores any other type.
			mDropdownType = 0;
			onAreaClick();
			break;
		case R.id.ca:
		case R.id.cb:
			onSaleClick();
			break;
		case R.id.cc:
		case R.id.cd:
			onPriceClick();
			break;
		case R.id.w5:
			showOverflowMenu();
			break;

		case R.id.w0:
			finish();
			break;

		default:
			break;
		}
	}

	private void showOverflowMenu() {
		IconListPopup popup = new IconListPopup(this);
		// One label array with one icon; only position 0 does anything, and it opens the price
		// range picker.
		popup.addLabels(ResUtil.getStringArray(R.array.r));
		popup.addIcons(new Integer[] { Integer.valueOf(R.drawable.h) });
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					showPriceDialog();
					break;

				default:
					break;
				}
			}
		});
		popup.showAsDropDown(rightText);
	}

	private void showPriceDialog() {
		DataPickerDialog.showCustomList(this,
				ResUtil.getStringArray(R.array.p), 0,
				ResUtil.getStringArray(R.array.q), 0, ResUtil.getString(R.string.gx),
				ResUtil.getString(R.string.hh), null, new DataPickerDialog.CustomPickedListener() {

					@Override
					public void onCustomPicked(int firstColumnIndex,
							String firstColumnText, int secondColumnIndex,
							String secondColumnText, Dialog dialog) {
						double minPrice = Double.valueOf(firstColumnText);
						double maxPrice;
						// the last entry of the second column has no upper bound
						if (secondColumnIndex == 6) {
							maxPrice = 10000;
						} else {
							maxPrice = Double.valueOf(secondColumnText);
						}
						// An inverted range, for example 500 in the first column and 200 in the
						// second, only shows a toast and leaves the dialog open and the stored
						// range unchanged.
						if (minPrice > maxPrice) {
							ToastUtil.show(BusinessClassifyServerActivity.this, R.string.vr);
						} else {
							mMinPrice = minPrice;
							mMaxPrice = maxPrice;
							// The range is stored before the request, so later sort and area
							// reloads also send it.
							BusinessClassifyFragment f = (BusinessClassifyFragment) getFragment(getPos());
							f.sendListReq(mCategoryCode, mSortType,
									1,
									mFilterCodeOne, mFilterCodeTwo,
									mFilterCodeThree, mMinPrice, mMaxPrice,
									mFilterType, 20);
							dialog.dismiss();
						}
					}
				});
	}

	private void onSaleClick() {
		// Sales order is always type 1, so a second click sends the same request again instead of
		// toggling.
		mSortType = 1;
		savePriceSortState();
		updateSortIndicators();
		BusinessClassifyFragment f = (BusinessClassifyFragment) getFragment(getPos());
		f.sendListReq(mCategoryCode, mSortType,
				1, mFilterCodeOne,
				mFilterCodeTwo, mFilterCodeThree, mMinPrice, mMaxPrice,
				mFilterType, 20);
	}

	private void onPriceClick() {
		// Price order flips between 2 and 3, and from 0 or 1 it starts at 2: for example 1 becomes
		// 2, the next click gives 3, and the one after gives 2.
		if (mSortType == 2 || mSortType == 3) {
			if (mSortType == 2) {
				mSortType = 3;
			} else if (mSortType == 3) {
				mSortType = 2;
			}
		} else {
			mSortType = 2;
		}
		savePriceSortState();
		updateSortIndicators();
		BusinessClassifyFragment f = (BusinessClassifyFragment) getFragment(getPos());
		f.sendListReq(mCategoryCode, mSortType,
				1, mFilterCodeOne,
				mFilterCodeTwo, mFilterCodeThree, mMinPrice, mMaxPrice,
				mFilterType, 20);
	}

	/**
	 * Paints the sales and price labels from mSortType: 2 gives the price label the down arrow and
	 * colour ah, 3 gives the up arrow, 1 highlights only the sales label, and 0 leaves both in
	 * colour ac with no arrow. Bounds are set first because setCompoundDrawables uses each
	 * drawable's existing bounds instead of sizing it.
	 */
	private void updateSortIndicators() {

		ResUtil.getColor(R.color.c);

		Drawable downDrawable = ResUtil.getDrawable(R.drawable.dx);
		Drawable noArrowDrawable = ResUtil.getDrawable(R.drawable.dt);
		Drawable upDrawable = ResUtil.getDrawable(R.drawable.m7);

		upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(),
				upDrawable.getMinimumHeight());
		downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(),
				downDrawable.getMinimumHeight());
		noArrowDrawable.setBounds(0, 0, noArrowDrawable.getMinimumWidth(),
				noArrowDrawable.getMinimumHeight());

		if (mSortType == 0) {
			mTextSale.setTextColor(ResUtil.getColor(R.color.ac));
			mTextPrice.setTextColor(ResUtil.getColor(R.color.ac));
			mTextPrice.setCompoundDrawables(null, null, noArrowDrawable, null);


		}

		if (mSortType == 2 || mSortType == 3) {

			mTextSale.setTextColor(ResUtil.getColor(R.color.ac));
			if (mSortType == 2) {
				mTextPrice.setCompoundDrawables(null, null, downDrawable,
						null);
			} else if (mSortType == 3) {
				mTextPrice.setCompoundDrawables(null, null, upDrawable, null);
			}
			mTextPrice.setTextColor(ResUtil.getColor(R.color.ah));
		} else {
			mTextPrice.setCompoundDrawables(null, null, noArrowDrawable, null);
			mTextPrice.setTextColor(ResUtil.getColor(R.color.ac));
			if (mSortType == -1 || mSortType == 0) {
				mTextSale.setTextColor(ResUtil.getColor(R.color.ac));
			} else if (mSortType == 1) {
				mTextSale.setTextColor(ResUtil.getColor(R.color.ah));
			}
		}
	}


	/**
	 * Receives the codes and name chosen in the area popup and saves them for the current tab
	 * before reloading the list with them.
	 */
	private void applyAreaFilter(int code1, int code2, int code3, String name) {

		mFilterCodeOne = code1;
		mFilterCodeTwo = code2;
		mFilterCodeThree = code3;
		mAreaName = name;
		mTextArea.setText(mAreaName);

		saveCurrentPageState();
		BusinessClassifyFragment f = (BusinessClassifyFragment) getFragment(getPos());
		f.sendListReq(mCategoryCode, mSortType,
				1, mFilterCodeOne,
				mFilterCodeTwo, mFilterCodeThree, mMinPrice, mMaxPrice,
				mFilterType, 20);
	}

	private void onAreaClick() {
		toggleAreaPopup();
	}

	private void toggleAreaPopup() {
		{
			// A click while the popup is showing does nothing; otherwise the area label is
			// highlighted and a new popup is shown.
			if (mFilterPopup == null || !mFilterPopup.isShowing()) {
				updateAreaIndicators();
				showAreaPopup(mDropdownType);
			}
		}
	}

	/**
	 * While the popup is open, the area label gets colour ah and the down arrow. The price label
	 * keeps its arrow for sort 2 or 3, and the sales label uses ah only for sort 1 and colour n
	 * otherwise.
	 */
	private void updateAreaIndicators() {
		Drawable downDrawable = ResUtil.getDrawable(R.drawable.dx);
		Drawable upDrawable = ResUtil.getDrawable(R.drawable.m7);
		upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(),
				upDrawable.getMinimumHeight());
		downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(),
				downDrawable.getMinimumHeight());
		mTextArea.setTextColor(ResUtil.getColor(R.color.ah));
		mTextArea.setCompoundDrawables(null, null, downDrawable, null);

		if (mSortType == 2) {
			mTextPrice.setTextColor(ResUtil.getColor(R.color.ah));
			mTextPrice.setCompoundDrawables(null, null, downDrawable, null);
		} else if (mSortType == 3) {
			mTextPrice.setCompoundDrawables(null, null, upDrawable, null);
			mTextPrice.setTextColor(ResUtil.getColor(R.color.ah));
		}
		if (mSortType == 1) {
			mTextSale.setTextColor(ResUtil.getColor(R.color.ah));
		} else {
			mTextSale.setTextColor(ResUtil.getColor(R.color.n));
		}
	}

	private void showAreaPopup(int type) {
		if (type == 0) {
			AreaPopup.OnAreaChosenListener listener = new AreaPopup.OnAreaChosenListener() {

				@Override
				public void onAreaChosen(int id1, int id2, int id3, String name) {
					if (mFilterPopup != null) {
						mFilterPopup.dismiss();
					}
					applyAreaFilter(id1, id2, id3, name);
				}
			};
			PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (mFilterPopup != null) {
						mFilterPopup = null;
					}
					resetAreaIndicators();
				}
			};
			// A new popup is built on every open, anchored under mLinearHead, with the current
			// tab's area codes preselected.
			mFilterPopup = new AreaPopup(this, listener, dismissListener);

			mFilterPopup.showWithSelection(mLinearHead, mFilterCodeOne,
					mFilterCodeTwo, mFilterCodeThree);
		}
	}

	/**
	 * Runs when the area popup closes: the area label goes back to colour n with no arrow, and
	 * price and sales are repainted from mSortType as in updateAreaIndicators.
	 */
	private void resetAreaIndicators() {
		Drawable downDrawable = ResUtil.getDrawable(R.drawable.dx);
		Drawable noArrowDrawable = ResUtil.getDrawable(R.drawable.dt);
		Drawable upDrawable = ResUtil.getDrawable(R.drawable.m7);
		upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(),
				upDrawable.getMinimumHeight());
		downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(),
				downDrawable.getMinimumHeight());
		noArrowDrawable.setBounds(0, 0, noArrowDrawable.getMinimumWidth(),
				noArrowDrawable.getMinimumHeight());

		mTextArea.setTextColor(ResUtil.getColor(R.color.n));
		mTextArea.setCompoundDrawables(null, null, noArrowDrawable, null);
		if (mSortType == 2) {
			mTextPrice.setTextColor(ResUtil.getColor(R.color.ah));
			mTextPrice.setCompoundDrawables(null, null, downDrawable, null);
		} else if (mSortType == 3) {
			mTextPrice.setCompoundDrawables(null, null, upDrawable, null);
			mTextPrice.setTextColor(ResUtil.getColor(R.color.ah));
		}
		if (mSortType == 1) {
			mTextSale.setTextColor(ResUtil.getColor(R.color.ah));
		} else {
			mTextSale.setTextColor(ResUtil.getColor(R.color.n));
		}
	}

	@Override
	public void onPageChanged(int position) {
		super.onPageChanged(position);
		// mCurrentPage must be set before restorePageState, which picks the tab's fields from it
		// and not from its position argument.
		mCurrentPage = position;
		restorePageState(position);
	}

	/**
	 * Page 0 writes the page one fields, and any other index writes the page two fields.
	 */
	private void saveCurrentPageState() {
		if (mCurrentPage == 0) {
			mPageOneFilterTwo = mFilterCodeTwo;
			mPageOneFilterOne = mFilterCodeOne;
			mPageOneFilterThree = mFilterCodeThree;
			mPageOneAreaName = mAreaName;
		} else {
			mPageTwoFilterTwo = mFilterCodeTwo;
			mPageTwoFilterOne = mFilterCodeOne;
			mPageTwoFilterThree = mFilterCodeThree;
			mPageTwoAreaName = mAreaName;
		}
	}

	private void savePriceSortState() {
		if (mCurrentPage == 0) {
			mPageOneSortType = mSortType;
		} else {
			mPageTwoSortType = mSortType;
		}
	}

	private void restorePageState(int position) {
		// Copies the saved area and sort back into the shared fields, then refreshes only the
		// header; no list request is sent here.
		if (mCurrentPage == 0) {
			mFilterCodeTwo = mPageOneFilterTwo;
			mFilterCodeOne = mPageOneFilterOne;
			mFilterCodeThree = mPageOneFilterThree;
			mAreaName = mPageOneAreaName;
			mSortType = mPageOneSortType;
		} else {
			mFilterCodeTwo = mPageTwoFilterTwo;
			mFilterCodeOne = mPageTwoFilterOne;
			mFilterCodeThree = mPageTwoFilterThree;
			mAreaName = mPageTwoAreaName;
			mSortType = mPageTwoSortType;
		}
		mTextArea.setText(mAreaName);
		updateSortIndicators();
	}
}
