/*
 * Lets the user pick one shipping address from a list loaded from the server and hands the chosen
 * ShippingAddressBean back to the caller. init reads the incoming address code, builds a
 * SelectableAddressAdapter around it and attaches it to the list. From then on the adapter owns
 * the current selection. Confirming and pressing back both return the adapter's requestData result
 * under ADDR_BACK_KEY with RESULT_OK. The manage button opens DeliveryAddressManageActivity, and
 * the code it returns clears a matching selection before the list reloads.
 */
package com.mz.mall.mine.deliveryaddress;

import android.content.Intent;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseListActivity;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewUtils;

/**
 * 选择收货地址
 *
 * 需要传递参数 {@link ActivityReceiveAddrSelector#CURRENT_SELECT_ADDR_ID}
 * 选中的收货地址ID
 *
 * 返回参数
 * {@link ActivityReceiveAddrSelector#ADDR_BACK_KEY}
 * 当前选中的收货地址
 *
 *
 */
public class ActivityReceiveAddrSelector extends BaseListActivity implements View.OnClickListener{
	/** 当前选中收货地址数据键 */
	public static final String CURRENT_SELECT_ADDR_ID = "current_select_addr_id";
	/** 返回地址数据键*/
	public static final String ADDR_BACK_KEY = "addr_back_key";
	/**
	 * Created in readIntentExtras; setupViews and every click path use it, so it must exist before
	 * they run.
	 */
	private SelectableAddressAdapter addressAdapter;
	/** 选中的ID */
	private long selectedAddrId;
	/** 管理收获地址回调码 */
	private final int requestCode = 24;
	@Override
	public void init() {
		ViewUtils.inject(this);
		// Must run before setupViews, which configures and attaches the adapter created here.
		readIntentExtras();
		setupViews();
	}

	private void readIntentExtras(){
		Intent intent = getIntent();
		if(intent==null){
			showCancelableMsg("error", R.string.p);
		}else{
			// If the caller stored the code as an int, getLongExtra returns the -1 default, so the
			// int form is tried next.
			selectedAddrId = intent.getLongExtra(CURRENT_SELECT_ADDR_ID, -1);
			if(selectedAddrId==-1){
				selectedAddrId = intent.getIntExtra(CURRENT_SELECT_ADDR_ID, -1);
			}
			addressAdapter = new SelectableAddressAdapter(this, mListView, ApiUrls.ADDRESS_LIST_URL, null, selectedAddrId);
		}
	}

	private void setupViews() {
		setTitle(R.string.h5);
		setRightTxt(R.string.h4);
		setLeftVisibility(View.VISIBLE);
		
		addressAdapter.setEmptyTextResId(-1);
		addressAdapter.setEmptyImageResId(R.drawable.k0);
		addressAdapter.setEmptyTitleResId(R.string.h6);
		mListView.setAdapter(addressAdapter);
	}

	@Override
	@OnClick({R.id.w5,R.id.w0})
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.w5: //管理收货地址
			startActivityForResult(new Intent(this, DeliveryAddressManageActivity.class), requestCode);
			break;
		case R.id.w0:
			// requestData falls back to a primary address when the selected code is not in the
			// list, and may yield null.
			setResult(RESULT_OK, new Intent().putExtra(ADDR_BACK_KEY, addressAdapter.requestData()));
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent().putExtra(ADDR_BACK_KEY, addressAdapter.requestData()));
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == this.requestCode){
			if(resultCode == RESULT_OK){
				// Gets the last code the manage screen reported, 0 if none; if it equals the
				// adapter's selection, that selection is cleared so binding picks the primary
				// address again after the reload.
				selectedAddrId = data.getLongExtra(DeliveryAddressCheckActivity.DEL_ADDRESS_CODE, -1);
				addressAdapter.onAddressDeleted(selectedAddrId);
				addressAdapter.reload();
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
