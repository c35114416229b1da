/*
 * Lets the user pick a city, returning its name and RegionId as CITY_NAME and CITY_ID extras with
 * RESULT_OK; the left button returns RESULT_CANCELED. Setup loads cities from AreaDataUtil, sorts
 * them, puts two special entries in front and collects the letters for the side index before
 * initView wires up the search box, the search results list, the floating letter overlay and the
 * side index. A query made only of letters matches the start of Spell; any other query matches
 * part of Name. The overlay is attached to the window in onResume and detached in onPause.
 */
package com.mz.platform.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.area.BaiduAreaBean;
import com.mz.platform.util.DeviceInfo;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.stickylistheaders.CityStickyAdapter;
import com.mz.platform.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class CityChooseActivity extends BaseActivity
		implements TextWatcher, View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	/**
	 * Result extra keys read by the caller.
	 */
	public static final String CITY_NAME = "city_name";
	public static final String CITY_ID = "city_id";
	@ViewInject(R.id.search_content_list_sll)
	private ListView mSearchContentListView;
	private QuickLocationRightTool quickLocationTool;
	@ViewInject(R.id.title_edit_text)
	private EditText mSearchView;
	TextView overlayText;
	StickyListHeadersListView stickyListView;
	private CitySearchAdapter searchAdapter;

	/**
	 * Posted one second after scrolling goes idle; each idle state first cancels the post still
	 * pending.
	 */
	HideOverlayRunnable idleRunnable;
	int scrollState;
	Handler handler;
	private WindowManager windowManager;
	/**
	 * 城市库
	 */
	List<BaiduAreaBean> cityList = new ArrayList<BaiduAreaBean>();
	/**
	 * 城市名首字母索引
	 */
	private ArrayList<String> indexLetters = new ArrayList<String>();

	private void loadCities() {
		List<BaiduAreaBean> list = com.mz.platform.widget.datapicker.AreaDataUtil
				.getCities(CityChooseActivity.this);
		// With no cities, cityList stays empty, indexLetters stays empty and the sticky list gets
		// no adapter.
		if (list != null && list.size() > 0) {
			buildCityList(list);
		}

	}

	private void selectCity(BaiduAreaBean city) {
		// A null city leaves the activity open and sets no result.
		if (city != null) {
			String cityName = city.Name;
			int cityId = city.RegionId;
			Intent intent = new Intent();
			intent.putExtra(CITY_NAME, cityName);
			intent.putExtra(CITY_ID, cityId);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void buildCityList(List<BaiduAreaBean> list) {
		// 将所有城市排序
		Collections.sort(list, new CityComparator(this));
		// 加入特殊项
		cityList = prependSpecialEntries(list);
		// "#" always comes first and "*" always last. Between them are the upper-cased first
		// letters of each non-empty Spell, in sorted list order, each added only once. For Spells
		// beijing, baoding and chengdu the result is [#, B, C, *].
		indexLetters.add("#");
		for (int i = 0; i < cityList.size(); i++) {
			String letters = cityList.get(i).Spell;
			if (TextUtils.isEmpty(letters)) {
				continue;
			}
			String index = letters.substring(0, 1);
			if (!TextUtils.isEmpty(index)
					&& !indexLetters.contains(index.toUpperCase()))
				indexLetters.add(index.toUpperCase());
		}
		indexLetters.add("*");

 		initStickyList();
	}

	private ArrayList<BaiduAreaBean> filterCities(String search) {
		// Returns a new list on every call.
		if (cityList == null)
			return null;
		ArrayList<BaiduAreaBean> resultList = new ArrayList<BaiduAreaBean>();
		// Letter queries compare a prefix of Spell with the lower-cased query, so "Be" matches
		// "beijing". Digits, Chinese or mixed input fall back to a substring test on Name. The two
		// special entries take part as well.
		if (isWord(search)) {
			for (BaiduAreaBean bean : cityList) {
				if (!TextUtils.isEmpty(bean.Spell)
						&& bean.Spell.length() >= search.length()
						&& bean.Spell.substring(0, search.length()).equals(
								search.toLowerCase())) {
					resultList.add(bean);
				}

			}
		} else {
			for (BaiduAreaBean bean : cityList) {
				if (bean.Name.contains(search)) {
					resultList.add(bean);
				}
			}
		}
		return resultList;
	}

	/**
	 * Builds the list in this order: position 0 is the preselected "all" entry (Level -1, RegionId
	 * -1, isCheck true), position 1 is the located city read from the "province" preference with
	 * location_fail as fallback, and the sorted cities follow. Choosing either special entry
	 * returns RegionId -1.
	 */
	private List<BaiduAreaBean> prependSpecialEntries(List<BaiduAreaBean> list) {
		List<BaiduAreaBean> result = new ArrayList<BaiduAreaBean>();
		// 默认选中项
		BaiduAreaBean all = new BaiduAreaBean();
		all.Name = getString(R.string.search_merchant_title_two);
		all.Level = -1;
		all.RegionId = -1;
		all.isCheck = true;
		result.add(all);
		// 定位城市选项
		com.mz.platform.util.PreferenceStore city = com.mz.platform.util.PreferenceStore
				.getInstance(CityChooseActivity.this);
		BaiduAreaBean location = new BaiduAreaBean();
		location.Name = city.getString("province", getString(R.string.location_fail));
		location.RegionId = -1;
		result.add(location);
		for (int i = 0; i < list.size(); i++) {
			BaiduAreaBean b = list.get(i);
			result.add(b);
		}
		return result;
	}

	private void initStickyList() {
		stickyListView = (StickyListHeadersListView) this.findViewById(R.id.list);
		stickyListView.setOnItemClickListener(this);
		// The adapter uses cityList itself, so list positions match cityList indexes in onScroll.
		CityStickyAdapter adapter = new CityStickyAdapter(this, cityList);
		adapter.setCallback(new CityListCallback(this));
		stickyListView.setAdapter(adapter);
	}

	/**
	 * Joins the decimal char codes and parses the result, so "ab" becomes "9798", which is 9798.
	 * Input that yields more digits than an int holds, such as "abcde" giving "979899100101",
	 * makes parseInt throw NumberFormatException.
	 */
	public static int character2ASCII(String character) {
		int result = 0;
		char[] cList = character.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cList.length; i++) {
			sb.append((int) cList[i]);
		}
		result = Integer.parseInt(sb.toString());
		return result;
	}

	@Override
	public void addViewIntoContent() {
		addView(R.layout.layout_city_choose);
		setTitle(R.string.city_choose);
		// loadData must come first: initView hands indexLetters to the side index and attaches to
		// stickyListView, and both are filled only by loading.
		loadData();
		initView();

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Non-empty text refilters and shows the results list; clearing the box hides it again.
		if (!TextUtils.isEmpty(s.toString())) {
			ArrayList<BaiduAreaBean> searchList = filterCities(s.toString());
			searchAdapter.setData(searchList);
			searchAdapter.notifyDataSetChanged();
			if (mSearchContentListView.getVisibility() == View.GONE) {
				mSearchContentListView.setVisibility(View.VISIBLE);
			}
		} else {
			mSearchContentListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void initView() {
		// Creates the overlay and handler first; onResume and the scroll callbacks depend on them.
		textOverlayout();
		idleRunnable = new HideOverlayRunnable(this);
		mSearchView.addTextChangedListener(this);
		searchAdapter = new CitySearchAdapter(CityChooseActivity.this);
		// stickyListView is set only when cities were loaded.
		if (stickyListView != null)
			stickyListView.setOnScrollListener(this);
		mSearchContentListView.setAdapter(searchAdapter);
		mSearchContentListView.setOnItemClickListener(new SearchResultClickListener(this));
		quickLocationTool = (QuickLocationRightTool) this
				.findViewById(R.id.rightCharacterListView);
		// Hands over the same list object, not a copy.
		quickLocationTool.setLetters(indexLetters);
		quickLocationTool.setListener(new LetterSelectedHandler(this));
		quickLocationTool.setVisibility(View.VISIBLE);
	}

	public boolean isAllWord(String word) {
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
		return pattern.matcher(word).matches();

	}

	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("^[0-9]*$");
		// The * lets the empty string match as well.
		return pattern.matcher(str).matches();
	}

	public boolean isWord(String word) {
		// One or more ASCII letters only, which selects the Spell prefix search.
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		return pattern.matcher(word).matches();

	}

	public void loadData() {
		loadCities();
	}

	@OnClick({ R.id.left_view})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			// Hides the keyboard using the focused view's window token before cancelling.
			DeviceInfo.hideSoftKeyboard(this, getCurrentFocus().getWindowToken());
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position comes from the sticky list's adapter, so it counts the two special entries.
		BaiduAreaBean b = (BaiduAreaBean) parent.getAdapter()
				.getItem(position);
		selectCity(b);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matches the addView in onResume, so the overlay is attached only while the activity is
		// in the foreground.
		if (windowManager != null && overlayText != null)
			windowManager.removeView(overlayText);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Not focusable and not touchable, so the floating letter never takes input from the list
		// beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayText, lp);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// An empty Spell leaves the previous letter showing.
		String spell = cityList.get(firstVisibleItem).Spell;
		if (TextUtils.isEmpty(spell))
			return;
		char character = spell.charAt(0);
		overlayText.setText(String.valueOf(character).toUpperCase());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Going idle schedules idleRunnable; any other state makes the overlay visible.
		if (scrollState == SCROLL_STATE_IDLE) {
			handler.removeCallbacks(idleRunnable);
			handler.postDelayed(idleRunnable, 1000);
		} else {
			overlayText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void textOverlayout() {
		handler = new Handler();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent because it is attached directly to the window in onResume; it
		// stays invisible until scrolling starts.
		overlayText = (TextView) inflater.inflate(R.layout.popup_char, null);
		overlayText.setVisibility(View.INVISIBLE);
	}

}
