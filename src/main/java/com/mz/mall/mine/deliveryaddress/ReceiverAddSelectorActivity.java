/*
 * Lets the user pick a receiving address from the list loaded by ReceiverAddressAdapter. The
 * address whose id came under CURRENT_SELECT_ADDR_ID is selected at start, or -1 when that extra
 * is absent. Leaving by the left view or the back key returns the adapter's selected address under
 * delivery_address_key. The right view opens DeliveryAddressManagerActivity, and a RESULT_OK from
 * it reloads the list.
 */
package com.mz.mall.mine.deliveryaddress;

import android.content.Intent;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.BaseListActivity;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewUtils;

public class ReceiverAddSelectorActivity extends BaseListActivity implements View.OnClickListener {

	private ReceiverAddressAdapter adapter;
	private final int requestCode = 0x018;
	public static final String CURRENT_SELECT_ADDR_ID = "current_select_addr_id";
	@Override
	@OnClick({R.id.left_view, R.id.right_view})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			// The selection is returned with RESULT_OK on every leave, even when the user did not
			// change it.
			setResult(RESULT_OK, new Intent().putExtra("delivery_address_key", adapter.getSelectedAddress()));
			finish();
			break;

		case R.id.right_view:
		    Intent intent = new Intent(this, DeliveryAddressManagerActivity.class);
            startActivityForResult(intent, requestCode);
		    break;
		    
		default:
			break;
		}
	}
	private void initAdapter(){
        Intent intent = getIntent();
        if (intent == null) {
            showCancelableMsg("error", R.string.tip);
        } else {
            adapter = new ReceiverAddressAdapter(this, mListView, com.mz.mall.config.Urls.DELIVERY_ADDRESS_LIST, null, intent.getIntExtra(CURRENT_SELECT_ADDR_ID, -1));
        }
	}

	private void initViews() {
		setTitle(R.string.ActivityReceiveAddrSelector_title);
		setRightTxt(R.string.ActivityReceiveAddrSelector_right);
		setLeftVisibility(View.VISIBLE);
		adapter.setPageSize(-1);
		adapter.setEmptyIcon(R.drawable.merchant_no_consult_list_icon);
		adapter.setEmptyTip(R.string.ActivityReceiveAddrSelector_tip);
		mListView.bindAdapter(adapter);
	}

	@Override
	public void init() {
		ViewUtils.inject(this);
		// initViews calls methods on the adapter, so initAdapter has to run first; injection comes
		// before both because initViews uses mListView.
		initAdapter();
		initViews();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only this screen's own request code is handled here; every other code goes to the base
		// class unchanged.
		if (requestCode == this.requestCode) {
			if (resultCode == RESULT_OK) {
                adapter.refresh();
            }
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent().putExtra("delivery_address_key", adapter.getSelectedAddress()));
		finish();
		super.onBackPressed();
	}
}
