/*
 * Form screen that creates a new shipping address or edits the one passed under
 * DELIVERY_ADDRESS_KEY. addViewIntoContent inflates the layout and pre-fills the fields from the
 * passed bean, or starts from an empty ShippingAddressBean. That bean, editingAddress, is the
 * single object every later step changes. The area picker writes province, city and district into
 * it, and validateForm copies the text fields in only once every check passes. submitAddress posts
 * the whole bean as JSON and, on success, returns it with the server's AddrCode as RESULT_OK.
 */
package com.mz.mall.mine.deliveryaddress;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.datapicker.DataPickerDialog;

import org.json.JSONObject;

public class DeliveryAddressAddActivity extends BaseActivity {

	/** 收货地址数据*/
	public static final String DELIVERY_ADDRESS_KEY = "delivery_address_key";
	/** 收货地址输入框 */
	@ViewInject(R.id.fv)
	private TextView mLocationValue;
	/**  收货人名称输入框*/
	@ViewInject(R.id.g4)
    private EditText mDeliveryPersonValue;
	/** 收货人电话输入框*/
	@ViewInject(R.id.g8)
	private EditText mDeliveryTelValue;
	/** 详细收货地址输入框*/
	@ViewInject(R.id.g0)
	private EditText mDetailAddressValue;
	/** 当前收货地址数据 */
	private ShippingAddressBean editingAddress;
	@Override
	public void addViewIntoContent() {
		addView(R.layout.y);
		registerNetworkReceiver();
		// The null check has to come after registerNetworkReceiver, because that call replaces
		// editingAddress with the intent extra, which is null when no address was passed.
		if(editingAddress==null){
			editingAddress = new ShippingAddressBean();
		}
	}
	
	private void registerNetworkReceiver(){
		setTitle(R.string.km);
		setRightTxt(R.string.bs);
		Intent intent = getIntent();
		if(intent!=null){
			// Edit mode depends only on this extra being present: it switches the title and fills
			// every field.
			editingAddress = (ShippingAddressBean) intent.getSerializableExtra(DELIVERY_ADDRESS_KEY);
			if(editingAddress!=null){
				setTitle(R.string.kn);
				mLocationValue.setTextColor(ResUtil.getColor(R.color.ak));
				// Pre-filled areas are joined by single tabs, while a fresh pick in initStatusBar
				// uses double tabs.
				mLocationValue.setText(editingAddress.Province+"\t"+editingAddress.City+"\t"+editingAddress.District);
				mDetailAddressValue.setText(editingAddress.Address);
				mDeliveryPersonValue.setText(editingAddress.ContactName);
				mDeliveryTelValue.setText(editingAddress.ContactTel);
			}
		}
	}
	
	private void initStatusBar(){
		// Opens the picker on the bean's current area; the picked names overwrite the bean at
		// once, before any validation.
		DataPickerDialog.showAreaPicker(3, this, "", editingAddress.Province, editingAddress.City, editingAddress.District, new DataPickerDialog.AreaPickedListener() {

			@Override
			public void onAreaPicked(int provinceIndex, int provinceId, String provinceName, int cityIndex, int cityId, String cityName, int districtIndex, int districtId, String districtName) {
				editingAddress.Province = provinceName;
				editingAddress.City = cityName;
				editingAddress.District = districtName;
				mLocationValue.setTextColor(ResUtil.getColor(R.color.ak));
				mLocationValue.setText(provinceName+"\t\t"+cityName+"\t\t"+districtName);
			}
		});
	}
	
	private boolean validateForm(){
		final String personName = mDeliveryPersonValue.getEditableText().toString();
		final String tel = mDeliveryTelValue.getEditableText().toString();
		final String detailAddress = mDetailAddressValue.getEditableText().toString();
		// -1 means no error; the checks run in form order and only the first failure is shown,
		// e.g. an empty province hides a missing phone number.
		int errorMsgId = -1;
		
		if(TextUtils.isEmpty(editingAddress.Province)){
			errorMsgId = R.string.ky;
		}else if(TextUtils.isEmpty(detailAddress)){
			errorMsgId = R.string.kz;
		}else if(TextUtils.isEmpty(personName)){
			errorMsgId = R.string.kx;
		}else if(TextUtils.isEmpty(tel)){
			errorMsgId = R.string.kw;
		}else if(!ApiHelper.isElevenDigits(tel)){
			errorMsgId = R.string.kv;
		}
		if(errorMsgId!=-1){
			ToastUtil.show(this, errorMsgId);
			return false;
		}
		
		// Text reaches the bean only after every check passes, so a rejected form leaves these
		// fields untouched.
		editingAddress.Address = detailAddress;
		editingAddress.ContactName = personName;
		editingAddress.ContactTel = tel;
		return true;
	}
	
	private void submitAddress(){
		if(validateForm()){
			Gson gson = new Gson();
			RequestParams params = new RequestParams();
			// The whole bean is sent, so an edit carries its existing AddrCode while a new bean
			// keeps the long default 0.
			params.setBody(gson.toJson(editingAddress));
			showProgressDialog(NetworkClient.getInstance(this).post(ApiUrls.ADDRESS_ADD_URL, params, new ApiHandler<JSONObject>(this) {

				@Override
				public void onSuccess(JSONObject rs) {
					closeProgressDialog();
					ToastUtil.show(DeliveryAddressAddActivity.this, ApiHelper.getErrorDesc(rs));
					AddAddrBean addrBean = AddAddrBusiness.parseResult(rs);
		    		Intent intent = new Intent();
		    		// The returned code is written onto the bean so the caller gets an address it
		    		// can later select or delete by code.
		    		editingAddress.AddrCode = addrBean.AddrCode;
		    		intent.putExtra(DELIVERY_ADDRESS_KEY, editingAddress);
		    		setResult(RESULT_OK, intent);
		    		finish();
				}
				
				@Override
				public void onError2(int errorNo, String errorMsg) {
					closeProgressDialog();
					ToastUtil.show(DeliveryAddressAddActivity.this, ApiHelper.getErrorDesc(errorMsg));
				}
			}), true);
		}
	}
	
    @OnClick({R.id.w0,R.id.w5,R.id.fu})
    public void onClick(View v) {
    	switch(v.getId()){
    	// Leaves without setting a result, so the caller sees the add as cancelled.
    	case R.id.w0:
    		finish();
    		break;
    	case R.id.fu:
    		initStatusBar();
    		break;
    	case R.id.w5:
    		submitAddress();
    		break;
    	}
    }
}
