/*
 * Shows paged results of a keyword search against ApiUrls.PRODUCT_SEARCH_URL. It reads the keyword
 * from the launching intent, shows it with a zero count and starts the search through
 * ProductSearchAdapter. The sales-sort toggle and the filter dialog each rebuild the full
 * parameter set from mSortBySales, mFilterByPrice, mMinPrice, mMaxPrice and mOrgTitleCode, then
 * reload the adapter through initStatusBar. The filter entry first fetches organization titles
 * from PrivilegeCache, then shows a dialog that combines a CategoryGridAdapter grid with a min and
 * max price picker. The public updateHeadVisibility switches the header rows and the no-result tip
 * by a status value, and remembers that status for later calls.
 */
package com.mz.mall.main.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.PrivilegeCache;
import com.mz.platform.common.consts.OrgTitleBean;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.datapicker.DataPickerDialog;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索商品结果列表界面
 *
 */
public class ProductSearchResultActivity extends BaseActivity {

	/**
	 * SearchActivity fills both of these intent extra keys when it starts this screen.
	 */
	public static final String KEY_SEARCH_TYPE_WORD = "keySearchTypeWord";
	public static final String KEY_SEARCH_WORD = "keySearchWord";
	
	@ViewInject(R.id.a6s)
	private LinearLayout mSearchResultListDataItem;
	
	@ViewInject(R.id.a82)
	private LinearLayout mCategoryFunctionHead;
	
	@ViewInject(R.id.a6r)
	private View mNoResultTip;
	
	@ViewInject(R.id.a6u)
	private TextView mSearchResultNum;
	
	@ViewInject(R.id.a6t)
	private TextView mSearchKey;
	
	@ViewInject(R.id.ex)
	private PullToRefreshSwipeListView mListView;
	
	@ViewInject(R.id.a84)
	private TextView mCategoryBtnOne;
	
	private ProductSearchAdapter mResultAdapter;
	
	/**
	 * 搜索类别
	 */
	private List<String> mCategoryNames;
	private List<Object> mCategoryIds;
	private List<OrgTitleBean> mOrgTitles;
	private OrgTitleBean mAllOrgTitle;
	/**
	 * Grid position chosen last in the title dialog. It survives between dialogs, so reopening the
	 * dialog highlights the previous pick.
	 */
	private int mCategoryIndex;
	
	private boolean mSortBySales = false;
	private boolean mFilterByPrice = false;
	
	/**
	 * Title code sent as OrgTitle. The value 0 matches the all entry at grid position 0.
	 */
	private int mOrgTitleCode = 0;
	/**
	 * -1 marks an open price bound, which is the value the picker callback stores for its first
	 * min entry and its last max entry.
	 */
	private double mMinPrice = -1;
	private double mMaxPrice = -1;
	
	private String mSearchWord;
	private boolean mHeadVisible = false;
	private int mSearchType = 0;
	/**
	 * Status from the last three-argument updateHeadVisibility call. Both the no-argument overload
	 * and initStatusBar read it.
	 */
	private int mResultStatus = 0;
	
