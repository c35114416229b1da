/*
 * Builds and shows bottom-anchored Android dialogs with wheel pickers of three kinds: a date and
 * time picker, a one- or two-column string list, and linked province, city and district lists
 * loaded through AreaLookup. Each public static method builds an instance through a private
 * constructor, which fills in the type, mode, listener, name arrays and starting indexes. It then
 * calls the matching show method, which creates the dialog on first use, reveals the wheels it
 * needs, attaches adapters and scroll listeners, and reports the chosen values to the listener
 * when confirm is tapped. The scroll listeners rewrite the shared adapter, name-array and
 * area-list fields, so confirm always reads the lists that are on screen. The index and regionId
 * fields are side outputs of namesOf and must be read straight after each call.
 */
package com.mz.platform.widget.datapicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.common.area.BaiduAreaBean;
import com.mz.platform.util.Logger;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.ResUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Every constructor is private, so instances come only from the static show methods. Each instance
 * drives a single dialog, and its fields carry state from the constructor to the show method and
 * its listeners.
 */
public class DataPickerDialog {

    /**
     * Has no methods. Only the four-argument date constructor stores an instance of it, in
     * pickerListener.
     */
    public interface PickerCallback {

    }

    /**
     * Each show method looks these wheels up again from the dialog window on every call, so they
     * are null until a show method runs.
     */
    WheelView yearWheel;
    WheelView monthWheel;
    WheelView dayWheel;
    WheelView hourWheel;
    WheelView minuteWheel;
    /**
     * The area and list wheels reuse the view ids of the year, month and day wheels (R.id.xh,
     * R.id.xj, R.id.xk), so a single layout serves every picker kind.
     */
    WheelView provinceWheel;
    WheelView cityWheel;
    WheelView districtWheel;
    Button confirmButton;
    Button cancelButton;
    Dialog dialog;
    TextView titleView;
    private Context context;
    /**
     * Only modeOffset reads this. While it is negative, the offset branches in showDayPicker,
     * refreshDays and the confirm handler do nothing.
     */
    private int dayOffset = -1;
    /**
     * Used only in modeRange. showDayPicker swaps the two dates when the start comes after the
     * end, so afterwards startDate is the earlier one.
     */
    private Calendar startDate;
    private Calendar endDate;

    private SuffixRangeAdapter yearAdapter;
    private SuffixRangeAdapter monthAdapter;
    private SuffixRangeAdapter dayAdapter;
    private SuffixRangeAdapter hourAdapter;
    private SuffixRangeAdapter minuteAdapter;
    private DatePickedListener dateListener;
    private PickerCallback pickerListener;
    /**
     * These are base values for offset and range arithmetic and the starting wheel positions. The
     * year is absolute, the month is the 0-based Calendar month, and the day is an index (day of
     * month minus one).
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int hour;
    private int minute;

    private CustomPickedListener customListener;
    private SinglePickedListener singleListener;
    private AreaPickedListener areaListener;
    private View extraView;

    /**
     * The mode picks the year range and day limits. modeDefault offers 1900 to 2100. modeCalendar
     * runs from 1900 to the current year and caps the current year's months and days at today.
     * modeRange runs from startDate to endDate. modeOffset counts from a start date moved by
     * dayOffset. The date constructor sets modeCalendar.
     */
    private final int modeDefault = 100;
    private final int modeOffset = 101;
    private final int modeRange = 102;
    private final int modeCalendar = 103;
    private int mode = modeDefault;

    private boolean timeEnabled = true;
    /**
     * For the date picker, 0 to 4 choose the wheel set listed in showDayPicker, and showDayPicker
     * rejects anything above 4. The list and area constructors set TYPE_TEXT_LIST, the only value
     * showTextPicker and showLinkedPicker accept.
     */
    private int type = 0;

    /**
     * 显示日期选择的控件
     */
    public static void showDatePicker(Context context, Calendar start,
                                      DatePickedListener dSelectedListener) {

        // 打开年月日时分选择对话框
        DataPickerDialog datePicker = new DataPickerDialog(context, start,
                dSelectedListener);
        // The month goes in 0-based and the day 1-based. showDayPicker turns the day into a wheel
        // index by subtracting one. The hour and minute start at 0 and the title is empty. The
        // constructor sets type 0, so only the year, month and day wheels are shown.
        datePicker.showDayPicker(start.get(Calendar.YEAR),
                start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0,
                0, "");

    }

    /**
     * 单列选择列表
     */
    public static void showSingleList(Context context, String[] provNolist,
                                      int pSpecs, String[] subNolist, int subSpecs, String title,
                                      String hintMsg, SinglePickedListener listener) {
        // pSpecs and subSpecs are the starting indexes of the two columns. When subNolist is null
        // or empty, only the first column is shown, and the listener gets -1 and null for the
        // second.
        DataPickerDialog customPicker = new DataPickerDialog(context,
                provNolist, pSpecs, subNolist, subSpecs, listener);
        customPicker.showTextPicker(title, hintMsg);
    }

    /**
     * 自定义列表选择
     */
    public static void showCustomList(Context context, String[] provNolist,
                                      int pSpecs, String[] subNolist, int subSpecs, String title,
                                      String hintMsg, View extraView, CustomPickedListener selectListener) {
        // extraView is put into the dialog's title bar. On confirm the listener receives the
        // dialog and the handler does not dismiss it, so closing it is the listener's job.
        DataPickerDialog customPicker = new DataPickerDialog(context,
                provNolist, pSpecs, subNolist, subSpecs, extraView,
                selectListener);
        customPicker.showTextPicker(title, hintMsg);
    }

    /**
     * numPicker sets how many levels are shown. 0 shows provinces only, 1 and 2 add cities, and 3
     * adds districts. An empty province, city or district name falls back to the value saved under
     * the same key in PreferenceStore.
     */
    public static void showAreaPicker(int numPicker, Context context,
                                      String title, String province, String city, String district,
                                      AreaPickedListener pickedListener) {
        // 打开地区列表对话框
        DataPickerDialog customPicker = new DataPickerDialog(numPicker,
                context, pickedListener, province, city, district);
        customPicker.showLinkedPicker(title, numPicker);
    }

    public interface DatePickedListener {

        /**
         * The handlers in showDayPicker pass a 1-based month and day, an absolute year, an hour
         * from 0 to 23 and a minute from 0 to 59.
         */
        public void onDatePicked(int selectYear, int selectMonth, int selectDay, int selectHour, int selectMinute);

    }

