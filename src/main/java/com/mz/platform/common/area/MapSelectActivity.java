/*
 * Map picker on a Baidu map that yields one location or a list of them, and can also just display
 * a location. The start point comes from the intent (a single AreaBean, or a list plus an optional
 * position to edit); if there is none, the device is located. Map taps, marker drags, the device
 * fix and POI search hits all end in a reverse geocode, whose result fills the shared currentArea
 * and enables the confirm button. What confirm does depends on mapType. The search box shows saved
 * keywords from a local database when it is empty and live suggestions otherwise.
 */
package com.mz.platform.common.area;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.dialog.ConfirmDialog;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.InputMethodUtils;
import com.mz.platform.util.Logger;
import com.mz.platform.util.database.AppDatabaseHelper;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图选点界面. 可返回一个或多个位置; 可仅查看, 可编辑.
 */

public class MapSelectActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMarkerDragListener, OnGetGeoCoderResultListener,
        OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

    /**
     * Values for MAP_TYPE_MAP that choose the confirm action in onClick: MULTI collects areas into
     * a list through dialogs, ONLY returns the single area at once, and ONLY_INPUT first asks for
     * text to append to the address.
     */
    public static final int TYPE_LOCATION_MULTI = 300;
    public static final int TYPE_LOCATION_ONLY = 301;
    public static final int TYPE_LOCATION_ONLY_INPUT = 302;

    /**
     * Intent extra keys. MAP_DATA_KEY carries both the input and the result, as either one
     * AreaBean or a List<AreaBean>.
     */
    public static final String MAP_DATA_KEY = "mapDataKey";
    public static final String MAP_TITLE = "mapTitleKey";
    public static final String MAP_TIP_TEXT = "mapTipKey";
    public static final String MAP_TYPE_MAP = "mapTypeKey";
    public static final String MAP_JUST_VIEW = "mapViewPosition";

    @ViewInject(R.id.jh)
    private MapView mMapView;
    @ViewInject(R.id.jj)
    private TextView mTvAddr;
    @ViewInject(R.id.ji)
    private AutoCompleteTextView mSearchInput;

    private BaiduMap baiduMap;
    private BitmapDescriptor markerIcon;

    /** 百度地图服务 */
    private SuggestionSearch suggestionSearch;
    private ArrayAdapter<String> suggestionAdapter;
    /**
     * Set when a dropdown item is picked so that a suggestion reply arriving later does not reopen
     * the dropdown; cleared by any text change, or by a click while there is text.
     */
    private boolean suppressSuggest;
    /** 地址编码服务类 */
    private GeoCoder geoCoder;
    /** 检索兴趣点服务类 */
    private PoiSearch poiSearch = null;
    /**
     * Records that a failed city search has already fallen back to a nearby search, so a second
     * failure shows a message instead of searching again.
     */
    private boolean nearbyRetried;

    /** 选择地址类型, 决定选择方式 */
    private int mapType = TYPE_LOCATION_ONLY;
    /** 当前被选择的地址 */
    private AreaBean currentArea;
    /** 已选择地址 */
    private List<AreaBean> selectedAreas;
    /** 从baiduMap中获得位置 */
    private LocationClient locationClient;
    /** 是否第一次定位 */
    private boolean firstLocate = true;

    private final String logTag = MapSelectActivity.class.getSimpleName();

    /** 是否仅浏览. true, 不允许拖拽坐标或更新地址. */
    private boolean viewOnly = false;
    /** 被修改数据在列表的位置 */
    private int motifyPosition = -1;

    /**
     * initView must run before initData, because initData moves the marker and changes listeners
     * on the baiduMap that initView sets up.
     */
    @Override
    public void addViewIntoContent() {
        addView(R.layout.af);
        setRightTxt(R.string.n);
        initView();
        initData();
    }

    public void initView() {
        setTitle(R.string.bz);

        // The marker icon is created once and reused by every moveMarkerTo call.
        baiduMap = mMapView.getMap();
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.jx);
        /** 地图点击事件 */
        baiduMap.setOnMapClickListener(this);
        /** 标注拖动事件 */
        baiduMap.setOnMarkerDragListener(this);

        mMapView.showZoomControls(false);

        // A single geocoder serves map taps, marker drags, location fixes and POI hits; all of its
        // replies arrive in onGetReverseGeoCodeResult.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        // 查找搜索下拉栏选择事件
        mSearchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion blocks further suggestion replies, clears the dropdown
                // after one second, and searches for the picked text.
                suppressSuggest = true;
                mSearchInput.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        suggestionAdapter.clear();
                        suggestionAdapter.notifyDataSetChanged();
                    }
                }, 1000);
                String key = mSearchInput.getText().toString();
                searchPoi(key);
            }
        });

        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);

        mSearchInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String key = mSearchInput.getText().toString();
                // With empty input, the dropdown shows up to 20 recent keywords from the history
                // table after 500 ms instead of asking for suggestions.
                if (key.length() == 0) {
                    mSearchInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSuggestions(loadSearchHistory());
                            mSearchInput.showDropDown();
                        }
                    }, 500);
                } else {
                    suppressSuggest = false;
                    requestSuggestion(key);
                }
            }
        });

        // 监听enter及搜索按钮点击事件
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter or the search key runs a POI search only when there is text; the event is
                // always consumed.
                String key = mSearchInput.getText().toString();
                if (!TextUtils.isEmpty(key)) {
                    searchPoi(key);
                }
                return true;
            }
        });

        // 监听文本改变事件
        mSearchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit re-enables suggestions and then splits the same way as a click: empty
                // text shows history, other text requests suggestions.
                suppressSuggest = false;
                String key = mSearchInput.getText().toString();
                if (key.length() == 0) {
                    mSearchInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSuggestions(loadSearchHistory());
                            mSearchInput.showDropDown();
                        }
                    }, 500);
                } else {
                    requestSuggestion(key);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 在地图模式中所搜兴趣点
     * 
     * @param key
     */
    private void searchPoi(String key) {
        // The POI search service is created on first use; searchNearby depends on it existing,
        // which holds because it is only called from a POI result.
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
            poiSearch.setOnGetPoiSearchResultListener(this);
        }
        poiSearch.searchInCity((new PoiCitySearchOption()).city(key).keyword(key));
        InputMethodUtils.hideSoftInput(MapSelectActivity.this);
        // suggestionAdapter is still null if no dropdown has been shown yet, so the delayed clear
        // checks it first.
        mSearchInput.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (suggestionAdapter == null) {
                    return;
                }
                suggestionAdapter.clear();
                suggestionAdapter.notifyDataSetChanged();
            }
        }, 500);
        Toast.makeText(MapSelectActivity.this, getString(R.string.c_) + key, Toast.LENGTH_SHORT).show();
    }

    /**
     * 自动补全输入框, 更新建议列表
     * 
     * @param key
     */
    private void requestSuggestion(String key) {
        // Suggestions arrive asynchronously in onGetSuggestionResult.
        suggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(key).city(key));
    }

    /**
     * 设置自动补全列表适配器
     * 
     * @param list
     */
    private void setSuggestions(List<String> list) {

        // Each call builds a new adapter and replaces the one on the input, so earlier entries are
        // dropped.
        suggestionAdapter = new ArrayAdapter<String>(MapSelectActivity.this, R.layout.c4);
        // ArrayAdapter.addAll 仅在 API 11 及以上可用
        if (AppState.sdkVersion > 10) {
            suggestionAdapter.addAll(list);
        } else {
            for (String s : list) {
                suggestionAdapter.add(s);
            }
        }

        mSearchInput.setAdapter(suggestionAdapter);
    }

    /**
     * 从本地数据库中查询搜索历史
     * 
     * @return
     */
    private List<String> loadSearchHistory() {
        String keyword;
        List<String> kws = new ArrayList<String>();
        try {
            AppDatabaseHelper db = AppDatabaseHelper.getInstance(this);
            // Reads the newest 20 rows of MapInputHistroy by Time and takes column 1 as the
            // keyword; on any exception, the keywords read so far are returned, possibly none.
            Cursor cursor = db.queryLimit("MapInputHistroy", "Time DESC", "20");
            try {
                while (cursor.moveToNext()) {
                    keyword = cursor.getString(1);
                    kws.add(keyword);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kws;
    }

    /**
     * 保存搜索关键字到本地数据库
     * 
     * @param key
     */
    private void saveSearchHistory(String key) {
        // Stores the keyword with the current time. When insert2 reports -1, the row with the same
        // escaped Keyword is updated instead, which refreshes its Time so it sorts first in
        // loadSearchHistory.
        ContentValues newValues = new ContentValues();
        newValues.put("Keyword", key);
        newValues.put("Time", System.currentTimeMillis());

        try {
            if (AppDatabaseHelper.getInstance(this).insert2("MapInputHistroy", newValues) == -1) {
                AppDatabaseHelper.getInstance(this).update2("MapInputHistroy", newValues, "Keyword=" + DatabaseUtils.sqlEscapeString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initData() {
        // Defaults, used when the intent supplies nothing: an empty list and a fresh area.
        selectedAreas = new ArrayList<AreaBean>();
        currentArea = newEmptyArea();

        Intent intent = getIntent();
        double lat = 0, lng = 0;

        if (intent != null) {
            Serializable data = intent.getSerializableExtra(MAP_DATA_KEY);
            String titleKey = intent.getStringExtra(MAP_TITLE);

            mapType = intent.getIntExtra(MAP_TYPE_MAP, TYPE_LOCATION_ONLY);
            motifyPosition = intent.getIntExtra(MapResultActivity.MOTIFY_POSITION, -1);
            viewOnly = intent.getBooleanExtra(MAP_JUST_VIEW, false);

            // For a list with an edit position, that item becomes currentArea and is taken out of
            // the list, and returnResult puts it back at the same index; for example, with [A, B,
            // C] and position 1 the screen edits B while the list is [A, C], and it returns [A,
            // B', C].
            if (data != null) {
                if (data instanceof AreaBean) {
                    currentArea = (AreaBean) data;
                } else if (data instanceof List) {
                    selectedAreas = (List<AreaBean>) data;

                    if (motifyPosition != -1) {
                        currentArea = selectedAreas.get(motifyPosition);
                        selectedAreas.remove(motifyPosition);
                    }
                }
            }

            if (selectedAreas == null && mapType == TYPE_LOCATION_MULTI) {
                selectedAreas = new ArrayList<AreaBean>();
            }

            if (!TextUtils.isEmpty(titleKey)) {
                setTitle(titleKey);
            }

            // A latitude or longitude of exactly 0 counts as no position, so the device is
            // located; otherwise the marker goes to the stored point and its stored address is
            // shown.
            if (currentArea == null || currentArea.Lng == 0 || currentArea.Lat == 0) {
                startLocation();
            }

            else {
                lat = currentArea.Lat;
                lng = currentArea.Lng;
                moveMarkerTo(new LatLng(lat, lng));
                updateAddress(currentArea.DetailAddress);
            }

            // View-only mode hides the confirm button and detaches marker dragging; map taps and
            // drag ends also check viewOnly themselves.
            if (viewOnly) {
                setRightVisibility(View.INVISIBLE);
                baiduMap.setOnMarkerDragListener(null);
            }
        }

        else {
            startLocation();
        }

        // 设置地图缩放级别
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(17);
        baiduMap.setMapStatus(update);
    }

    private void updateAddress(String addr) {

        // The confirm button is enabled only when there is an address; an empty one is stored as
        // "" so onClick also refuses to confirm.
        if (TextUtils.isEmpty(addr)) {
            rightText.setEnabled(false);
            currentArea.DetailAddress = "";
            mTvAddr.setVisibility(View.GONE);
        } else {
            rightText.setEnabled(true);
            currentArea.DetailAddress = addr;
            mTvAddr.setText(addr);
            mTvAddr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 默认根据百度地图的自动定位
     */
    private void startLocation() {
        // The progress dialog is closed by LocationReceiver once a fix arrives. The client is
        // built once and restarted on every call, including "continue" in showFinishDialog; it
        // asks for bd09ll coordinates and an address string.
        showProgressDialog("", true);
        if (locationClient == null) {
            baiduMap.setMyLocationEnabled(true);
            locationClient = new LocationClient(this);
            locationClient.registerLocationListener(new LocationReceiver());
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            locationClient.setLocOption(option);
        }
        locationClient.start();
    }

    /**
     * 初始化地址
     * 
     * @return
     */
    private AreaBean newEmptyArea() {
        // Fresh areas carry these fixed type values; this is used at start and after each area is
        // added in multi mode.
        AreaBean areaBean = new AreaBean();
        areaBean.PutRegionalType = 1;
        areaBean.LocationType = 2;

        return areaBean;
    }

    /**
     * 从baiduMap中获取位置坐标, 设置marker
     * 
     * @param latLng
     */
    private void moveMarkerTo(LatLng latLng) {
        // clear removes every overlay, POI markers included, so only this one marker is left. It
        // also writes the point into currentArea, and the marker is draggable so that
        // onMarkerDragEnd can fire.
        baiduMap.clear();
        currentArea.Lat = latLng.latitude;
        currentArea.Lng = latLng.longitude;

        // 定义Maker坐标点
        MarkerOptions option = new MarkerOptions().position(latLng).icon(markerIcon).draggable(true);
        baiduMap.addOverlay(option);

        // 定义地图状态
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(msu);
    }

    @Override
    public void onPause() {
        // MapView has to receive the activity's pause, resume and destroy calls.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops location, releases the map view and destroys the search services; with mMapView
        // set to null, LocationReceiver ignores any fix that arrives later.
        if (locationClient != null)
            locationClient.stop();

        baiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        if (poiSearch != null) {
            poiSearch.destroy();
        }

        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }

        if (geoCoder != null) {
            geoCoder.destroy();
        }
        super.onDestroy();
    }

    @Override
    @OnClick({ R.id.w0, R.id.w5 })
    public void onClick(View v) {
        switch (v.getId()) {
        // w0 leaves without setting a result.
        case R.id.w0:
            finish();
            break;
        case R.id.w5:
            if (viewOnly)
                break;

            // Confirming needs an address and non-zero coordinates; otherwise the tap does
            // nothing.
            if (currentArea == null || TextUtils.isEmpty(currentArea.DetailAddress) || currentArea.Lat == 0 || currentArea.Lng == 0) {
                return;
            }

            switch (mapType) {
            case TYPE_LOCATION_MULTI:
                showAddDialog();
                break;
            case TYPE_LOCATION_ONLY:
                returnResult();
                break;
            case TYPE_LOCATION_ONLY_INPUT:
                showEditDialog();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * 选择不同的地址操作
     */
    private void showAddDialog() {
        // The dialog shows the chosen address. On confirm, a new area is appended and currentArea
        // is reset before the finish dialog is shown; an edited area is instead put back at its
        // position by returnResult.
        String deleteMsg = getString(R.string.c2, currentArea.DetailAddress);
        final ConfirmDialog2 dialog = new ConfirmDialog2(this, deleteMsg, R.string.c3);
        dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {

            @Override
            public void onClick() {
                // 修改已有地址时, 由 returnResult 放回原位置
                if (motifyPosition == -1) {
                    selectedAreas.add(currentArea);
                    currentArea = newEmptyArea();
                }
                dialog.dismiss();
                if (motifyPosition != -1)
                    returnResult();
                else
                    showFinishDialog();
            }
        });
        dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {

            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 询问是否结束选择地址
     */
    private void showFinishDialog() {
        // Continue locates the device again so another area can be picked; finish returns the
        // collected list.
        final ConfirmDialog2 dialog = new ConfirmDialog2(this, R.string.c4, 0);
        dialog.setPositiveButton(R.string.c5, new ConfirmDialog2.ButtonListener() {

            @Override
            public void onClick() {
                startLocation();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.c6, new ConfirmDialog2.ButtonListener() {

            @Override
            public void onClick() {
                dialog.dismiss();
                returnResult();
            }
        });
        dialog.show();
    }

    /**
     * 编辑地址详细内容
     */
    private void showEditDialog() {
        View v = View.inflate(this, R.layout.dg, null);
        TextView mTvMapDialogContentTop = (TextView) v.findViewById(R.id.a2d);
        final EditText mEtEditDialogText = (EditText) v.findViewById(R.id.a2e);

        mTvMapDialogContentTop.setText(currentArea.DetailAddress);
        final ConfirmDialog dialog = new ConfirmDialog(v);

        dialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trimmed input is appended to the geocoded address with no separator, so "X
                // Road" plus "Room 3" becomes "X RoadRoom 3".
                currentArea.DetailAddress = currentArea.DetailAddress + mEtEditDialogText.getText().toString().trim();
                dialog.dismiss();
                returnResult();
            }
        });

        dialog.show();
    }

    /**
     * 将选择地址返回给上一个页面
     */
    private void returnResult() {
        Intent intent = new Intent();
        // Multi mode returns the whole list, with an edited area put back at its original index,
        // and saves it to HistoryLocationStore, which MapResultActivity reads for its history
        // button. Other modes return currentArea alone.
        if (mapType == TYPE_LOCATION_MULTI) {
            if (motifyPosition != -1 && currentArea != null)
                selectedAreas.add(motifyPosition, currentArea);
            intent.putExtra(MAP_DATA_KEY, (Serializable) selectedAreas);
            HistoryLocationStore.saveLocations(this, selectedAreas);
        } else {
            intent.putExtra(MAP_DATA_KEY, currentArea);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    // -------------------地图点击事件--------------------------------
    @Override
    public void onMapClick(LatLng latLng) {
        if (viewOnly)
            return;

        // The address is cleared first, so confirm is refused until the reverse geocode fills it.
        // The marker moves right away.
        showProgressDialog("", true);
        currentArea.DetailAddress = "";

        geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(latLng));
        // 更新地图上Marker 的位置
        moveMarkerTo(latLng);
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        // Returning false leaves taps on the map's own POIs to default handling.
        return false;
    }

    /**
     * Handles fixes from the location client; stopping the client after each fix means every
     * startLocation call gives one update.
     */
    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null)
                return;

            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            if (firstLocate) {
                firstLocate = false;

            }

            // When the fix has no address string, a reverse geocode is requested; meanwhile
            // updateAddress gets an empty value and disables confirm until that result arrives.
            String addressString = location.getAddrStr();
            if (TextUtils.isEmpty(addressString)) {
                geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(ll));
            }

            currentArea.Province = location.getProvince();
            currentArea.City = location.getCity();
            currentArea.District = location.getDistrict();

            updateAddress(addressString);

            // 更新地图上Marker 的位置
            moveMarkerTo(ll);

            // 定位完成后停止
            locationClient.stop();

            closeProgressDialog();
        }
    }

    // ---------------------坐标地址转换事件------------------------------
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    /**
     * 获取地理位置确定地址信息
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        closeProgressDialog();
        // On error, the failure is only logged, and the area keeps the coordinates from
        // moveMarkerTo with an empty address, so confirm stays disabled. On success, the region,
        // coordinates and address are all taken from the result.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Logger.e(logTag, "Reverse geo error");
        } else {
            currentArea.Province = result.getAddressDetail().province;
            currentArea.City = result.getAddressDetail().city;
            currentArea.District = result.getAddressDetail().district;
            currentArea.Lat = result.getLocation().latitude;
            currentArea.Lng = result.getLocation().longitude;
            updateAddress(result.getAddress());
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // A marker drop is treated the same as a map tap.
        if (viewOnly) {
            return;
        }
        showProgressDialog("", true);
        currentArea.DetailAddress = "";

        geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(marker.getPosition()));
        moveMarkerTo(marker.getPosition());
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    // ---------------------POI地址转换事件------------------------------
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // A failed or empty city search retries once as a nearby search around currentArea (page
        // 1), whose reply also lands here. A second failure shows a message and resets the flag,
        // so the next search again gets one retry.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getAllPoi() == null || result.getAllPoi().size() == 0) {
            if (nearbyRetried) {
                showMsg(R.string.oe, Toast.LENGTH_SHORT);
                nearbyRetried = false;
            } else {
                nearbyRetried = true;
                searchNearby(1, mSearchInput.getText().toString());
            }
            return;
        }
        // Only searches that return POIs are saved to history.
        nearbyRetried = false;
        saveSearchHistory(mSearchInput.getText().toString());

        // Replaces the single marker with a POI overlay that handles marker taps. It centres on
        // the first hit and reverse geocodes it so that currentArea follows that hit, then zooms
        // to fit all hits.
        baiduMap.clear();
        PoiOverlay overlay = new PoiMarkerOverlay(baiduMap);
        baiduMap.setOnMarkerClickListener(overlay);
        overlay.setData(result);

        PoiInfo info = result.getAllPoi().get(0);
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(info.location);
        baiduMap.animateMapStatus(msu);
        geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(info.location));

        overlay.addToMap();
        overlay.zoomToSpan();
    }

    private class PoiMarkerOverlay extends PoiOverlay {
        public PoiMarkerOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            // Tapping a POI marker reverse geocodes that POI, making it the current area;
            // returning true consumes the tap.
            PoiInfo info = getPoiResult().getAllPoi().get(index);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(info.location));
            return true;
        }
    }

    private void searchNearby(int pageNum, String keyword) {
        // The nearby search is centred on currentArea's coordinates.
        if (currentArea != null) {
            PoiNearbySearchOption option = new PoiNearbySearchOption();
            option.location(new LatLng(currentArea.Lat, currentArea.Lng));
            option.keyword(keyword);
            option.pageNum(pageNum);
            poiSearch.searchNearby(option);
        }
    }

    // ----------------------自动补全设置-------------------------

    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        // Replies are ignored while suggestions are blocked, and suggestions with a null key are
        // skipped.
        if (result == null || result.getAllSuggestions() == null || suppressSuggest) {
            return;
        }
        List<String> tips = new ArrayList<String>();
        for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
            if (info.key != null)
                tips.add(info.key);
        }

        setSuggestions(tips);

        mSearchInput.showDropDown();
    }
}
