/*
 * Search entry screen. A popup switches between two scopes, and mSearchScope decides both which
 * history list SearchRecordManager loads and which results screen a query opens. applySearchType
 * sets the scope and label, then calls registerNetworkReceiver, which reloads the history for that
 * scope and wires up the history list, its delete action and the keyboard search action. Typed
 * queries are trimmed and need at least two characters. They are saved to history before the
 * results screen starts, and returning from that screen reloads the history so the new entry
 * appears.
 */
package com.mz.mall.main.search;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.dialog.IconListPopup;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.AdapterListView;

import java.util.List;

/**
 * 搜索中心
 * 
 * @ClassName SearchActivity
 * 
 */
public class SearchActivity extends BaseActivity {

	@ViewInject(R.id.a0n)
	private LinearLayout mSearchLine;

	@ViewInject(R.id.a1c)
	private TextView mSearchCategory;

	@ViewInject(R.id.a1e)
	private TextView mTvSeachRecordTitle;
	
	@ViewInject(R.id.a1d)
	private EditText mSearchEditText;

	@ViewInject(R.id.a1f)
	private AdapterListView mSearchRecordList;
	
	@ViewInject(R.id.a1g)
	private View mRecordTitleLine;

	
	/**
	 * 搜索结果跳转
	 */
	public final int STORE_SEARCH_KEY = 0x65;
	
	/**
	 * Index into the scope popup labels. It stays 0 unless setSearchType changes it.
	 */
	private int mSearchType = 0;
	/**
	 * Scope code passed to SearchRecordManager and used to choose the results screen. It starts at
	 * 2, the same value that popup index 0 selects.
	 */
	private int mSearchScope = 2;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.d5);
		setHeadVisible(false);
		initData();
	}

	/**
	 * Public entry that stores the popup index and reapplies it, refreshing the label and history
	 * when the views exist.
	 */
	public void setSearchType(int type) {
		mSearchType = type;
		applySearchType(mSearchType);
	}
	
	public void initData() {
		applySearchType(mSearchType);
	}
	
	private void registerNetworkReceiver() {

		// The item-click listener below captures this list, so a tap reads from the snapshot taken
		// when the adapter was built.
		final List<SearchItemBean> history = SearchRecordManager.loadRecords(this, mSearchScope);
		
		mTvSeachRecordTitle.setVisibility(history.size() > 0 ? View.VISIBLE : View.GONE);
		mRecordTitleLine.setVisibility(history.size() > 0 ? View.VISIBLE : View.GONE);
		
		SearchHistoryAdapter historyAdapter = new SearchHistoryAdapter(this, history, true);
		historyAdapter.setRemoveListener(new SearchHistoryAdapter.OnHistoryRemoveListener() {
			
			@Override
			public void onHistoryRemoved(SearchItemBean item, boolean cleanAll) {
				// Deletes by Name only. The reloaded list is used just to hide the title and
				// divider once history is empty, and the adapter is not rebuilt.
				SearchRecordManager.deleteRecords(new String[]{item.Name}, SearchActivity.this, mSearchScope);
				
				final List<SearchItemBean> history = SearchRecordManager.loadRecords(SearchActivity.this, mSearchScope);
				mTvSeachRecordTitle.setVisibility(history.size() > 0 ? View.VISIBLE : View.GONE);
				mRecordTitleLine.setVisibility(history.size() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		
		mSearchRecordList.setAdapter(historyAdapter);
		mSearchRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// History taps pass false, so the chosen query is not saved again.
				doSearch(history.get(arg2).Name, false);
			}
		});

		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent arg2) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					String key = tv.getText().toString();
					if(!TextUtils.isEmpty(key)) {
						String queryKey = key.trim();
						// The length check applies to the trimmed text. For example, " a " trims
						// to "a", which is one character, and is refused with a toast.
						if(!TextUtils.isEmpty(queryKey) && queryKey.length() >= 2) {	
							doSearch(queryKey, true);
							return true;
						} else {
							ToastUtil.show(SearchActivity.this, R.string.vs);
						}
					} else {
						ToastUtil.show(SearchActivity.this, R.string.vs);
					}
				}
				// Returning false for other actions or for refused input leaves the key to the
				// default editor handling.
				return false;
			}
		});
	}

	private void doSearch(String query, boolean newRecord) {
		
		if(!TextUtils.isEmpty(query)) {
			if(newRecord) {
				SearchRecordManager.saveRecord(this, query, mSearchScope);
			}
			
			Intent intent = null;
			// 1商家 2商品
			if(mSearchScope == 2) {
				intent = new Intent(this, ProductSearchResultActivity.class);
				// Product searches also pass the scope under the type key. The merchant screen
				// gets the keyword under the same literal string that KEY_SEARCH_WORD holds.
				intent.putExtra(ProductSearchResultActivity.KEY_SEARCH_TYPE_WORD, mSearchScope);
				intent.putExtra(ProductSearchResultActivity.KEY_SEARCH_WORD, query);
			} else {
				intent = new Intent(this, MerchantSearchResultActivity.class);
				intent.putExtra("keySearchWord", query);
			}
			// onActivityResult checks this request code and refreshes the history on return.
			startActivityForResult(intent, STORE_SEARCH_KEY);
		} else {
			ToastUtil.show(SearchActivity.this, R.string.vs);
		}
	}
	
	@OnClick({
		R.id.a0o,
		R.id.a0q,
		R.id.a1c
	})
	private void onClick(View v) {
		switch(v.getId()) {
		case R.id.a0o:
			finish();
			break;
		case R.id.a1c:
			// This id opens the scope popup built in initStatusBar.
			initStatusBar();
			break;
		case R.id.a0q:
			// Uses the same trim and two-character rule as the keyboard search action.
			String editKey = mSearchEditText.getEditableText().toString();
			if(!TextUtils.isEmpty(editKey)) {
				String queryKey = editKey.trim();
				if(!TextUtils.isEmpty(queryKey) && queryKey.length() >= 2) {
					doSearch(queryKey, true);
				} else {
					ToastUtil.show(SearchActivity.this, R.string.vs);
				}
			} else {
				ToastUtil.show(SearchActivity.this, R.string.vs);
			}
			break;
		}
	}
	
	/**
	 * 显示搜索类型选择菜单
	 */
	private void initStatusBar() {
		
		IconListPopup popup = new IconListPopup(this);
		popup.addLabels(ResUtil.getStringArray(R.array.l));
		popup.addIcons(new Integer[] { 
				R.drawable.ct,
				R.drawable.cu });
		
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The clicked row index goes straight to applySearchType, so the popup rows must
				// follow the order of the R.array.l labels.
				applySearchType(arg2);
			}
		});
		popup.setArrowResource(R.drawable.k5);
		popup.showAsDropDown(mSearchLine, ResUtil.getDimen(R.dimen.bx), 0);
	}
		
	private void applySearchType(int index) {
		// Only indices 0 and 1 change the scope. Any other index keeps the old scope but is still
		// used to index the label array.
		switch (index) {
		case 0:
			mSearchScope = 2;
			break;
		case 1:
			mSearchScope = 1;
			break;
		}

		// The label and history refresh only once mSearchCategory has been injected, so earlier
		// calls just set the scope.
		if (mSearchCategory != null) {
			String[] tt = ResUtil.getStringArray(R.array.l);
			mSearchCategory.setText(tt[index]);
			registerNetworkReceiver();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code triggers the reload, so queries saved before leaving show up on return.
		if(requestCode == STORE_SEARCH_KEY) {
			registerNetworkReceiver();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