    public interface SinglePickedListener {

        /**
         * pSpecs and subSpecs are wheel indexes into the arrays the picker was built with.
         * subSpecs is -1 and subName is null when only one column is shown.
         */
        public void onSinglePicked(int pSpecs, String piName, int subSpecs, String subName);
    }

    public interface CustomPickedListener {

        /**
         * The same values as SinglePickedListener, plus the open dialog, which the confirm handler
         * leaves showing.
         */
        public void onCustomPicked(int sSpecs, String proName, int subSpecs, String subName, Dialog dialog);
    }

    public interface AreaPickedListener {

        /**
         * The ids are RegionId values of the entries at the chosen indexes. At level 0 the city id
         * and index are -1 and the city name is empty. Below level 3 the district id and index are
         * -1 and the district name is empty.
         */
        public void onAreaPicked(
                int pid,
                int pIndex,
                String proName,
                int cid,
                int cIndex,
                String cName,
                int did,
                int dIndex,
                String dName
        );
    }

    /**
     * namesOf sets this to the RegionId of the entry whose name matched, and the area constructor
     * feeds it into the next getAreas call. The province match therefore chooses which cities
     * load, and the city match chooses which districts load. It starts at 0 for the top-level
     * province lookup. When nothing matches it keeps its previous value.
     */
    private int regionId = 0;
    private static final int TYPE_TEXT_LIST = 7;

    /**
     * Works out the starting name for each level, loads each level's list under the region matched
     * one level up, and records the names and starting indexes that showLinkedPicker uses.
     */
    private DataPickerDialog(int lev, Context context,
                             AreaPickedListener areaPicker, String province, String city,
                             String district) {
        this.context = context;
        PreferenceStore store = PreferenceStore.getInstance(context);
        // When a resolved name equals this resource string, it is treated as "no choice yet" and
        // the first entry of that level's list is used in its place.
        String defaultValue = ResUtil.getString(R.string.em);
        // An explicit argument takes priority over the stored preference.
        if (!TextUtils.isEmpty(province))
            this.province = province;
        else
            this.province = store.getString("province",
                    defaultValue);

        if (!TextUtils.isEmpty(city))
            this.city = city;
        else
            this.city = store.getString("city",
                    defaultValue);

        if (!TextUtils.isEmpty(district))
            this.district = district;
        else
            this.district = store.getString("district",
                    defaultValue);

        // 初始化省级别地区id和地区名字：
        type = TYPE_TEXT_LIST;
        // regionId is still 0 on a new instance, so this call loads the top level.
        provinces = AreaLookup.getAreas(regionId, this.context, false);
        // Swapping in the first entry's name lets namesOf find a match, which sets regionId for
        // the city lookup.
        if (defaultValue.equals(this.province) && (provinces != null
                & provinces.size() > 0))
            this.province = provinces.get(0).Name;
        // namesOf resets index on every call, so the index is copied out before the next call
        // overwrites it.
        provNoNames = namesOf(this.province, provinces);
        provNoIndex = index;

        // 初始化市级别地区id和地区名字：
        if (lev == 0) {
            // At level 0 no cities load. cityNames becomes null, and regionId keeps the province
            // id, which the district lookup below then uses.
            cities = null;
        } else {
            cities = AreaLookup.getAreas(regionId, this.context, false);
            // When level 2 gives exactly one city, that list is replaced by the areas found under
            // the id AreaLookup.findRegionId returns for it. The province listener in
            // showLinkedPicker repeats this rule.
            if (lev == 2 && cities.size() == 1)
                cities = AreaLookup.getAreas(AreaLookup.findRegionId(cities, ""), this.context,
                        false);
        }
        if (defaultValue.equals(this.city) && cities != null && cities.size() > 0)
            this.city = cities.get(0).Name;
        cityNames = namesOf(this.city, cities);
        cityNoIndex = index;

        // 初始化区级别地区id和地区名字：
        boolean hasAll = lev == 3 ? false : true;
        // Uses the regionId left by the city match, or by the province match when no city was
        // loaded or matched.
        districts = AreaLookup.getAreas(regionId, this.context, hasAll);
        if (defaultValue.equals(this.district) && (districts != null
                & districts.size() > 0))
            this.district = districts.get(0).Name;
        districtNames = namesOf(this.district, districts);
        districtNoIndex = index;

        areaListener = areaPicker;
    }

    private int index = 0;

    /**
     * Builds a name array in the same order as the list, so position i in the array and position i
     * in the list describe the same area, which the confirm handler relies on. An entry with an
     * empty name becomes "". A null or empty list returns null and leaves index at 0. Example:
     * name "B" with entries A, B, C gives ["A","B","C"], index 1 and B's RegionId. If several
     * entries match, the last one wins. An empty search name never matches.
     */
    private String[] namesOf(String name, List<BaiduAreaBean> regions) {
        String[] ns = null;
        index = 0;
        if (regions != null && regions.size() > 0) {
            ns = new String[regions.size()];
            for (int i = 0; i < regions.size(); i++) {
                if (!TextUtils.isEmpty(regions.get(i).Name)) {
                    if (!TextUtils.isEmpty(name) && regions.get(i).Name.equals(name)) {
                        index = i;
                        regionId = regions.get(i).RegionId;
                    }
                    ns[i] = regions.get(i).Name;
                } else
                    ns[i] = "";
            }
        }
        return ns;
    }

    /**
     * The second column is kept in the district fields because showTextPicker draws it on the
     * district wheel.
     */
    private DataPickerDialog(Context context, String[] provNolist,
                             int pSpecs, String[] subNolist, int subSpecs,
                             View extraView,
                             CustomPickedListener pickerListener) {

        this.context = context;
        type = TYPE_TEXT_LIST;
        provNoNames = provNolist;
        provNoIndex = pSpecs;
        districtNames = subNolist;
        districtNoIndex = subSpecs;
        this.customListener = pickerListener;
        this.extraView = extraView;
    }

    private DataPickerDialog(Context context, String[] provNolist,
                             int pSpecs, String[] subNolist, int subSpecs,
                             SinglePickedListener pickerListener) {

        this.context = context;
        type = TYPE_TEXT_LIST;
        provNoNames = provNolist;
        provNoIndex = pSpecs;
        districtNames = subNolist;
        districtNoIndex = subSpecs;
        this.singleListener = pickerListener;
    }

