/*
 * Shows one delivery address and lets the user edit it, delete it or make it the default. The bean
 * arrives under delivery_address_key. Editing opens DeliveryAddNewAddressActivity with request
 * 1002, and a bean that comes back replaces the shown one and sets addressChanged. Delete, after a
 * confirmation dialog, and set-default both go through requestAddressUpdate, which posts AddrCode
 * and passes isDelete to AddressRequestHandler. Leaving by the left view or the back key returns
 * RESULT_OK only after an edited bean has come back.
 */
package com.mz.mall.mine.deliveryaddress;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.dialog.ConfirmDialog;
import com.mz.platform.util.http.HttpRequestManager;
import com.mz.platform.util.http.HttpRequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

/**
 * 查看收获地址
 *
 */
public class DeliveryAddressExamineActivity extends BaseActivity {
    @ViewInject (R.id.address_value)
    private TextView mAddressValue;
    @ViewInject (R.id.detail_address_value)
    private TextView mDetailAddressValue;
    @ViewInject (R.id.person_value)
    private TextView mPersonValue;
    @ViewInject (R.id.tel_value)
    private TextView mTelValue;
    private DeliveryBean deliveryBean;
    /**
     * Set only in onActivityResult when an edited bean is received; it decides whether leaving
     * reports RESULT_OK to the caller.
     */
    private boolean addressChanged = false;
    
	@OnClick({R.id.left_view, R.id.right_view, R.id.delete_delivery_address, R.id.set_default_address})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.left_view:
			    if (addressChanged) {
                    // The result carries an empty intent, so the caller learns only that something
                    // changed, not the new address.
                    setResult(RESULT_OK, new Intent());
                }
				finish();
				break;
				
			case R.id.right_view:
			{
		        Intent intent = new Intent(this, DeliveryAddNewAddressActivity.class);
		        // Without a bean the editor opens with no extra and acts as an add form.
		        if (deliveryBean != null) {
                    intent.putExtra("delivery_address_key", deliveryBean);
                }
		        startActivityForResult(intent, 1002);
			}
            break;
				
			case R.id.delete_delivery_address:
				showDeleteDialog();
				break;
				
			case R.id.set_default_address:
				setAsDefault();
				break;
	
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A result is used only with RESULT_OK, non-null data and a bean under
	    // delivery_address_key; anything else leaves the shown address and addressChanged as they
	    // were.
	    if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
            case 1002:
                DeliveryBean result = (DeliveryBean) data.getSerializableExtra("delivery_address_key");
                if (result != null) {
                    deliveryBean = result;
                    showAddress();
                    addressChanged = true;
                }
                break;
            default:
                break;
            }
        }
	}
	
	private void showAddress(){
	    if (deliveryBean != null) {
            // Null or empty area parts become "" so the joined text never shows "null". The bean
            // itself is changed, so a later edit or request sees "" too.
            if (TextUtils.isEmpty(deliveryBean.Province)) {
                deliveryBean.Province = "";
            }
            if (TextUtils.isEmpty(deliveryBean.City)) {
                deliveryBean.City = "";
            }
            if (TextUtils.isEmpty(deliveryBean.District)) {
                deliveryBean.District = "";
            }
            mAddressValue.setText(deliveryBean.Province + "\t" + deliveryBean.City + "\t" + deliveryBean.District);
            mDetailAddressValue.setText(deliveryBean.Address);
            mPersonValue.setText(deliveryBean.ContactName);
            mTelValue.setText(deliveryBean.ContactTel);
        }
	}
	
	// isDelete 为 true 时删除地址，否则设为默认地址
	private void requestAddressUpdate(final boolean isDelete){
        if (deliveryBean != null) {
            HttpRequestParams params = new HttpRequestParams();
            params.put("AddrCode", deliveryBean.AddrCode);
            // For example, isDelete true posts AddrCode to DELETE_DELIVERY_ADDRESS and false posts
            // it to SET_DEFAULT_DELIVERY_ADDRESS. Nothing is sent when there is no bean.
            showProgressDialog(HttpRequestManager.getInstance(this).post(isDelete ? com.mz.mall.config.Urls.DELETE_DELIVERY_ADDRESS : com.mz.mall.config.Urls.SET_DEFAULT_DELIVERY_ADDRESS, 
                    params, new AddressRequestHandler(this, this, isDelete)), true);
        }
    }
	
	private void setAsDefault(){
	    requestAddressUpdate(false);
	}
	
	private void showDeleteDialog(){
	    final ConfirmDialog dialog = new ConfirmDialog(this, R.string.delivery_delete_tip, 0);
	    dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
	    // Only the positive button sends the delete, after closing the dialog; the negative button
	    // just closes it.
	    dialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestAddressUpdate(true);
            }
        });
	    dialog.show();
	}

	@Override
	public void addViewIntoContent() {
		addView(R.layout.activity_delivery_address_check);
		setTitle(R.string.delivery_address_title);
		setRightTxt(R.string.CollectConsultActivity_tip6);
		Intent intent = getIntent();
		if (intent != null) {
            deliveryBean = (DeliveryBean) intent.getSerializableExtra("delivery_address_key");
        }
		// When no bean was passed, showAddress does nothing and the layout's own texts stay.
		showAddress();
	}
	
	// 解决返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    if (addressChanged) {
                setResult(RESULT_OK, new Intent());
            }
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
