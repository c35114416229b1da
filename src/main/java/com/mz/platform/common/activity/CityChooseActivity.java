/*
 * Lets the user pick a city from a sorted, sectioned list or by typing a search, and hands the
 * choice back to the caller as an activity result. addViewIntoContent first loads the areas, sorts
 * them by Spell, puts two special rows in front and builds the section letters. It then wires up
 * the search box, the search result list and the right-hand letter bar. The letter bar, the scroll
 * callbacks and HideOverlayTask all share overlayView, which onResume adds to the window and
 * onPause removes. A row click in either list goes through returnCity, which sets RESULT_OK with
 * the name and id and finishes.
 */
package com.mz.platform.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.widget.datapicker.AreaLookup;
import com.mz.platform.widget.stickylistheaders.StickyListHeadersListView;
import com.mz.platform.widget.stickylistheaders.StickyAreaAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选择城市
 */
public class CityChooseActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	/**
	 * 选中的城市id
	 */
	public static final String CITY_ID = "city_id";
	/**
	 * 选中的城市名字
	 */
	public static final String CITY_NAME = "city_name";

	/**
	 * Set only by initStatusBar, which runs only when areas were loaded; otherwise it stays null,
	 * which initView checks before attaching the scroll listener.
	 */
	private StickyListHeadersListView stickyListView;// 默认界面显示的城市列表
	@ViewInject(R.id.a1s)
	private ListView mSearchContentListView;// 搜索城市列表
	@ViewInject(R.id.a1p)
	private EditText mSearchView;
	private CitySearchAdapter searchAdapter;
	private QuickLocationRightTool quickLocationTool;
	private Handler handler;
	private TextView overlayView;// 浮动文本显示

	private WindowManager windowManager;
	private HideOverlayTask hideOverlayTask;// 用于设置浮动文本框定时隐藏的任务
	/**
	 * Last value passed to onScrollStateChanged; HideOverlayTask hides the overlay only while this
	 * is 0, the idle state.
	 */
	private int scrollState;// 列表当前的滚动状态，动态变量
	/**
	 * After buildCityIndex this holds the current-location row at index 0, the saved-province row
	 * at index 1, then the sorted areas; the letter-bar position math starts counting at 2 because
	 * of that.
	 */
	private List<BaiduAreaBean> cityList = new ArrayList<BaiduAreaBean>();
	/**
	 * Filled as "#", then each distinct upper-cased first letter of Spell in sorted order, then
	 * "*"; the same list object is handed to the letter bar.
	 */
	private ArrayList<String> sectionLetters = new ArrayList<String>();

	@Override
	public void addViewIntoContent() {
		addView(R.layout.d_);
		setTitle(R.string.kc);

		// loadData must run before initView, because initView passes sectionLetters to the letter
		// bar and attaches a listener to stickyListView, and loadData builds both.
		loadData();
		initView();
	}

	@OnClick({ R.id.w0 })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			DeviceInfo.hideSoftKeyboard(this, getCurrentFocus().getWindowToken());
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	public void loadData() {
		registerNetworkReceiver();
	}

	private void registerNetworkReceiver() {
		// A null or empty result skips the index build, so cityList stays empty and no sticky list
		// is set up.
		List<BaiduAreaBean> regionList = AreaLookup.loadAreas(this);
		if (regionList != null && regionList.size() > 0) {
			buildCityIndex(regionList);
		}
	}

	private void buildCityIndex(List<BaiduAreaBean> regionList) {
		// Sorting happens before the special rows are prepended, so those two rows stay at
		// positions 0 and 1 whatever their Spell is.
		Collections.sort(regionList, new PinyinComparator());
		cityList = addSpecialEntries(regionList);
		// Added first so the letter bar's top entry jumps to the start of the list.
		sectionLetters.add("#");
		for (int i = 0; i < cityList.size(); i++) {
			String firChar = cityList.get(i).Spell;
			// Because the list is already sorted, letters are added in alphabetical order, and the
			// contains check keeps each one unique; for example, Spells "baoding" and "beijing"
			// both add only "B".
			if (!TextUtils.isEmpty(firChar)
					&& !sectionLetters.contains(firChar.substring(0, 1)
							.toUpperCase())) {

				sectionLetters.add(firChar.substring(0, 1).toUpperCase());
			}
		}

		// Added last; selecting it moves the list to the last row.
		sectionLetters.add("*");
		initStatusBar();
	}

	/**
	 * 在列表前添加当前位置和已保存的省份两项
	 * 
	 * @param oldRegionList
	 */
	private List<BaiduAreaBean> addSpecialEntries(
			List<BaiduAreaBean> oldRegionList) {
		List<BaiduAreaBean> newRegionList = new ArrayList<BaiduAreaBean>();
		BaiduAreaBean currentCity = new BaiduAreaBean();
		currentCity.Name = getString(R.string.ea);
		currentCity.Level = -1;// 以区别其他城市
		// If this row is chosen, returnCity sends -1 as the city id.
		currentCity.RegionId = -1;
		currentCity.isCheck = true;
		newRegionList.add(currentCity);

		PreferenceStore store = PreferenceStore.getInstance(this);

		// 已保存的省份，没有时使用默认文字
		BaiduAreaBean hotCity = new BaiduAreaBean();
		// Reads the "province" preference and falls back to a string resource when none is stored.
		hotCity.Name = store.getString("province",
				getString(R.string.em));
		hotCity.RegionId = -1;// 以区别其他城市
		newRegionList.add(hotCity);

		for (int index = 0; index < oldRegionList.size(); index++) {
			newRegionList.add(oldRegionList.get(index));
		}
		return newRegionList;
	}

	/**
	 * 默认显示的城市列表(粘性header效果)
	 */
	private void initStatusBar() {
		// Plain row clicks arrive in onItemClick, and the adapter's own area callback also routes
		// to returnCity, so both paths close the page with a result.
		stickyListView = (StickyListHeadersListView) findViewById(R.id.a1q);
		stickyListView.setOnItemClickListener(this);
		StickyAreaAdapter allAreaAdapter = new StickyAreaAdapter(this,
				cityList);
		allAreaAdapter
				.setOnStickyAreaClickListener(new StickyAreaAdapter.OnStickyAreaClickListener() {

					@Override
					public void onAreaClick(BaiduAreaBean area) {
						returnCity(area);
					}
				});
		stickyListView.setAdapter(allAreaAdapter);
	}

	public void initView() {
		textOverlayout();
		// The task must exist before any letter selection or scroll change posts it to the
		// handler.
		hideOverlayTask = new HideOverlayTask();
		mSearchView.addTextChangedListener(this);

		searchAdapter = new CitySearchAdapter(this);
		if (stickyListView != null) {
			stickyListView.setOnScrollListener(this);
		}
		mSearchContentListView.setAdapter(searchAdapter);
		mSearchContentListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int postion, long id) {

						// The item comes from the search adapter, so the position indexes the
						// current filtered result list.
						returnCity((BaiduAreaBean) parent.getAdapter()
								.getItem(postion));
					}
				});

		quickLocationTool = (QuickLocationRightTool) findViewById(R.id.a1r);
		quickLocationTool.setLetters(sectionLetters);
		quickLocationTool.setOnLetterSelectedListener(new QuickLocationListener());
		quickLocationTool.setVisibility(View.VISIBLE);
	}

	/**
	 * 选中的城市返回
	 * 
	 */
	private void returnCity(BaiduAreaBean city) {
		String strCity = "";
		int strCityId = 0;
		// A null city does nothing and leaves the page open.
		if (city != null) {
			strCity = city.Name;
			strCityId = city.RegionId;
			Intent intent = new Intent();
			intent.putExtra(CITY_NAME, strCity);
			intent.putExtra(CITY_ID, strCityId);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 初始化浮动文本框
	 * 
	 */
	public void textOverlayout() {
		// The Handler binds to the looper of the calling thread, and both the hide posts and their
		// removals go through it.
		handler = new Handler();
		overlayView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.fn, null);
		overlayView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 快速定位的监听，通过实现OnLetterSelectedListener接口处理用户选择后的动作
	 * 
	 * 
	 */
	public class QuickLocationListener implements
			QuickLocationRightTool.OnLetterSelectedListener {

		@SuppressLint("DefaultLocale")
		@Override
		public void onLetterSelected(String letter) {
			// 列表前两项是当前位置和省份
			int myPosition = 2;
			if ("#".equals(letter)) {
				// "#" shows "A" on the overlay and, like "A", jumps to position 0. If the list
				// holds only the two special rows, the loop body never runs and every letter
				// leaves myPosition at 2.
				overlayView.setText("A");
			} else {
				overlayView.setText(letter.toUpperCase());
			}
			overlayView.setVisibility(View.VISIBLE);
			// Removing the pending task before posting restarts the one-second timer on each new
			// letter instead of stacking hides.
			handler.removeCallbacks(hideOverlayTask);
			handler.postDelayed(hideOverlayTask, 1000);// 浮动窗口展示1s钟消失
			// For letters other than A, # and *, the target is 2 plus the count of entries whose
			// Spell is empty, starts with a non-letter, or whose first letter sorts before it. E.g.
			// "C" compares against 'c' (99), so five a/b entries give position 7.
			for (int k = 2; k < cityList.size(); k++) {
				String spell = cityList.get(k).Spell;
				if ("A".equals(letter) || "a".equals(letter)
						|| "#".equals(letter)) {
					myPosition = 0;
					break;
				} else if ("*".equals(letter)) {
					myPosition = cityList.size() - 1;
					break;
				} else {
					if (TextUtils.isEmpty(spell)
							|| !isWord(spell.substring(0, 1))
							|| character2ASCII(spell.substring(0, 1)
								.toLowerCase()) < character2ASCII(letter) + 32) {// +32
																					// 英文小写字母是在大写字母ASCII
																					// 码值上加32
						myPosition = myPosition + 1;
					}

				}
			}
			// An offset of 0 puts the target row flush with the top of the list.
			stickyListView.setSelectionFromTop(myPosition, 0);
		}
	}

	/**
	 * 定时隐藏快速定位的浮动文本框
	 * 
	 */
	private class HideOverlayTask implements Runnable {

		@Override
		public void run() {
			// If the list is still scrolling when the task runs, the overlay stays visible; the
			// next idle state posts the task again.
			if (scrollState == 0) {
				overlayView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The overlay can neither take focus nor touches, so all input still reaches the activity
		// window underneath it.
		WindowManager.LayoutParams displayParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Each resume adds the overlay and each pause removes it, which keeps the add and remove
		// calls paired.
		windowManager.addView(overlayView, displayParams);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (windowManager != null && overlayView != null) {
			windowManager.removeView(overlayView);
		}
	}

	// 默认列表滚动监听
	@Override
	public void onScroll(AbsListView stickyListHeadersListView,
			int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// firstVisibleItem is used directly as a cityList index; a row with an empty Spell leaves
		// the overlay text unchanged.
		String city = cityList.get(firstVisibleItem).Spell;
		if (!TextUtils.isEmpty(city)) {
			overlayView.setText(String.valueOf(city.charAt(0)).toUpperCase());

		}
	}

	// 默认列表滚动监听
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Going idle schedules the hide one second later; any other state shows the overlay right
		// away.
		if (scrollState == SCROLL_STATE_IDLE) {
			handler.removeCallbacks(hideOverlayTask);
			handler.postDelayed(hideOverlayTask, 1000);
		} else {
			overlayView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 判断是否为数字
	 * 
	 * @param str
	 * @return
	 */
	public boolean isNumeric(String str) {
		// The * quantifier makes an empty string count as numeric.
		Pattern pattern = Pattern.compile("^[0-9]*$");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否为字母
	 * 
	 * @param str
	 * @return
	 */
	public boolean isWord(String str) {
		// Needs at least one character and accepts only ASCII letters, so Chinese text or pinyin
		// with tone marks returns false.
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否只含字母和数字
	 * 
	 * @param str
	 * @return
	 */
	public boolean isAllWord(String str) {
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 根据字母得到对应的ASCII码值
	 * 
	 * @param ch
	 * @return
	 */
	public static int character2ASCII(String ch) {
		// Joins the decimal code of each char and parses the result: "c" gives "99", which is 99,
		// and "ab" gives "9798". An empty string or a result too large for an int makes parseInt
		// throw NumberFormatException.
		char c[] = ch.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char t : c) {
			sb.append((int) t);
		}
		return Integer.parseInt(sb.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty box hides the search list; any text rebuilds the results and shows the list.
		if (!TextUtils.isEmpty(s.toString())) {// 不为空
			ArrayList<BaiduAreaBean> result = searchCities(s.toString());
			searchAdapter.setCities(result);
			searchAdapter.notifyDataSetChanged();
			if (mSearchContentListView.getVisibility() == View.GONE) {
				mSearchContentListView.setVisibility(View.VISIBLE);
			}
		} else {
			mSearchContentListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 搜索城市
	 * 
	 * @param keyword
	 * @return
	 */
	private ArrayList<BaiduAreaBean> searchCities(String keyword) {
		if (cityList == null) {
			return null;
		}

		ArrayList<BaiduAreaBean> filterList = new ArrayList<BaiduAreaBean>();
		// A keyword made only of letters is lower-cased and matched as a prefix of Spell, so "Bei"
		// matches Spell "beijing". Any other keyword is matched as a substring of Name, so the two
		// special rows can also match.
		if (isWord(keyword)) {
			for (BaiduAreaBean city : cityList) {
				if (!TextUtils.isEmpty(city.Spell)
						&& city.Spell.length() >= keyword.length()) {
					String temp = city.Spell
							.substring(0, keyword.length());
					if (temp.equals(keyword.toLowerCase())) {
						filterList.add(city);
					}
				}
			}

		} else {
			for (BaiduAreaBean city : cityList) {
				if (city.Name.contains(keyword)) {
					filterList.add(city);
				}
			}
		}
		return filterList;
	}

	/**
	 * 默认列表点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// The position comes from the sticky list's adapter, and the item is cast to
		// BaiduAreaBean.
		BaiduAreaBean mItem = (BaiduAreaBean)parent.getAdapter().getItem(position);
		returnCity(mItem);
	}

	/**
	 * 城市列表按拼音排序的比较器
	 * 
	 * 
	 */
	public class PinyinComparator implements Comparator<Object> {
		@Override
		public int compare(Object pyObj1, Object pyObj2) {
			BaiduAreaBean pyAreaObj1 = (BaiduAreaBean) pyObj1;
			BaiduAreaBean pyAreaObj2 = (BaiduAreaBean) pyObj2;
			return compareByPinyin(pyAreaObj1, pyAreaObj2);
		}

		public int compareByPinyin(BaiduAreaBean pyAreaObj1,
				BaiduAreaBean pyAreaObj2) {
			// When the first Spell is empty the result is -1, or 0 if the second is empty
			// too.
			int flag = TextUtils.isEmpty(pyAreaObj2.Spell) ? 0 : -1;
			if (!TextUtils.isEmpty(pyAreaObj1.Spell)) {
				if (TextUtils.isEmpty(pyAreaObj2.Spell)) {// 拼音为空的排在前面
					flag = 1;
				} else {
					// A Collator is fetched on every comparison; English collation orders by
					// letter before case, so Spells that differ only in case sort next to each
					// other.
					Locale china = Locale.ENGLISH;// 设置比较语言
					Collator comparator = Collator.getInstance(china);
					// With "" and "aba" the result is -1, and with "aba" and "" it is 1, so empty
					// Spells gather at the front of the sorted list.
					if (comparator.compare(pyAreaObj1.Spell,
							pyAreaObj2.Spell) < 0) {
						flag = -1;
					} else if (comparator.compare(pyAreaObj1.Spell,
							pyAreaObj2.Spell) == 0) {
						flag = 0;
					} else {
						flag = 1;
					}
				}
			}
			return flag;
		}
	}
}