	private View mFooterView;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.f2);
		setTitle(R.string.ec);
		
		Intent intent = getIntent();
		
		if(intent != null) {
			mSearchWord = intent.getStringExtra(KEY_SEARCH_WORD);
			mSearchType = intent.getIntExtra(KEY_SEARCH_TYPE_WORD, 0);
		}
		// With no keyword nothing is requested, and the labels keep their layout text.
		if(!TextUtils.isEmpty(mSearchWord)) {
			registerNetworkReceiver();
		}
	}
	
	private void registerNetworkReceiver() {
		mSearchKey.setText(ResUtil.getString(R.string.kd) + mSearchWord);
		
		// Resets the count label before the request. The adapter receives this same view and can
		// overwrite it.
		mSearchResultNum.setText("0" + ResUtil.getString(R.string.ke));
		sendSearchReq();
	}
	
	public void updateHeadVisibility(int count, int status, int relatedType) {
		mResultStatus = status;
		
		if(status == 0) {
			mNoResultTip.setVisibility(View.GONE);
		} else if(status == 1) {
			mSearchResultListDataItem.setVisibility(View.GONE);
			mCategoryFunctionHead.setVisibility(View.GONE);
			mNoResultTip.setVisibility(View.VISIBLE);
		}
		
		if(count == 0) {
			if(status == 0) {
				mNoResultTip.setVisibility(View.GONE);
			} else {
				if(relatedType == 0) {
					mNoResultTip.setVisibility(View.GONE);
				}
			}
			
			updateHeadVisibility();
		}
	
	}
	
	public void updateHeadVisibility() {
		if(mResultStatus == 0 || mResultStatus == 3) {
			mSearchResultListDataItem.setVisibility(mHeadVisible ? View.VISIBLE : View.GONE);
			mCategoryFunctionHead.setVisibility(mHeadVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void sendSearchReq() {
		// The first request ignores the price filter and sends SearchRelatedType 0. The title code
		// and sort flag come from the fields.
		RequestParams params = new RequestParams();
		params.put("Keyword", mSearchWord);
		params.put("SortBySales", mSortBySales);
		params.put("FilteByPrice", false);
		params.put("MinPrice", -1);
		params.put("MaxPrice", -1);
		params.put("OrgTitle", mOrgTitleCode);
		params.put("SearchRelatedType", 0);
		
		// The adapter is built once, and later calls reload that same instance with new params
		// instead of replacing it.
		if(mResultAdapter == null) {
			mResultAdapter = new ProductSearchAdapter(
					this,
					mListView,
					ApiUrls.PRODUCT_SEARCH_URL,
					params,
					mSearchResultNum
			);
		} else {
			mResultAdapter.loadUrl(ApiUrls.PRODUCT_SEARCH_URL, params);
		}
		
		mListView.setAdapter(mResultAdapter);
		
		// A fresh blank empty view is inflated on every call, replacing any footer that
		// initStatusBar installed.
		View blankView = View.inflate(this, R.layout.ew, null);
		mResultAdapter.setEmptyView(blankView);
	}

	private void initStatusBar() {
		// mHeadVisible only turns on here, and only when the last reported status is 0. No shown
		// code sets it back to false.
		if(mResultStatus == 0) {
			mHeadVisible = true;
		}
		
		RequestParams params = new RequestParams();
		params.put("Keyword", mSearchWord);
		params.put("SortBySales", mSortBySales);
		params.put("FilteByPrice", mFilterByPrice);
		params.put("MinPrice", mMinPrice);
		params.put("MaxPrice", mMaxPrice);
		params.put("OrgTitle", mOrgTitleCode);
		// Unlike sendSearchReq, this request sends the current price filter and SearchRelatedType
		// 3.
		params.put("SearchRelatedType", 3);
	
		mResultAdapter.loadWithParams(params);
		
		// The footer is inflated once and reused. Its button listener is set again on each call,
		// always to the same action of opening the title dialog.
		if(mFooterView == null) {
			mFooterView = View.inflate(this, R.layout.f4, null);
		}
		
		Button searchMore = (Button) mFooterView.findViewById(R.id.a88);
		searchMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loadOrgTitles();
			}
		});
		
		// The footer becomes the empty view, so a filtered search with no results offers its
		// button for changing the filter.
		mResultAdapter.setEmptyView(mFooterView);
	}
	
	@OnClick({
		R.id.w0,
		R.id.a83,
		R.id.a84,
		R.id.a85,
		R.id.a86
	})
	private void onClick(View view) {
		switch(view.getId()) {
		// The back button reports RESULT_OK before closing, matching the hardware back key
		// handling in onKeyDown.
		case R.id.w0:
				setResult(RESULT_OK);
				finish();
			break;
		// Each action is wired to two view ids, so a tap on either id of the pair triggers it.
		case R.id.a83:
		case R.id.a84:
			toggleSortBySales();
			break;
		case R.id.a85:
		case R.id.a86:
			loadOrgTitles();
			break;
		}
	}

	private void toggleSortBySales() {
		// Each tap flips the sort, recolors the label and reloads with all current filters.
		mSortBySales = !mSortBySales;
		
		if(mSortBySales) {
			mCategoryBtnOne.setTextColor(ResUtil.getColor(R.color.ah));
		} else {
			mCategoryBtnOne.setTextColor(ResUtil.getColor(R.color.ac));
		}
		
		initStatusBar();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// This only sets the result, and the default key handling still runs afterwards
			// through super.
			setResult(RESULT_OK);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 加载机构类别
	 */
	private void loadOrgTitles() {
		showProgress(false);
		// -1 and true are passed straight to PrivilegeCache. Every callback closes the progress
		// indicator first, so it does not stay up whatever the outcome.
		PrivilegeCache.getInstance().loadOrgTitles(this, -1, true, new PrivilegeCache.OrgTitleCallback() {
			
			@Override
			public void onOrgTitles(List<OrgTitleBean> datas) {
				closeProgress();
				showOrgTitleDialog(datas);
			}
			
			@Override
			public void onOrgTitle(OrgTitleBean orgTitle) {
				closeProgress();
			}
			
			@Override
			public void onFailure(int errorCode, String error) {
				closeProgress();
				// Error code 1001 closes the progress without a toast, while any other failure
				// shows the described error.
				if(errorCode != 1001) {
					ToastUtil.show(ProductSearchResultActivity.this, ApiHelper.getErrorDesc(error));
				}
			}
		});
	}
	
	/**
	 * 显示选择商家的组织类型
	 * @param orgTitles
	 */
	@SuppressLint("InflateParams")
	private void showOrgTitleDialog(List<OrgTitleBean> orgTitles) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.fr, null);
		GridView mGridView = (GridView) customView.findViewById(R.id.ab6);
		mCategoryNames = new ArrayList<String>();
		mCategoryIds = new ArrayList<Object>();
		mOrgTitles = orgTitles;
		mAllOrgTitle = new OrgTitleBean();
		// Index 0 of both lists is the all entry with code 0, so grid position i maps to
		// mCategoryIds.get(i). For example, position 2 gives the Code of the second fetched title.
		mCategoryNames.add(0, getString(R.string.eg)); // 加入全部选项
		//获取类别名称的所有数据
		for (OrgTitleBean orgTitle : mOrgTitles) {
			mCategoryNames.add(orgTitle.Name);
		}	
		mCategoryIds.add(0,0);
		//获取类别编号的所有数据（包括全部）
		for (OrgTitleBean orgTitle : mOrgTitles) {
			mCategoryIds.add(orgTitle.Code);
		}	
		final CategoryGridAdapter gridAdapter = new CategoryGridAdapter(mCategoryNames, this, mCategoryIndex);
		mGridView.setAdapter(gridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				mCategoryIndex = arg2;
				gridAdapter.updateSelection(arg0, arg1);
				// A tap only records the code, and nothing reloads until the price dialog is
				// confirmed. The cast expects every stored id to be an Integer.
				mOrgTitleCode = (Integer) mCategoryIds.get(arg2);
			}
		});
		String[] minPrices=ResUtil.getStringArray(R.array.n);
		String[] maxPrices=ResUtil.getStringArray(R.array.o);
		// The min picker starts at index 0 and the max picker at index 7. The callback maps
		// exactly those indices to -1, so the opening selection leaves both sides unbounded.
		DataPickerDialog.showCustomList(this, minPrices, 0, maxPrices, 7, ResUtil.getString(R.string.gl), 
				ResUtil.getString(R.string.hh), customView, new DataPickerDialog.CustomPickedListener() {

					@Override
					public void onCustomPicked(int minIndex, String minValue, int maxIndex,
							String maxValue, Dialog dialog) {
						double minPrice;
						double maxPrice;
						if(minIndex == 0) {
							minPrice = -1;
						} else {
							minPrice = Double.valueOf(minValue);
						}
						if(maxIndex == 7) {
							maxPrice = -1;
						} else {
							maxPrice = Double.valueOf(maxValue);
						}
						// A max of -1 means open, so any min passes. Otherwise a min above the max
						// shows a toast and keeps the dialog open, and the fields keep their prices.
						if(minPrice > maxPrice && maxPrice != -1) {
							ToastUtil.show(ProductSearchResultActivity.this, R.string.vr);
						} else {
							mMinPrice = minPrice;
							mMaxPrice = maxPrice;
							// Only a 0 to 0 range turns the flag off. With both bounds open, at -1
							// and -1, mFilterByPrice is still true and the -1 values are sent.
							if(mMinPrice == 0 && mMaxPrice == 0) {
								mFilterByPrice = false;
							} else {
								mFilterByPrice = true;
							}
							// The reload uses the new prices together with the title code picked
							// in the grid, and the dialog closes only after that call.
							initStatusBar();
							dialog.dismiss();
						}
					}
				});
	}
}
