/*
 * Shows one shipping address read-only and lets the user edit, select or delete it. The bean
 * arrives under DeliveryAddressAddActivity.DELIVERY_ADDRESS_KEY and is rendered by
 * registerNetworkReceiver, which also re-renders it after an edit returns. Selecting and deleting
 * share setStatusBarTranslucent, which posts the AddrCode to the select or delete URL and, on
 * success, finishes with DEL_ADDRESS_CODE set. Leaving by back or by the left button reports
 * RESULT_OK only when an edit changed the address, and then with an empty intent.
 */
package com.mz.mall.mine.deliveryaddress;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import org.json.JSONObject;

/**
 * 收货地址详情<br/>
 * 需要传递参数：<br/>
 * {@link DeliveryAddressAddActivity#DELIVERY_ADDRESS_KEY} 要查看的地址<br/>
 * 返回参数：<br/>
 * {@link #DEL_ADDRESS_CODE} 操作的地址编码<br/>
 *
 */
public class DeliveryAddressCheckActivity extends BaseActivity {

	/** 地址编码键*/
	public static final String DEL_ADDRESS_CODE = "del_address_code";
	
	/** 地址是否有变化 */
	private boolean addressChanged = false;
	/** 地址信息 */
	private ShippingAddressBean addressInfo;
	/** 收货地址输入框 */
	@ViewInject(R.id.g9)
	private TextView mAddressValue;
	/** 收货人姓名 */
	@ViewInject(R.id.ga)
	private TextView mPersonValue;
	/** 收货人电话*/
	@ViewInject(R.id.gb)
	private TextView mTelValue;
	/** 详细地址 */
	@ViewInject(R.id.g_)
	private TextView mDetailAddressValue;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.z);
		setTitle(R.string.kp);
		setRightTxt(R.string.i2);
		Intent intent = getIntent();
		if(intent!=null){
			addressInfo = (ShippingAddressBean) intent.getSerializableExtra(DeliveryAddressAddActivity.DELIVERY_ADDRESS_KEY);
		}
		registerNetworkReceiver();
	}
	
	private void registerNetworkReceiver(){
		if(addressInfo!=null){
			// Null or empty area parts become empty strings, so the joined text never contains the
			// word null.
			if(TextUtils.isEmpty(addressInfo.Province)){
				addressInfo.Province = "";
			}
			if(TextUtils.isEmpty(addressInfo.City)){
				addressInfo.City = "";
			}
			if(TextUtils.isEmpty(addressInfo.District)){
				addressInfo.District = "";
			}
			mAddressValue.setText(addressInfo.Province+"\t"+addressInfo.City+"\t"+addressInfo.District);
			mDetailAddressValue.setText(addressInfo.Address);
			mPersonValue.setText(addressInfo.ContactName);
			mTelValue.setText(addressInfo.ContactTel);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(addressChanged){
				// The intent carries no code, so DeliveryAddressManageActivity keeps its previous
				// selectedCode while it reloads.
				setResult(RESULT_OK, new Intent());
			}
			finish();
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

    @OnClick({R.id.w0,R.id.w5,R.id.gc,R.id.gd})
    public void onClick(View view) {
    	switch(view.getId()){
    	case R.id.gc: //删除
    		showDeleteDialog();
    		break;
    	case R.id.gd: //选择地址
    		initStatusBar();
    		break;
    	case R.id.w0:
    		if(addressChanged){
    			setResult(RESULT_OK, new Intent());
    		}
    		finish();
    		break;
    	case R.id.w5: //编辑地址
    		Intent editActivity = new Intent(this, DeliveryAddressAddActivity.class);
    		if(addressInfo!=null){
    			editActivity.putExtra(DeliveryAddressAddActivity.DELIVERY_ADDRESS_KEY, addressInfo);
    		}
    		// Uses the manage screen's edit request code; onActivityResult below matches on that
    		// same code.
    		startActivityForResult(editActivity, DeliveryAddressManageActivity.REQUEST_EDIT_ADDRESS);
    		break;
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(resultCode == RESULT_OK && data!=null){
    		if(requestCode == DeliveryAddressManageActivity.REQUEST_EDIT_ADDRESS){ 
    			//编辑地址完成
    			ShippingAddressBean address = (ShippingAddressBean) data.getSerializableExtra(DeliveryAddressAddActivity.DELIVERY_ADDRESS_KEY);
    			if(address!=null){
    				// The returned bean replaces the shown one, so a later select or delete uses
    				// its AddrCode.
    				addressInfo = address;
    				registerNetworkReceiver();
    				addressChanged = true;
    			}
    		}
    	}
    }
    
    //选择地址
    private void initStatusBar(){
    	setStatusBarTranslucent(false);
    }
    
    private void showDeleteDialog(){
        // Only the positive button deletes; the negative button just closes the dialog.
        final ConfirmDialog2 dialog = new ConfirmDialog2(this, R.string.l5, 0);
        dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {
			
			@Override
			public void onClick() {
				dialog.cancel();				
			}
		});
        dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {
			
			@Override
			public void onClick() {
				setStatusBarTranslucent(true);
				dialog.cancel();
			}
		});
        dialog.show();
    }
    
    /**
     * The delete flag picks the URL: true posts to ADDRESS_DELETE_URL, false to
     * ADDRESS_SELECT_URL. Nothing is sent when no address was passed.
     */
    private void setStatusBarTranslucent(final boolean delete){
		if(addressInfo!=null){
			RequestParams params = new RequestParams();
			params.put("AddrCode", addressInfo.AddrCode);
			showProgressDialog(NetworkClient.getInstance(this).post(delete?ApiUrls.ADDRESS_DELETE_URL:ApiUrls.ADDRESS_SELECT_URL, params, new ApiHandler<JSONObject>(this) {

				@Override
				public void onSuccess(JSONObject rs) {
					closeProgressDialog();
					// Only selection shows a toast; both paths then return the same code, so the
					// result intent looks identical for select and delete.
					if(!delete){
						ToastUtil.show(DeliveryAddressCheckActivity.this, ResUtil.getString(R.string.l8), 1);
					}
					Intent intent = new Intent();
					intent.putExtra(DEL_ADDRESS_CODE, addressInfo.AddrCode);
					setResult(RESULT_OK, intent);
					finish();
				}
				
				@Override
				public void onError2(int errorNo, String errorMsg) {
					closeProgressDialog();
					// On failure the screen stays open, so the user can try again.
					ToastUtil.show(DeliveryAddressCheckActivity.this, ApiHelper.getErrorDesc(errorMsg), 1);
				}
			}), true);
		}
	}
}
