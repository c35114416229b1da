/*
 * Edits a list of placement areas, where each AreaBean's PutRegionalType marks it as a map point
 * (1), nationwide (2) or a province, city or district (3 to 5). On load, map points move to
 * locationAreas and a nationwide entry sets allSelected; both are removed from selectedAreas,
 * which keeps the region entries. Each row opens a picker with the type as its request code, and
 * onActivityResult replaces the matching list and redraws the summary texts. In onlyOneType mode,
 * the nationwide toggle, map points and region rows block each other through toasts and disabled
 * rows. Submitting adds nationwide and the map points back and returns the merged list.
 */
package com.mz.platform.common.area;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.WebViewActivity;
import com.mz.platform.common.webview.WebHashes;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AreaSettingActivity extends BaseActivity {
	
	/**
	 * The same key carries the list into this screen, into the region picker and back in results.
	 */
	public static final String LIST_DATA_KEY = "listDataKey";
	public static final String ONLY_ONE_THROW_TYPE = "only_one_throw_type";
	
	/**
	 * After loading it holds only type 3 to 5 entries; types 1 and 2 live in locationAreas and
	 * allSelected.
	 */
	private List<AreaBean> selectedAreas;
	private List<AreaBean> locationAreas;
	
	@ViewInject(R.id.b_)
	private View mProvince;
	
	@ViewInject(R.id.bd)
	private View mCity;
	
	@ViewInject(R.id.bh)
	private View mDistinct;

	@ViewInject(R.id.bl)
	private View mLocation;

	@ViewInject(R.id.b9)
	private ToggleButton mTbAll;
	
	@ViewInject(R.id.ba)
	private TextView mTvProvinceTxt;
	
	@ViewInject(R.id.bc)
	private TextView mTvProvince;

	@ViewInject(R.id.be)
	private TextView mTvCityTxt;
	
	@ViewInject(R.id.bg)
	private TextView mTvCity;

	@ViewInject(R.id.bi)
	private TextView mTvDistinctTxt;
	
	@ViewInject(R.id.bk)
	private TextView mTvDistinct;

	@ViewInject(R.id.bm)
	private TextView mTvLocationTxt;
	
	@ViewInject(R.id.bo)
	private TextView mTvLocation;
	
	
	// 是否全国可投入， 默认为false
	private boolean allSelected = false;
	
	
	/**
	 * Read from the intent. It chooses initStatusBar over restoreMultiSelection and turns on the
	 * stricter click rules.
	 */
	private boolean onlyOneType = false;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.f);
		setRightTxt(R.string.e9);
		setTitle(R.string.aq);
		initAreas();
	}
	
	/**
	 * 初始化数据
	 */
	private void initAreas(){
		
		locationAreas = new ArrayList<AreaBean>();
		Intent intent = getIntent();
		if(intent != null)
		{
			// A missing extra becomes an empty list, so later add, remove and submit calls never
			// meet null.
			this.selectedAreas = (List<AreaBean>) intent.getSerializableExtra(LIST_DATA_KEY);
			this.onlyOneType = intent.getBooleanExtra(ONLY_ONE_THROW_TYPE, false);
			if(this.selectedAreas != null)
			{
				if(onlyOneType){
					this.initStatusBar();
				}else {
					restoreMultiSelection();
				}
			}else
			{
				this.selectedAreas = new ArrayList<AreaBean>();
			}
		}else
		{
			this.selectedAreas = new ArrayList<AreaBean>();
		}
	}
	
	/**
	 * 设置单选类型的状态栏
	 */
	private void initStatusBar()
	{
		// Only the last entry is read. For example, a list ending in a city entry shows that
		// entry's province and city and clears the district text. A last entry of type 1 or 2 is
		// moved out of selectedAreas, and submitSelection adds it back later.
		if(selectedAreas == null || selectedAreas.size() <= 0){
			mTvProvince.setText("");
			mTvCity.setText("");
			mTvDistinct.setText("");
		} else {
			AreaBean area = selectedAreas.get(selectedAreas.size() - 1);
			switch(area.PutRegionalType){
			case 1:
				locationAreas.add(area);
				selectedAreas.remove(area);
				break;
			case 2:
				allSelected = true;
				selectedAreas.remove(area);
				mTbAll.setChecked(true);
				this.updateTypeEnabled();
				break;
			case 3:
				mTvProvince.setText(area.Province);
				mTvCity.setText("");
				mTvDistinct.setText("");
				break;
			case 4:
				mTvProvince.setText(area.Province);
				mTvCity.setText(area.City);
				mTvDistinct.setText("");
				break;
			case 5:
				mTvProvince.setText(area.Province);
				mTvCity.setText(area.City);
				mTvDistinct.setText(area.District);
				break;
			}
		}
		
		if(locationAreas == null || locationAreas.size() == 0){
			mTvLocation.setText("");
		}else {
			// The map summary shows only a count, formatted through string ap.
			mTvLocation.setText(this.getString(R.string.ap, locationAreas.size()));
		}
	}
	
	/**
	 * 设置复选类型的状态栏
	 */
	private void restoreMultiSelection(){
		
		// Each region type's names are joined with commas, and the trailing comma is cut at
		// lastIndexOf; for example "A,B," becomes "A,B". The loop runs over a copy because it
		// removes type 1 and 2 entries from selectedAreas.
		if(selectedAreas == null || selectedAreas.size() <= 0){
			mTvProvince.setText("");
			mTvCity.setText("");
			mTvDistinct.setText("");
		} else {
			StringBuilder provinces = new StringBuilder();
			StringBuilder citys = new StringBuilder();
			StringBuilder distincts = new StringBuilder();
			List<AreaBean> list = new ArrayList<AreaBean>(selectedAreas);
			for(int i = 0; i < list.size(); i++){
				AreaBean areaBean = list.get(i);
				switch (areaBean.PutRegionalType) {
				case 1:
					locationAreas.add(areaBean);
					selectedAreas.remove(areaBean);
					break;
				case 2:
					allSelected = true;
					selectedAreas.remove(areaBean);
					break;
				case 3:
					provinces.append(areaBean.Province + ",");
					break;
				case 4:
					citys.append(areaBean.City + ",");
					break;
				case 5:
					distincts.append(areaBean.District + ",");
					break;
				}
			}

			// When nationwide is flagged, the region texts are left as they were and the rows are
			// disabled instead.
			if (allSelected) {
				mTbAll.setChecked(true);
				this.updateTypeEnabled();
			}else {
				if (provinces.length() != 0) {
					mTvProvince.setText(provinces.substring(0,
							provinces.lastIndexOf(",")));
				}else {
					mTvProvince.setText("");
				}
				if (citys.length() != 0) {
					mTvCity.setText(citys.substring(0, citys.lastIndexOf(",")));
				}else {
					mTvCity.setText("");
				}
				if (distincts.length() != 0) {
					mTvDistinct.setText(distincts.substring(0,
							distincts.lastIndexOf(",")));
				} else{
					mTvDistinct.setText("");
				}
			}
		}
		if(locationAreas == null || locationAreas.size() == 0){
			mTvLocation.setText("");
		}else {
			mTvLocation.setText(this.getString(R.string.ap, locationAreas.size()));
		}
	}
	
	@OnClick({R.id.b8,R.id.b9,R.id.b_,R.id.bd,R.id.bh,R.id.bl,R.id.w0,R.id.w5})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			submitSelection();
			break;
		case R.id.w5:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(WebViewActivity.WEB_TYPE_KEY, WebHashes.AREA_SETTING_HELP);
			startActivity(intent);
			break;
		case R.id.bl:
			// In single mode, map points open only when nationwide is off and all three region
			// texts are empty; otherwise toast bw is shown.
			if(onlyOneType){
				if(!mTbAll.isChecked() && TextUtils.isEmpty(mTvProvince.getText().toString()) &&
						TextUtils.isEmpty(mTvCity.getText().toString()) && TextUtils.isEmpty(mTvDistinct.getText().toString())){
					pickArea(1);
				}else{
					ToastUtil.show(this, R.string.bw);
				}
			}else{
				pickArea(1);
			}
			break;
		// This row flips the toggle by hand. Single mode refuses when any region or map point
		// exists; multi mode refuses only when regions exist, so map points may stay alongside
		// nationwide.
		case R.id.b8:
			if(onlyOneType){
				if((selectedAreas != null && selectedAreas.size() != 0) ||
						(locationAreas != null && locationAreas.size() != 0 )){
					this.allSelected = false;
					mTbAll.setChecked(false);
					ToastUtil.show(this, R.string.bv);
				}else{
					mTbAll.setChecked(mTbAll.isChecked() ? false : true);
					this.allSelected = mTbAll.isChecked();
					this.updateTypeEnabled();
				}
			}else{
				if(selectedAreas != null && selectedAreas.size() != 0){
					this.allSelected = false;
					mTbAll.setChecked(false);
					ToastUtil.show(this, R.string.bu);
				}else{
					mTbAll.setChecked(mTbAll.isChecked() ? false : true);
					this.allSelected = mTbAll.isChecked();
					this.updateTypeEnabled();
				}
			}
			break;
		// The ToggleButton has already changed its own checked state when clicked, so this case
		// only reads it. The same refusal rules apply as for the row.
		case R.id.b9:
			if(onlyOneType){
				if((selectedAreas != null && selectedAreas.size() != 0) ||
						(locationAreas != null && locationAreas.size() != 0 )){
					this.allSelected = false;
					mTbAll.setChecked(false);
					ToastUtil.show(this, R.string.bv);
				}else{
					this.allSelected = mTbAll.isChecked();
					this.updateTypeEnabled();
				}
			}else{
				if(selectedAreas != null && selectedAreas.size() != 0){
					this.allSelected = false;
					mTbAll.setChecked(false);
					ToastUtil.show(this, R.string.bu);
				}else{
					this.allSelected = mTbAll.isChecked();
					this.updateTypeEnabled();
				}
			}
			break;
		case R.id.b_:
			onTypeClicked(3);
			break;
		case R.id.bd:
			onTypeClicked(4);
			break;
		case R.id.bh:
			onTypeClicked(5);
			break;
		}
	}
	
	/**
	 * 点击省、市、区域时，允许的情况下打开选择
	 */
	private void onTypeClicked(final int areaType) {
		// In single mode the tap is ignored, with no message, while nationwide is on or map points
		// exist.
		if (onlyOneType) {
			if (!mTbAll.isChecked()
					&& TextUtils.isEmpty(mTvLocation.getText().toString())) {
				pickArea(areaType);
			} 
		} else {
			pickArea(areaType);
		}
	}
	
	/**
	 * 选择区域
	 */
	private void pickArea(final int areaType){
		// Existing entries of this type; a non-empty list makes the user choose between editing
		// and clearing.
		List<AreaBean> dataList = getAreaTypeList(areaType);
		final Intent intent = new Intent();
		switch (areaType) {
		case 1:
			// In multi mode with existing points, the result list opens. Otherwise the map picker
			// opens, with 301 for single mode and 300 for multi mode.
			if(locationAreas != null && locationAreas.size() > 0 && !onlyOneType){
				intent.setClass(this, MapResultActivity.class);
				intent.putExtra(LIST_DATA_KEY, (Serializable) locationAreas);
			}else {
				intent.setClass(this, MapSelectActivity.class);
				intent.putExtra("mapDataKey", (Serializable) locationAreas);
				intent.putExtra("mapTypeKey", onlyOneType ? 301 : 300);
			}
			break;
		case 3:
		case 4:
		case 5:
			intent.setClass(this, AreaSelectActivity.class);
			intent.putExtra(LIST_DATA_KEY, (Serializable) selectedAreas);
			intent.putExtra(AreaSelectActivity.AREA_TYPE_KEY, areaType);
			intent.putExtra(AreaSettingActivity.ONLY_ONE_THROW_TYPE, onlyOneType);
			break;
		}
		// In single mode, a non-empty text also counts as existing data. For example, with a city
		// chosen, tapping province finds no type 3 entries, but the province text is filled, so
		// the dialog is still shown.
		boolean clearStatus = true;
		if(onlyOneType){
			switch(areaType){
			case 3:
				if(!TextUtils.isEmpty(mTvProvince.getText().toString())){
					clearStatus = false;
				}
				break;
			case 4:
				if(!TextUtils.isEmpty(mTvCity.getText().toString())){
					clearStatus = false;
				}
				break;
			case 5:
				if(!TextUtils.isEmpty(mTvDistinct.getText().toString())){
					clearStatus = false;
				}
				break;
			}
		}
		// The request code equals areaType, so onActivityResult knows which list to replace.
		// Option 0 opens the picker and option 1 clears this type.
		if((dataList != null && dataList.size() != 0) || !clearStatus){
			final ConfirmDialog2 dialog = new ConfirmDialog2(this, 0, R.array.d, null, 201);
			dialog.setOnOptionSelectedListener(new ConfirmDialog2.OnOptionSelectedListener() {
				
				@Override
				public void onOptionSelected(int position, String value) {
					switch (position) {
					case 0:
						startActivityForResult(intent, areaType);
						break;
					case 1:
						clearArea(areaType);
						break;
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}else{
			startActivityForResult(intent, areaType);
		}
	}
	
	/**
	 * 清除一种类型下所有已选的区域
	 */
	private void clearArea(int areaType){
		// Removal runs over a copy of the list. In single mode selectedAreas is then emptied
		// completely, so clearing one region type drops every region entry before the redraw.
		if(areaType == 1){
			locationAreas.clear();
		}else{
			List<AreaBean> list = new ArrayList<AreaBean>(selectedAreas);
			for(int i = 0; i < list.size();i++){
				AreaBean areaBean = list.get(i);
				if(areaType == areaBean.PutRegionalType){
					selectedAreas.remove(areaBean);
				}
			}
		}
		if(onlyOneType){
			selectedAreas = new ArrayList<AreaBean>();
			this.initStatusBar();
		}else{
			restoreMultiSelection();
		}
		
	}
	
	/**
	 * 取出一种类型下的所有区域
	 */
	public List<AreaBean> getAreaTypeList(int areaType){
		// Type 1 reads locationAreas and every other type reads selectedAreas. It returns a new
		// list, which is empty when nothing matches.
		List<AreaBean> list = new ArrayList<AreaBean>();
		List<AreaBean> loadList;
		if(areaType == 1){
			loadList = locationAreas;
		}else {
			loadList = selectedAreas;
		}
		for(int i = 0; i < loadList.size();i++){
			AreaBean area = loadList.get(i);
			if(areaType == area.PutRegionalType){
				list.add(area);
			}
		}
		return list;
	}
	
	/**
	 * 移除一种类型下的所有区域
	 */
	public void removeByType(int areaType)
	{
		// The same filtered removal as clearArea, but without redrawing the summary texts.
		List<AreaBean> list = new ArrayList<AreaBean>();
		list.addAll(selectedAreas);
		for(int i = 0; i < list.size(); i++){
			AreaBean area = list.get(i);
			if(area.PutRegionalType == areaType){
				selectedAreas.remove(area);
			}
		}
	}
	
	/**
	 * 返回按钮的回调函数，保存所选数据
	 */
	private void submitSelection() {

		// Nationwide is stored as a bare AreaBean with only PutRegionalType 2. It is added again
		// here because loading removed the original. This changes selectedAreas itself before it
		// is returned.
		if(allSelected)
		{
			AreaBean defaultAreaBean = new AreaBean();
			defaultAreaBean.PutRegionalType = 2;
			selectedAreas.add(defaultAreaBean);
		}
		selectedAreas.addAll(locationAreas);
		
		Intent intent = new Intent();
		intent.putExtra(LIST_DATA_KEY, (Serializable) selectedAreas);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 返回键的点击事件，保存所选数据并返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back saves and returns the selection rather than discarding it, just like the back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			submitSelection();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 根据是否选中了'全国'，更新省、市、区域的按钮是否可点击
	 */
	private void updateTypeEnabled() {
		// The map row is disabled only in single mode, because in multi mode map points may be
		// combined with nationwide.
		boolean enabled = true;
		if (allSelected) {
			enabled = false;
		} else{
			enabled = true;
		}
		mProvince.setEnabled(enabled);
		mCity.setEnabled(enabled);
		mDistinct.setEnabled(enabled);
		if(onlyOneType){
			mLocation.setEnabled(enabled);
		}
		if (!enabled) {
			int color = Color.parseColor("#CCCCCC");
			mTvProvinceTxt.setTextColor(color);
			mTvCityTxt.setTextColor(color);
			mTvDistinctTxt.setTextColor(color);
			if(onlyOneType){
				mTvLocationTxt.setTextColor(color);
			}
		} else {
			int color = Color.parseColor("#222222");
			mTvProvinceTxt.setTextColor(color);
			mTvCityTxt.setTextColor(color);
			mTvDistinctTxt.setTextColor(color);
			if(onlyOneType){
				mTvLocationTxt.setTextColor(color);
			}
		}
	}
	
	/**
	 * 接收返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result is used only when it is RESULT_OK with data. In single mode the map picker
		// returns one AreaBean, which is wrapped in a list. A null map result leaves locationAreas
		// unchanged, while a null region result clears selectedAreas.
		if(data != null && resultCode == RESULT_OK){
			List<AreaBean> areas = null;
			switch (requestCode) {
			case 1:
				if(this.onlyOneType){
					AreaBean area = (AreaBean) data.getSerializableExtra("mapDataKey");
					if(area != null){
						areas = new ArrayList<AreaBean>();
						areas.add(area);
					}
				}else {
					areas = (List<AreaBean>) data
								.getSerializableExtra("mapDataKey");
				}
				if(areas != null){
					locationAreas = areas;
				}
				break;
			case 3:
			case 4:
			case 5:
				areas = (List<AreaBean>) data.getSerializableExtra(LIST_DATA_KEY);
				if(areas != null){
					selectedAreas = areas;
				}else {
					selectedAreas.clear();
				}
				break;
			}
			if(onlyOneType){
				this.initStatusBar();
			}else {
				this.restoreMultiSelection();
			}
			
		}
	}
}