    /**
     * Delegates with type 0 (year, month, day). The mode is set afterwards because the delegated
     * constructor leaves it at modeDefault. The start date is not stored; the caller passes its
     * fields to showDayPicker.
     */
    private DataPickerDialog(Context context, Calendar start,
                             DatePickedListener datePickListener) {
        this(context, 0, datePickListener, null);

        mode = modeCalendar;
    }

    private DataPickerDialog(Context context, int type,
                             DatePickedListener datePickListener, PickerCallback datePakListener) {
        this.context = context;

        this.type = type;
        this.dateListener = datePickListener;
        this.pickerListener = datePakListener;

        // True only for type 6. The date constructor passes type 0, so it becomes false.
        timeEnabled = type == 6;
    }

    /**
     * 初始化dialog
     */
    private void createDialog() {
        // Each show method calls this only while dialog is null, so one instance builds its dialog
        // once and reuses it.
        dialog = new Dialog(context, R.style.j);
        // 设置点击空白处消失
        dialog.setCanceledOnTouchOutside(true);
        // 设置对话框内容界面
        dialog.setContentView(R.layout.c0);

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.k);

        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.dimAmount = 0.5f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(attrs);

        // Only the custom-list constructor sets extraView. It goes in at child position 1 of
        // container R.id.h1, after that container's first child.
        if (extraView != null) {
            LinearLayout titlebar = (LinearLayout) dialog.findViewById(R.id.h1);
            if (titlebar != null)
                titlebar.addView(extraView, 1);
        }

    }

    /**
     * 显示日期和时间
     */
    private void showDayPicker(int curYear, int curMonth, int curDay,
                               int curHour, int curMinute, String message) {
        // This also rejects the list type 7, so an area or list instance cannot open the date
        // layout.
        if (type > 4) {
            Logger.d("MzDataPicker", "show day picker with wrong type!");
            return;
        }
        if (dialog == null) {
            createDialog();
        }

        Window window = dialog.getWindow();

        // Stretches the window to full width with its height fitted to the content, and anchors it
        // to the bottom of the screen.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        titleView = (TextView) window.findViewById(R.id.xf);
        yearWheel = (WheelView) window.findViewById(R.id.xh);
        monthWheel = (WheelView) window.findViewById(R.id.xj);
        dayWheel = (WheelView) window.findViewById(R.id.xk);
        hourWheel = (WheelView) window.findViewById(R.id.xl);
        minuteWheel = (WheelView) window.findViewById(R.id.xm);

        titleView.setText(message);

        // 0:年月日 1:年月 2:月日 3:年月日时 4:年月日时分
        switch (type) {
            case 0:
                yearWheel.setVisibility(View.VISIBLE);
                monthWheel.setVisibility(View.VISIBLE);
                dayWheel.setVisibility(View.VISIBLE);
                break;
            case 1:
                yearWheel.setVisibility(View.VISIBLE);
                monthWheel.setVisibility(View.VISIBLE);
                break;
            case 2:
                monthWheel.setVisibility(View.VISIBLE);
                dayWheel.setVisibility(View.VISIBLE);
                break;
            case 3:
                yearWheel.setVisibility(View.VISIBLE);
                monthWheel.setVisibility(View.VISIBLE);
                dayWheel.setVisibility(View.VISIBLE);
                hourWheel.setVisibility(View.VISIBLE);
                break;
            case 4:
                yearWheel.setVisibility(View.VISIBLE);
                monthWheel.setVisibility(View.VISIBLE);
                dayWheel.setVisibility(View.VISIBLE);
                hourWheel.setVisibility(View.VISIBLE);
                minuteWheel.setVisibility(View.VISIBLE);
                break;
        }

        // Rebuilds the day list whenever the year or month wheel scrolls, so the last day offered
        // follows the chosen month and year.
        WheelScrollListener scrollListener = new WheelScrollListener() {

            @Override
            public void onScrolled(WheelView wheel, int oldValue, int newValue) {

                refreshDays(yearWheel, monthWheel, dayWheel);
            }
        };

        switch (mode) {
            case modeOffset:
                // Moves the given date by dayOffset days. Calendar.add carries over into the month
                // and year. Example: 30 January plus 3 days gives 2 February, so selectedMonth is
                // 1 and selectedDay is 1.
                if (dayOffset >= 0) {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, curYear);
                    c.set(Calendar.MONTH, curMonth);

                    c.set(Calendar.DAY_OF_MONTH, curDay);

                    c.add(Calendar.DATE, dayOffset);

                    selectedYear = c.get(Calendar.YEAR);
                    selectedMonth = c.get(Calendar.MONTH);
                    selectedDay = c.get(Calendar.DATE) - 1;

                }
                break;
            case modeRange:
                // Calendar.compareTo returns 1 when startDate is later. The dates are then swapped
                // so the start is the earlier one and the picker opens on it.
                if (startDate.compareTo(endDate) == 1) {
                    Calendar c = startDate;
                    startDate = endDate;
                    endDate = c;
                }
                selectedYear = startDate.get(Calendar.YEAR);
                selectedMonth = startDate.get(Calendar.MONTH);
                selectedDay = startDate.get(Calendar.DAY_OF_MONTH) - 1;

                break;
            case modeCalendar:
                selectedYear = curYear;
                selectedMonth = curMonth;
                selectedDay = curDay - 1;

                break;
            default:
                selectedYear = curYear;
                selectedMonth = curMonth;
                selectedDay = curDay - 1;
                break;
        }
        // The clamps keep every value a valid wheel index. Hours fall in 0 to 23 and minutes in 0
        // to 59. Years fall in 1900 to 2100, matching the default year list, so year minus 1900
        // gives items 0 to 200. Months fall in 0 to 11 and day indexes in 0 to 30. A day of 0
        // becomes index -1 and then 0.
        hour = curHour;
        minute = curMinute;

        if (hour < 0)
            hour = 0;
        else if (hour > 23)
            hour = 23;

        if (minute < 0)
            minute = 0;
        else if (minute > 59)
            minute = 59;

        if (selectedYear < 1900)
            selectedYear = 1900;
        else if (selectedYear > 2100)
            selectedYear = 2100;

        if (selectedMonth < 0)
            selectedMonth = 0;
        else if (selectedMonth > 11)
            selectedMonth = 11;

        if (selectedDay < 0)
            selectedDay = 0;
        else if (selectedDay > 30)
            selectedDay = 30;

        switch (mode) {
            case modeOffset:

                // Year item 0 is selectedYear, and the confirm handler adds the item index to it.
                // Month and day start at item 0 because refreshDays starts both lists at the
                // shifted date.
                yearAdapter = new SuffixRangeAdapter(context,
                        selectedYear, 10000,
                        ResUtil.getString(R.string.dq));
                yearWheel.setAdapter(yearAdapter);
                yearWheel.setCurrentItem(0);
                yearWheel.addScrollListener(scrollListener);
                monthWheel.addScrollListener(scrollListener);

                refreshDays(yearWheel, monthWheel,
                        dayWheel);

                dayWheel.setCurrentItem(0);

                break;
            case modeRange:
                // Item 0 is the start year, matching the base year the range confirm branch adds
                // the year item to.
                int startYear = startDate.get(Calendar.YEAR);
                int endYear = endDate.get(Calendar.YEAR);
                if (startYear > endYear) {
                    yearAdapter = new SuffixRangeAdapter(context,
                            endYear, startYear,
                            ResUtil.getString(R.string.dq));
                } else {
                    yearAdapter = new SuffixRangeAdapter(context,
                            startYear, endYear,
                            ResUtil.getString(R.string.dq));
                }
                yearWheel.setAdapter(yearAdapter);
                yearWheel.setCurrentItem(0);

                yearWheel.addScrollListener(scrollListener);
                monthWheel.addScrollListener(scrollListener);
                refreshDays(yearWheel, monthWheel, dayWheel);
                dayWheel.setCurrentItem(0);
                break;
            case modeCalendar:
                // Month item k is shown as month k+1, so the 0-based selectedMonth is itself the
                // item to select.
                monthAdapter = new SuffixRangeAdapter(context, 1,
                        12, ResUtil.getString(R.string.dr));
                monthWheel.setAdapter(monthAdapter);
                monthWheel.setCurrentItem(selectedMonth);
                monthWheel.addScrollListener(scrollListener);

                // Setting the top year to the current year, and item selectedYear - 1900 (for
                // example 2024 gives 124), matches the confirm handler's 1900 + item.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);

                yearAdapter = new SuffixRangeAdapter(context, 1900, calendar.get(Calendar.YEAR),
                        ResUtil.getString(R.string.dq));
                yearWheel.setAdapter(yearAdapter);
                yearWheel.setCurrentItem(selectedYear - 1900);
                yearWheel.addScrollListener(scrollListener);

                // refreshDays reads both the year and month wheels, so it runs after they are set.
                // The day item is set after it because the day adapter exists only from that
                // point.
                refreshDays(yearWheel, monthWheel, dayWheel);
                dayWheel.setCurrentItem(selectedDay);

                break;
            default:
                monthAdapter = new SuffixRangeAdapter(context, 1,
                        12, ResUtil.getString(R.string.dr));
                monthWheel.setAdapter(monthAdapter);
                monthWheel.setCurrentItem(selectedMonth);
                monthWheel.addScrollListener(scrollListener);

                yearAdapter = new SuffixRangeAdapter(context, 1900,
                        2100, ResUtil.getString(R.string.dq));
                yearWheel.setAdapter(yearAdapter);
                yearWheel.setCurrentItem(selectedYear - 1900);
                yearWheel.addScrollListener(scrollListener);

                refreshDays(yearWheel, monthWheel, dayWheel);
                dayWheel.setCurrentItem(selectedDay);

                break;
        }

        // The hour and minute lists start at 0, so each item index equals the hour or minute it
        // shows, and the confirm handler passes the indexes through unchanged.
        hourAdapter = new SuffixRangeAdapter(context, 0, 23,
                ResUtil.getString(R.string.dt));
        hourWheel.setAdapter(hourAdapter);
        hourWheel.setCurrentItem(hour);
        minuteAdapter = new SuffixRangeAdapter(context, 0, 59,
                ResUtil.getString(R.string.du));
        minuteWheel.setAdapter(minuteAdapter);
        minuteWheel.setCurrentItem(minute);

        confirmButton = (Button) window.findViewById(R.id.xg);
        cancelButton = (Button) window.findViewById(R.id.xe);

        // Turns wheel indexes back into a date for each mode. modeCalendar uses the default
        // branch. The dialog is dismissed whether or not a listener is set.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (dateListener != null) {
                    switch (mode) {
                        case modeOffset:

                            if (dayOffset >= 0) {

                                int year = 0;
                                int month = 0;
                                int day = 0;

                                // In the first year the month list starts at selectedMonth+1, and
                                // in the first month the day list starts at selectedDay+1, so both
                                // offsets are added back. Example: selectedMonth 1 and selectedDay
                                // 1 with all items at 0 give month 2, day 2.
                                if (yearWheel.getCurrentItem() == 0) {
                                    year = selectedYear;

                                    if (monthWheel.getCurrentItem() == 0) {
                                        month = selectedMonth + 1;
                                        day = selectedDay
                                                + dayWheel.getCurrentItem() + 1;
                                    } else {
                                        month = selectedMonth
                                                + monthWheel.getCurrentItem()
                                                + 1;
                                        day = dayWheel.getCurrentItem() + 1;
                                    }
                                } else {
                                    int baseDate = selectedYear;
                                    year = baseDate + yearWheel.getCurrentItem();
                                    month = monthWheel.getCurrentItem() + 1;
                                    day = dayWheel.getCurrentItem() + 1;
                                }

                                dateListener
                                        .onDatePicked(
                                                year,
                                                month,
                                                day,
                                                hourWheel
                                                        .getCurrentItem(),
                                                minuteWheel
                                                        .getCurrentItem());

                            }

                            break;
                        case modeRange:
                            int year = 0;
                            int month = 0;
                            int day = 0;

                            // With only one year, the months run from the start month to the end
                            // month, so the 1-based start month is added to the month item.
                            // Example: from 15 March to 10 May, month item 2 and day item 9 give
                            // 5/10, while items 0 and 0 give 3/15.
                            if (yearAdapter.getCount() == 1) {
                                year = startDate.get(Calendar.YEAR);

                                int baseMonth = startDate.get(Calendar.MONTH) + 1;
                                month = baseMonth
                                        + monthWheel.getCurrentItem();
                                if (monthWheel.getCurrentItem() == 0) {
                                    int baseDay = startDate.get(Calendar.DAY_OF_MONTH);
                                    day = baseDay + dayWheel.getCurrentItem();
                                } else {
                                    day = dayWheel.getCurrentItem() + 1;
                                }
                            } else {
                                // With several years, only the first year's lists are shifted to
                                // the start date. Later years, the last one included, start their
                                // month and day lists at 1, so they add 1 to the items.
                                int baseYear = startDate.get(Calendar.YEAR);
                                year = baseYear + yearWheel.getCurrentItem();
                                if (yearWheel.getCurrentItem() == 0) {
                                    int baseMonth = startDate
                                            .get(Calendar.MONTH) + 1;
                                    month = baseMonth
                                            + monthWheel.getCurrentItem();
                                    if (monthWheel.getCurrentItem() == 0) {
                                        int baseDay = startDate
                                                .get(Calendar.DAY_OF_MONTH);
                                        day = baseDay
                                                + dayWheel.getCurrentItem();
                                    } else {
                                        day = dayWheel.getCurrentItem() + 1;
                                    }
                                } else {
                                    month = monthWheel.getCurrentItem() + 1;
                                    day = dayWheel.getCurrentItem() + 1;
                                }
                            }
                            dateListener.onDatePicked(year, month, day,
                                    hourWheel.getCurrentItem(),
                                    minuteWheel
                                            .getCurrentItem());
                            break;

                        // Year 1900 plus the item, matching the 1900-based year lists of the
                        // default and calendar modes. Month and day items are 0-based, so 1 is
                        // added to each.
                        default:
                            int baseYear = 1900;

                            dateListener
                                    .onDatePicked(baseYear
                                                    + yearWheel
                                                    .getCurrentItem(),
                                            monthWheel
                                                    .getCurrentItem() + 1,
                                            dayWheel
                                                    .getCurrentItem() + 1,
                                            hourWheel
                                                    .getCurrentItem(),
                                            minuteWheel
                                                    .getCurrentItem());

                            break;
                    }

                    Logger.d("MzDataPicker", "day picker result callback");
                }
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds the day list, and in some modes the month list as well, from the current year and
     * month wheels. It then keeps the old day index if it still fits, or moves to the new last
     * day.
     */
    private void refreshDays(WheelView yearWheel, WheelView monthWheel,
                             WheelView dayWheel) {

        // Only YEAR and MONTH are overwritten below. The other fields keep the current time's
        // values, and getActualMaximum(DAY_OF_MONTH) on this calendar gives the top of the day
        // list.
        Calendar calendar = Calendar.getInstance();
        // Read before the day adapter is replaced, so the selection can be kept afterwards.
        int oldItem = dayWheel.getCurrentItem();

        switch (mode) {
            case modeOffset:
                if (dayOffset >= 0) {
                    int month = 0;
                    int year = 0;

                    int baseMonth = 0;
                    int baseYear = 0;
                    int dayOfMonth = 0;

                    // In the first year the month wheel starts at selectedMonth, so the item is
                    // added to it to get the absolute 0-based month. In later years the item is
                    // the month itself.
                    if (yearWheel.getCurrentItem() == 0) {
                        baseMonth = selectedMonth;
                        month = baseMonth + monthWheel.getCurrentItem();
                        calendar.set(Calendar.MONTH, month);
                    } else {
                        month = this.monthWheel.getCurrentItem();
                        calendar.set(Calendar.MONTH, month);
                    }
                    baseYear = selectedYear;
                    year = baseYear + yearWheel.getCurrentItem();
                    calendar.set(Calendar.YEAR, year);

                    dayOfMonth = calendar
                            .getActualMaximum(Calendar.DAY_OF_MONTH);

                    // In the first year the month list runs from selectedMonth+1 to 12, which is
                    // 12 - selectedMonth items. An adapter that already has that count is kept,
                    // otherwise it is rebuilt. Later years use a full 1 to 12 list, rebuilt when
                    // the count is not 12.
                    if (yearWheel.getCurrentItem() == 0) {
                        if (monthAdapter != null
                                && monthAdapter.getCount() == 12 - selectedMonth) {
                            if (monthAdapter.getCount() != 12 && monthAdapter
                                    .getCount() != (12 - selectedMonth)) {
                                monthAdapter = new SuffixRangeAdapter(context,
                                        1, 12, ResUtil.getString(R.string.dr));
                                this.monthWheel.setAdapter(monthAdapter);
                            }
                        } else {
                            monthAdapter = new SuffixRangeAdapter(context,
                                    selectedMonth + 1, 12,
                                    ResUtil.getString(R.string.dr));
                            this.monthWheel.setAdapter(monthAdapter);
                        }
                    } else if (monthAdapter.getCount() != 12) {
                        monthAdapter = new SuffixRangeAdapter(context,
                                1, 12, ResUtil.getString(R.string.dr));
                        this.monthWheel.setAdapter(monthAdapter);
                    }

                    // Only the first month of the first year starts at the start day. Every other
                    // month starts at day 1.
                    if (yearWheel.getCurrentItem() == 0
                            && monthWheel.getCurrentItem() == 0) {
                        dayAdapter = new SuffixRangeAdapter(context,
                                selectedDay + 1, dayOfMonth,
                                ResUtil.getString(R.string.ds));
                    } else {
                        dayAdapter = new SuffixRangeAdapter(context, 1,
                                dayOfMonth, ResUtil.getString(R.string.ds));
                    }
                }
                break;
            case modeRange:
                int year;
                int month = 0;
                int baseMonth = 0;

                int baseYear = 0;
                int dayOfMonth = 0;
                if (yearWheel.getCurrentItem() == 0) {
                    baseMonth = selectedMonth;
                    month = baseMonth + monthWheel.getCurrentItem();
                    calendar.set(Calendar.MONTH, month);
                } else {
                    month = this.monthWheel.getCurrentItem();
                    calendar.set(Calendar.MONTH, month);
                }
                baseYear = selectedYear;
                year = baseYear + yearWheel.getCurrentItem();
                calendar.set(Calendar.YEAR, year);

                // Both converted to 1-based months to serve as month-list bounds.
                int sMonth = startDate.get(Calendar.MONTH) + 1;
                int eMonth = endDate.get(Calendar.MONTH) + 1;

                dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                // With one year, the months run from the start month to the end month. The first
                // month's days start at the start day, the last month's days end at the end day,
                // and months in between are full. Example: from 15 March to 10 May, months 3 to 5,
                // March offers days 15 and up, May offers 1 to 10.
                if (yearAdapter.getCount() == 1) {
                    monthAdapter = new SuffixRangeAdapter(context,
                            sMonth, eMonth, ResUtil.getString(R.string.dr));
                    this.monthWheel.setAdapter(monthAdapter);

                    if (monthWheel.getCurrentItem() == 0) {
                        dayAdapter = new SuffixRangeAdapter(context,
                                startDate.get(Calendar.DAY_OF_MONTH),
                                dayOfMonth, ResUtil.getString(R.string.ds));
                    } else if (monthWheel.getCurrentItem() == (monthAdapter
                            .getCount() - 1)) {
                        dayAdapter = new SuffixRangeAdapter(context, 1,
                                endDate.get(Calendar.DAY_OF_MONTH),
                                ResUtil.getString(R.string.ds));
                    } else {
                        dayAdapter = new SuffixRangeAdapter(context, 1,
                                dayOfMonth, ResUtil.getString(R.string.ds));
                    }
                } else {
                    // With several years, the first year runs from the start month to December,
                    // the last year runs from January to the end month with the end day capping
                    // its last month, and years in between get full lists.
                    if (yearWheel.getCurrentItem() == 0) {
                        monthAdapter = new SuffixRangeAdapter(context,
                                sMonth, 12, ResUtil.getString(R.string.dr));

                        if (monthWheel.getCurrentItem() == 0) {
                            dayAdapter = new SuffixRangeAdapter(context,
                                    startDate.get(Calendar.DAY_OF_MONTH),
                                    dayOfMonth, ResUtil.getString(R.string.ds));
                        } else {
                            dayAdapter = new SuffixRangeAdapter(context,
                                    1, dayOfMonth, ResUtil.getString(R.string.ds));
                        }

                    } else if (yearWheel.getCurrentItem() == (yearAdapter
                            .getCount() - 1)) {
                        monthAdapter = new SuffixRangeAdapter(context,
                                1, eMonth, ResUtil.getString(R.string.dr));
                        if (monthWheel.getCurrentItem() == (monthAdapter
                                .getCount() - 1)) {
                            dayAdapter = new SuffixRangeAdapter(context,
                                    1, endDate.get(Calendar.DAY_OF_MONTH),
                                    ResUtil.getString(R.string.ds));
                        } else {
                            dayAdapter = new SuffixRangeAdapter(context,
                                    1, dayOfMonth, ResUtil.getString(R.string.ds));
                        }
                    } else {
                        monthAdapter = new SuffixRangeAdapter(context,
                                1, 12, ResUtil.getString(R.string.dr));
                        dayAdapter = new SuffixRangeAdapter(context,
                                1, dayOfMonth, ResUtil.getString(R.string.ds));
                    }

                    // Runs once after the three branches, because each of them only builds
                    // monthAdapter.
                    this.monthWheel.setAdapter(monthAdapter);
                }

                break;
            case modeCalendar:

                // The year and month come straight from the items, which match the 1900-based year
                // list and the 0-based months.
                year = yearWheel.getCurrentItem() + 1900;
                calendar.set(Calendar.YEAR, year);

                month = monthWheel.getCurrentItem();
                calendar.set(Calendar.MONTH, month);

                dayOfMonth = calendar
                        .getActualMaximum(Calendar.DAY_OF_MONTH);

                Calendar calendarToday = Calendar.getInstance(Locale.CHINA);

                int year2 = calendarToday.get(Calendar.YEAR);
                int month2 = calendarToday.get(Calendar.MONTH);
                int day2 = calendarToday.get(Calendar.DAY_OF_MONTH);


                // In the current year, months stop at today's month. A month at or past today's is
                // moved back to today's month, with days 1 to today. Example: on 15 June, picking
                // August of this year moves the wheel to June and offers days 1 to 15.
                if (year2 == year) {
                    monthAdapter = new SuffixRangeAdapter(context,
                            1, month2 + 1,
                            ResUtil.getString(R.string.dr));
                    this.monthWheel.setAdapter(monthAdapter);

                    if (month >= month2) {
                        this.monthWheel.setCurrentItem(month2, true);
                        dayAdapter = new SuffixRangeAdapter(context,
                                1, day2,
                                ResUtil.getString(R.string.ds));
                    } else {
                        dayAdapter = new SuffixRangeAdapter(context,
                                1, dayOfMonth,
                                ResUtil.getString(R.string.ds));
                    }

                } else {
                    monthAdapter = new SuffixRangeAdapter(context,
                            1, 12, ResUtil.getString(R.string.dr));
                    this.monthWheel.setAdapter(monthAdapter);
                    dayAdapter = new SuffixRangeAdapter(context,
                            1, dayOfMonth, ResUtil.getString(R.string.ds));
                }

                break;

            default:
                // Items map directly to 1900 + year and a 0-based month, and the days run from 1
                // to the month's maximum.
                baseYear = 1900;
                year = yearWheel.getCurrentItem();
                calendar.set(Calendar.YEAR, baseYear + year);

                baseMonth = 0;
                month = monthWheel.getCurrentItem();
                calendar.set(Calendar.MONTH, baseMonth + month);

                dayOfMonth = calendar
                        .getActualMaximum(Calendar.DAY_OF_MONTH);

                dayAdapter = new SuffixRangeAdapter(context,
                        1, dayOfMonth, ResUtil.getString(R.string.ds));

                break;
        }

        dayWheel.setAdapter(dayAdapter);

        // 原选中的日超出新月份天数时，回退到最后一天
        int dayIndex = oldItem;
        boolean isFix = false;
        while (true) {
            if (dayIndex >= dayAdapter.getCount()) {
                dayIndex--;

                isFix = true;
            } else {
                if (isFix)
                    dayWheel.setCurrentItem(dayIndex);
                break;
            }
        }
    }

    /**
     * 初始化wheel参数：列表选择
     */
    private void showTextPicker(String titleStr, String hintMsg) {
        // Only the list and area constructors set TYPE_TEXT_LIST. A date instance is logged and
        // ignored.
        if (type != TYPE_TEXT_LIST) {
            Logger.d("MzDataPicker",
                    "show custom data picker with wrong type!");
            return;
        }
        if (dialog == null) {
            createDialog();
        }
        Window window = dialog.getWindow();

        window.setBackgroundDrawable(new BitmapDrawable());
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        titleView = (TextView) window.findViewById(R.id.xf);
        titleView.setText(titleStr);

        // The hint view is only made visible and filled when there is text to show.
        if (!TextUtils.isEmpty(hintMsg)) {
            TextView hintView = (TextView) window.findViewById(R.id.xi);
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hintMsg);
        }

        // The first column uses the year wheel's id. The second column uses the month wheel's id
        // and is found and shown only when second-column names exist, so districtWheel stays null
        // otherwise, and the confirm handler checks for that.
        provinceWheel = (WheelView) window.findViewById(R.id.xh);
        provinceWheel.setVisibility(View.VISIBLE);

        if (districtNames != null && districtNames.length > 0) {
            districtWheel = (WheelView) window.findViewById(R.id.xj);
            districtWheel.setVisibility(View.VISIBLE);
        }

        // Does nothing when called. The two columns are independent, so scrolling reloads nothing.
        WheelScrollListener scrollListener = new WheelScrollListener() {
            @Override
            public void onScrolled(WheelView wheel, int oldValue,
                                   int newValue) {
            }
        };

        // With no names, the starting index is forced to 0 before it is used to pick the item.
        provNoIndex = provNoNames == null || provNoNames.length < 1 ? 0
                : provNoIndex;
        provinceAdapter = new WheelStringAdapter(context, provNoNames,
                provNoIndex);
        provinceWheel.setAdapter(provinceAdapter);
        provinceWheel.setCurrentItem(provNoIndex);
        provinceWheel.addScrollListener(scrollListener);
        if (districtNames != null && districtNames.length > 0) {
            districtAdapter = new WheelStringAdapter(context, districtNames,
                    districtNoIndex);
            districtWheel.setAdapter(districtAdapter);
            districtWheel.setCurrentItem(districtNoIndex);
            districtWheel.addScrollListener(scrollListener);
        } else {
            provinceWheel.setDisplayMode(1);
        }

        confirmButton = (Button) window.findViewById(R.id.xg);
        cancelButton = (Button) window.findViewById(R.id.xe);

        // The custom listener is checked first and is given the dialog without it being dismissed.
        // The single listener's branch dismisses it. With neither listener set, confirm leaves the
        // dialog open and reports nothing.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (customListener != null) {
                    int pSpecs = provinceWheel.getCurrentItem();
                    int subSpecs = (districtWheel != null) ? districtWheel
                            .getCurrentItem() : -1;

                    String proName = null;
                    String subName = null;

                    // The wheel index reads straight into the arrays given at construction,
                    // because the adapter shows those same arrays.
                    proName = provNoNames[pSpecs];
                    subName = subSpecs >= 0 ? districtNames[subSpecs] : null;

                    customListener.onCustomPicked(pSpecs, proName, subSpecs,
                            subName, dialog);

                } else if (singleListener != null) {
                    int pSpecs = provinceWheel.getCurrentItem();
                    int subSpecs = (districtWheel != null) ? districtWheel
                            .getCurrentItem() : -1;

                    String piName = null;
                    String subName = null;

                    piName = provNoNames[pSpecs];
                    subName = subSpecs >= 0 ? districtNames[subSpecs] : null;

                    singleListener.onSinglePicked(pSpecs, piName, subSpecs,
                            subName);

                    Logger.d("MzDataPicker",
                            "custom data picker result callback");

                    dialog.dismiss();
                }

            }

        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 地区选择
     */
    private void showLinkedPicker(String msg, int lev) {
        // The area constructor sets TYPE_TEXT_LIST, which is what lets it past this check.
        if (type != TYPE_TEXT_LIST) {
            Logger.d("MzDataPicker",
                    "show custom data picker with wrong type!");
            return;
        }
        if (dialog == null) {
            createDialog();
        }
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        titleView = (TextView) window.findViewById(R.id.xf);
        titleView.setText(msg);

        // The area wheels reuse the year, month and day wheel ids, and lev decides which are
        // shown.
        provinceWheel = (WheelView) window.findViewById(R.id.xh);
        cityWheel = (WheelView) window.findViewById(R.id.xj);
        districtWheel = (WheelView) window.findViewById(R.id.xk);

        // Levels 1 and 2 show the same wheels. They differ only in the single-city rule used when
        // loading cities.
        switch (lev) {
            case 0:
                provinceWheel.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
                provinceWheel.setVisibility(View.VISIBLE);
                cityWheel.setVisibility(View.VISIBLE);
                break;
            case 3:
                provinceWheel.setVisibility(View.VISIBLE);
                cityWheel.setVisibility(View.VISIBLE);
                districtWheel.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Starting indexes are forced to 0 for a level with no names.
        provNoIndex = provNoNames == null || provNoNames.length < 1 ? 0
                : provNoIndex;
        cityNoIndex = cityNames == null || cityNames.length < 1 ? 0
                : cityNoIndex;
        districtNoIndex = districtNames == null || districtNames.length < 1 ? 0
                : districtNoIndex;

        // 城市切换时刷新区级列表
        final int lev2 = lev;
        // When the city changes, this finds the new city's id in the current cities list, reloads
        // its districts, and resets the district wheel to item 0. namesOf is passed an empty name,
        // which never matches, so index stays 0 and regionId is left unchanged.
        final WheelScrollListener cityScrollListener = new WheelScrollListener() {
            @Override
            public void onScrolled(WheelView wheel, int oldValue,
                                   int newValue) {

                if (newValue != oldValue) {
                    int cid = AreaLookup.findRegionId(cities, cityNames[newValue]);
                    boolean hasAll = lev2 != 3 ? true : false;
                    districts = AreaLookup.getAreas(cid, context, hasAll);
                    districtNames = namesOf("", districts);

                    if (districtNames == null || districtNames.length < 1)
                        districtNoIndex = 0;
                    districtAdapter = new WheelStringAdapter(context,
                            districtNames, districtNoIndex);
                    districtWheel.setAdapter(districtAdapter);
                    districtWheel.setCurrentItem(0);

                }

            }
        };

        // 生成省份地区列表选择器
        provinceAdapter = new WheelStringAdapter(context, provNoNames,
                provNoIndex);
        provinceWheel.setAdapter(provinceAdapter);
        provinceWheel.setCurrentItem(provNoIndex);

        // 生成城市地区列表选择器
        if (lev != 0) {
            provinceWheel
                    .addScrollListener(new WheelScrollListener() {

                        @Override
                        public void onScrolled(WheelView wheel,
                                               int oldValue, int newValue) {
                            if (newValue != oldValue) {
                                int pid = AreaLookup.findRegionId(provinces,
                                        provNoNames[newValue]);

                                cities = AreaLookup.getAreas(pid, context,
                                        false);

                                if (lev2 == 2 && cities.size() == 1) {
                                    int cid = AreaLookup.findRegionId(cities, "");
                                    cities = AreaLookup.getAreas(cid, context,
                                            false);
                                }
                                cityNames = namesOf("", cities);
                                cityNoIndex = 0;
                                cityAdapter = new WheelStringAdapter(
                                        context, cityNames, cityNoIndex);
                                cityWheel.setAdapter(cityAdapter);
                                cityWheel.setCurrentItem(cityNoIndex);
                                cityWheel.setDisplayMode(1);

                                int cityId = AreaLookup.findRegionId(cities,
                                        cityNames[cityNoIndex]);
                                boolean hasAll = lev != 3 ? true : false;
                                districts = AreaLookup.getAreas(cityId,
                                        context, hasAll);
                                districtNames = namesOf("", districts);

                                districtNoIndex = 0;
                                districtAdapter = new WheelStringAdapter(
                                        context, districtNames,
                                        districtNoIndex);
                                districtWheel.setAdapter(districtAdapter);
                                districtWheel.setCurrentItem(districtNoIndex);

                                if (lev == 3)
                                    cityWheel.addScrollListener(cityScrollListener);
                            }

                        }

                    });
        }
        // At level 0 cityNames is null. The city wheel still receives an adapter, but the level
        // switch keeps it out of the visible set.
        cityAdapter = new WheelStringAdapter(context, cityNames,
                cityNoIndex);
        cityWheel.setAdapter(cityAdapter);
        cityWheel.setCurrentItem(cityNoIndex);
        // At every level above 0, the district list follows the city, even though the district
        // wheel is shown only at level 3.
        if (lev != 0)
            cityWheel.addScrollListener(cityScrollListener);
        cityWheel.setDisplayMode(1);

        // 生成区级地区列表选择器
        districtAdapter = new WheelStringAdapter(context, districtNames,
                districtNoIndex);
        districtWheel.setAdapter(districtAdapter);
        districtWheel.setCurrentItem(districtNoIndex);

        confirmButton = (Button) window.findViewById(R.id.xg);
        cancelButton = (Button) window.findViewById(R.id.xe);

        // Levels that are not shown report -1 indexes and ids and empty names. The ids come from
        // the list entry at the same position as the chosen name, which relies on namesOf keeping
        // the arrays and lists in the same order. The dialog is dismissed whether or not a
        // listener is set.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (areaListener != null) {
                    int pIndex = provinceWheel.getCurrentItem();
                    int cIndex = lev2 == 0 ? -1
                            : (cityWheel != null) ? cityWheel
                            .getCurrentItem() : -1;
                    int dIndex = lev2 < 3 ? -1
                            : (districtWheel != null) ? districtWheel
                            .getCurrentItem() : -1;

                    String districtName = lev2 < 3 ? ""
                            : dIndex >= 0 ? districtNames[dIndex] : null;

                    int pid = provinces.get(pIndex).RegionId;
                    String cityName = "";
                    int cid = -1;
                    if (lev2 != 0) {
                        cityName = cIndex >= 0 ? cityNames[cIndex] : null;
                        cid = cities.get(cIndex).RegionId;
                    }

                    int did = lev2 < 3 ? -1 : districts.get(dIndex).RegionId;

                    areaListener.onAreaPicked(pid, pIndex,
                            provNoNames[pIndex], cid, cIndex, cityName, did,
                            dIndex, districtName);

                    Logger.d("MzDataPicker",
                            "custom data picker result callback");
                }

                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A numeric range adapter whose item text gets a fixed suffix appended. Each date wheel passes
     * its own resource string: R.string.dq, dr, ds, dt or du.
     */
    private class SuffixRangeAdapter extends WheelRangeAdapter {
        private String suffix;
        private Context context;

        public SuffixRangeAdapter(Context context, int minString,
                                  int maxString, String suffix) {
            super(context, minString, maxString);
            this.suffix = suffix;
            this.context = context;
        }

        /**
         * Applies colour R.color.ac on top of the parent's text styling.
         */
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTextColor(context.getResources().getColor(
                    R.color.ac));
        }

        @Override
        public CharSequence getItemText(int index) {
            // A null or empty suffix leaves the parent's text as it is.
            if (TextUtils.isEmpty(suffix))
                return super.getItemText(index);
            else
                return super.getItemText(index) + suffix;
        }
    }

    /**
     * Shared between the constructors, the show methods and the scroll listeners. The listeners
     * replace these adapters whenever a higher level changes.
     */
    private WheelStringAdapter provinceAdapter;
    private WheelStringAdapter cityAdapter;
    private WheelStringAdapter districtAdapter;

    /**
     * Starting wheel positions. For list pickers, the province and district fields hold the first
     * and second columns.
     */
    private int provNoIndex = 0;
    private int cityNoIndex = 0;
    private int districtNoIndex = 0;

    /**
     * For the area picker, each array follows the order of the matching list below, so one index
     * picks out both the name and the area entry.
     */
    private String[] provNoNames;
    private String[] cityNames;
    private String[] districtNames;

    private class WheelStringAdapter extends WheelArrayAdapter<String> {
        Context context;

        public WheelStringAdapter(Context context, String[] data,
                                  int currentItem) {
            super(context, data);
            this.context = context;
        }

        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTextColor(context.getResources().getColor(
                    R.color.ac));
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            View itemView = super.getItemView(index, convertView, parent);
            return itemView;
        }
    }

    /**
     * Reloaded by the province and city scroll listeners, so the confirm handler reads ids from
     * the lists that match the names on screen.
     */
    private List<BaiduAreaBean> provinces;
    private List<BaiduAreaBean> cities;
    private List<BaiduAreaBean> districts;

    /**
     * Starting names worked out in the area constructor from the arguments or preferences. namesOf
     * uses them to find each level's starting index.
     */
    private String province;
    String city;
    String district;

}
