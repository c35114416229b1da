/*
 * Lists the user's delivery addresses through DeliveryAddressAdapter, which loads
 * DELIVERY_ADDRESS_LIST into the pull-to-refresh list and shows the no-address layout when the
 * list is empty. Both add buttons open DeliveryAddNewAddressActivity for REQUEST_ADD_ADDRESS. A
 * RESULT_OK with data for either request code refreshes the list.
 */
package com.mz.mall.mine.deliveryaddress;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.http.HttpRequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

/**
 * 收获地址管理
 */
public class DeliveryAddressManagerActivity extends BaseActivity {
    /**
     * These are 1001 and 1002 in decimal. onActivityResult refreshes the list for either one.
     */
    public static final int REQUEST_ADD_ADDRESS = 0x3E9;
	public static final int REQUEST_EDIT_ADDRESS = 0x3EA;
	public static final String DILIVERY_ADDRESS_DATA_KEY = "delivery_address_data_key";
	private DeliveryAddressAdapter adapter;
	
	@ViewInject(R.id.pull_to_refresh_list)
	private PullToRefreshSwipeListView mListView;
	
	@OnClick({R.id.left_view, R.id.right_view, R.id.add_new_delivery_address_container,
	        R.id.add_new_delivery_address})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.left_view:
			    finishWithResult();
				break;
				
			case R.id.add_new_delivery_address_container:
			case R.id.add_new_delivery_address:
	            Intent intent = new Intent();
	            intent.setClass(this, DeliveryAddNewAddressActivity.class);
	            startActivityForResult(intent, REQUEST_ADD_ADDRESS);
				break;
	
			default:
				break;
		}
	}
	
	private void initList(){
		HttpRequestParams params = new HttpRequestParams();
        adapter = new DeliveryAddressAdapter(this, mListView, com.mz.mall.config.Urls.DELIVERY_ADDRESS_LIST, params);
		// Inflated without a parent, so layout parameters on the root of
		// layout_no_delivery_address are not applied here.
		View emptyView = getLayoutInflater().inflate(R.layout.layout_no_delivery_address, null);
        adapter.setEmptyView(emptyView);
        mListView.bindAdapter(adapter);
	}

    private void finishWithResult() {
        // RESULT_OK with no data is always set on leave, whether or not anything changed.
        // ReceiverAddSelectorActivity checks only the result code, so it reloads its list each
        // time.
        setResult(RESULT_OK);
        finish();
    }

	@Override
	public void addViewIntoContent() {
		addView(R.layout.activity_delivery_address_manage_entry);
		setTitle(R.string.delivery_address_manage_title);
		
		initList();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A result without data is ignored even when it is RESULT_OK, so an editor must return an
	    // intent to trigger a refresh.
	    if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
            case REQUEST_EDIT_ADDRESS:
                if (adapter != null) {
                    adapter.refresh();
                }
                break;
            case REQUEST_ADD_ADDRESS:
                if (adapter != null) {
                    adapter.refresh();
                }
                break;
            default:
                break;
            }
        }
	}
	
	// 解决返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
