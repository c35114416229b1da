/*
 * Form for adding or editing a delivery address. Setup loads a DeliveryBean passed under
 * delivery_address_key (edit mode, with the form filled in) or creates an empty one, so
 * deliveryBean is non-null afterwards. The area picker fills province, city and district through
 * LocationSelectListener. Saving validates the fields, copies them into the bean and posts the
 * whole bean as a JSON body, with SaveAddressResponseHandler taking the reply.
 */
package com.mz.mall.mine.deliveryaddress;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.CheckHelper;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.http.HttpRequestManager;
import com.mz.platform.util.http.HttpRequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.datapicker.AreaWheelPicker;

/**
 * 编辑配送收获地址
 */
public class DeliveryAddNewAddressActivity extends BaseActivity {
    /**
     * Shared by the picker, validation and save. It is the passed-in bean when editing, or a fresh
     * one for a new address.
     */
    DeliveryBean deliveryBean;
	@ViewInject(R.id.locationValue)
	TextView mLocationValue;
	@ViewInject(R.id.detailAdressValue)
	private EditText mDetailAddressValue;
	@ViewInject(R.id.nameInput)
	private EditText mDeliveryPersonValue;
	@ViewInject(R.id.telValue)
	private EditText mDeliveryTelValue;
	
	@OnClick({R.id.left_view, R.id.right_view, R.id.location_content})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.left_view:
				finish();
				break;
				
			case R.id.right_view:
				saveAddress();
				break;
				
			case R.id.location_content:
				showLocationPicker();
				break;
	
			default:
				break;
		}
	}
	
	private void loadAddressData(){
		setTitle(R.string.add_delivery_address);
		setRightTxt(R.string.save);
		Intent intent = getIntent();
		if(intent != null){
			deliveryBean = (DeliveryBean) intent.getSerializableExtra("delivery_address_key");
			if(deliveryBean != null){
				setTitle(R.string.edit_delivery_address);
				mLocationValue.setTextColor(ResUtil.getColor(R.color.common_btn_black_text));
				// The three area parts are joined by tabs, for example province "A", city "B" and
				// district "C" show as "A\tB\tC".
				mLocationValue.setText(deliveryBean.Province + "\t"+ deliveryBean.City + "\t"+ deliveryBean.District);
				mDetailAddressValue.setText(deliveryBean.Address);
				mDeliveryPersonValue.setText(deliveryBean.ContactName);
				mDeliveryTelValue.setText(deliveryBean.ContactTel);
			}
		}
	}
	private void showLocationPicker(){
		// The bean's current province, city and district are given as the starting selection; on a
		// new address all three are null.
		AreaWheelPicker.show(3, this, "", 
				deliveryBean.Province, deliveryBean.City, deliveryBean.District,
				new LocationSelectListener(this));
	}
	
	private boolean validateInput(){
		boolean result = true;
		String peronName = mDeliveryPersonValue.getEditableText().toString();
		String tel = mDeliveryTelValue.getEditableText().toString();
		String address = mDetailAddressValue.getEditableText().toString();
		int tipId = -1;
		// Checks run in order and only the first failure's tip is shown. The location is judged by
		// Province alone, and the phone is checked with isPhoneNumber, not the mobile check used
		// at registration.
		if(TextUtils.isEmpty(deliveryBean.Province)){
			tipId = R.string.delivery_address_location_tip;
		}else if(TextUtils.isEmpty(address)){
			tipId = R.string.delivery_address_street_tip;
		}else if(TextUtils.isEmpty(peronName)){
			tipId = R.string.delivery_address_person_tip;
		}else if(TextUtils.isEmpty(tel)){
			tipId = R.string.delivery_address_null_phone_tip;
		}else if(!CheckHelper.isPhoneNumber(tel)){
			tipId = R.string.delivery_address_phone_tip;
		}
		
		if(tipId != -1){
			result = false;
			ToastUtil.show(this, tipId);
		}else{
			// The text fields are copied into the bean only when every check passes, so a failed
			// save leaves the bean as it was.
			deliveryBean.Address = address;
			deliveryBean.ContactName = peronName;
			deliveryBean.ContactTel = tel;
		}
		return result;
		
	}
	
	private void saveAddress(){
		if(validateInput()){
    	    Gson gson = new Gson();
    	    HttpRequestParams params = new HttpRequestParams();
    	    // Gson serialises every bean field, so a new address is sent with AddrCode 0 and
    	    // IsPrimary false.
    	    params.setBody((Object) gson.toJson(deliveryBean));
    	    showProgressDialog(HttpRequestManager.getInstance(this).post(com.mz.mall.config.Urls.SAVE_DELIVERY_ADDRESS, params,
    	            new SaveAddressResponseHandler(this, this)), true);
		}
	}
	
	@Override
	public void addViewIntoContent() {
	    addView(R.layout.activity_delivery_address_add);
        loadAddressData();
		// Guarantees a bean after setup, which showLocationPicker and validateInput read without a
		// null check.
		if(deliveryBean == null){
		    deliveryBean = new DeliveryBean();
		}
	}

}
