/*
 * Lists the user's shipping addresses through ShippingAddressAdapter and is where they are added
 * and edited. Tapping an item opens DeliveryAddressCheckActivity under REQUEST_EDIT_ADDRESS. The
 * add buttons open DeliveryAddressAddActivity under REQUEST_ADD_ADDRESS. Either result reloads the
 * list. The last address code the detail screen reports is kept in selectedCode and returned under
 * DEL_ADDRESS_CODE whenever this screen closes.
 */
package com.mz.mall.mine.deliveryaddress;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

/** 收货地址管理器*/
public class DeliveryAddressManageActivity extends BaseActivity {

	public static final String DILIVERY_ADDRESS_DATA_KEY = "delivery_address_data_key";
	/** 添加收货地址 */
	public static final int REQUEST_ADD_ADDRESS = 1001;
	/** 编辑收货地址 */
	public static final int REQUEST_EDIT_ADDRESS = 1002;
	/** 收货地址适配器 */
	private ShippingAddressAdapter addressAdapter;
	/** 返回的地址编码 */
	private long selectedCode;
	/** listview */
	@ViewInject(R.id.ex)
	private PullToRefreshSwipeListView mListView;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.a0);
		setTitle(R.string.l1);
		registerNetworkReceiver();
	}
	
	private void registerNetworkReceiver(){
		RequestParams params = new RequestParams();
		// No extra request parameters are set, so the list request goes out with an empty
		// RequestParams.
		addressAdapter = new ShippingAddressAdapter(this, mListView, ApiUrls.ADDRESS_LIST_URL,params);
		View emptyView = getLayoutInflater().inflate(R.layout.er, null);
		addressAdapter.setEmptyView(emptyView);
		mListView.setAdapter(addressAdapter);
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && data!=null){
			if(requestCode == REQUEST_EDIT_ADDRESS){ //编辑
				if(addressAdapter!=null){
					// A result without the code, such as the detail screen's plain changed signal,
					// keeps the earlier value.
					selectedCode = data.getLongExtra(DeliveryAddressCheckActivity.DEL_ADDRESS_CODE, selectedCode);
					addressAdapter.reload();
				}
			}else if(requestCode == REQUEST_ADD_ADDRESS){
				if(addressAdapter!=null){
					addressAdapter.reload();
				}
			}
		}
	}

    @OnClick({R.id.w0,R.id.w5,R.id.ge,R.id.gf})
    public void onClick(View view) {
    	switch(view.getId()){
    	case R.id.gf:
    	case R.id.ge://添加
    		Intent addActivity = new Intent();
    		addActivity.setClass(this, DeliveryAddressAddActivity.class);
    		startActivityForResult(addActivity, REQUEST_ADD_ADDRESS);
    		break;
    	case R.id.w0:
    		Intent intent = new Intent();
    		// Closing always reports RESULT_OK, even when nothing changed.
    		intent.putExtra(DeliveryAddressCheckActivity.DEL_ADDRESS_CODE, selectedCode);
    		setResult(RESULT_OK, intent);
    		finish();
    	case R.id.w5:
    		break;
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		Intent intent = new Intent();
    		// Matches the left button, so the back key returns the same code.
    		intent.putExtra(DeliveryAddressCheckActivity.DEL_ADDRESS_CODE, selectedCode);
    		setResult(RESULT_OK, intent);
    		finish();
    		handled = true;
    	}else{
    		handled = super.onKeyDown(keyCode, event);
    	}
    	return handled;
    }
}
