/*
 * List adapter for the address selector that shows a radio button on each address and keeps a
 * single selected AddrCode. The selection starts from the code passed to the constructor. A value
 * of -1 means none, and then binding a primary address adopts its code. Tapping a row or its radio
 * button moves the selection and re-binds the rows so only one stays checked. requestData turns
 * the selection back into a bean and falls back to a primary address when the code is not in the
 * loaded items.
 */
package com.mz.mall.mine.deliveryaddress;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.List;

public class SelectableAddressAdapter extends BasePagingAdapter {

    /** 当前选中地址 */
    private long selectedCode = -1;
    
    public class SelectableViewHolder{
		public TextView nameText;
		public TextView telText;
		public TextView addressText;
		public ImageView primaryIcon;
		public RadioButton radioButton;
		public View clickArea;
	}
	
	public SelectableAddressAdapter(Context context, PullToRefreshSwipeListView listView, String url, RequestParams params, long currentAddressCode) {
		super(context, listView, url, params);
		this.selectedCode = currentAddressCode;
	}
	
	/**
	 * Stops at the first matching code, otherwise returns the last primary in the list. E.g. with
	 * codes 5 (primary) and 9 and selectedCode 7, nothing matches, so the bean with code 5 comes
	 * back; with no primary, null.
	 */
	public ShippingAddressBean requestData(){
		ShippingAddressBean shippingAddressBean = null;
		ShippingAddressBean defaultShippingAddressBean = null;
		if(items!=null){
			for(int i = 0, size = items.size(); i < size;i++){
				ShippingAddressBean addr = (ShippingAddressBean) items.get(i);
				if(addr.AddrCode == selectedCode){
					shippingAddressBean = addr;
					break;
				}else if(addr.IsPrimary){
					defaultShippingAddressBean = addr;
				}
			}
		}
		return shippingAddressBean!=null?shippingAddressBean:defaultShippingAddressBean;
	}

    @Override
    protected Object createHolder(View view){
        return createSelectableHolder(view);
    }

    protected SelectableViewHolder createSelectableHolder(View view){
        SelectableViewHolder holder = new SelectableViewHolder();
        holder.primaryIcon = (ImageView) view.findViewById(R.id.vv);
        holder.addressText = (TextView) view.findViewById(R.id.vy);
        holder.nameText = (TextView) view.findViewById(R.id.f8);
        holder.radioButton = (RadioButton) view.findViewById(R.id.vz);
        holder.telText = (TextView) view.findViewById(R.id.vx);
        holder.clickArea = view.findViewById(R.id.vw);
        return holder;
    }

    @Override
    protected void bindItemView(Object holder, Object data, int position){
    	SelectableViewHolder viewHolder = (SelectableViewHolder) holder;
    	ShippingAddressBean itemsToDisplay = (ShippingAddressBean) data;
    	bindItem(viewHolder, itemsToDisplay, position);
    }
    
	protected void bindItem(final SelectableViewHolder holder, final ShippingAddressBean bean, final int position){
		holder.nameText.setText(ResUtil.getString(R.string.l2)+bean.ContactName);
		StringBuilder addr = new StringBuilder();
		addr.append(ResUtil.getString(R.string.l3)).append((TextUtils.isEmpty(bean.Province)?"":bean.Province)).append(TextUtils.isEmpty(bean.City)?"":bean.City).append(TextUtils.isEmpty(bean.District)?"":bean.District).append(bean.Address);
		holder.addressText.setText(addr.toString());
		holder.telText.setText(bean.ContactTel);
		holder.primaryIcon.setVisibility(bean.IsPrimary?View.VISIBLE:View.GONE);
		
		// The selection is adopted only while rows are bound, so it stays -1 until the primary row
		// has been drawn.
		if(selectedCode==-1 && bean.IsPrimary){
			selectedCode = bean.AddrCode;
		}
		if(bean.AddrCode == selectedCode){
			holder.radioButton.setChecked(true);
		}else{
			holder.radioButton.setChecked(false);
		}
		
		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click leaves a RadioButton checked, so this test passes only when the
				// selection really moves; notifyDataSetChanged then re-binds and unchecks the old
				// row.
				if(holder.radioButton.isChecked() && selectedCode != bean.AddrCode){
					selectedCode = bean.AddrCode;
					notifyDataSetChanged();
				}
			}
		});
		
		holder.clickArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping anywhere in the row goes through the radio button's own click path.
				holder.radioButton.performClick();
			}
		});
	}
	
	@Override
	protected View createItemView(int viewType) {
		return LayoutInflater.from(context).inflate(R.layout.bo, null);
	}
	
	@Override
	protected void onDataParsed(String result) {
		// Parse result and get data to append.
		List<ShippingAddressBean> itemsToAppend;
		try {
			itemsToAppend = new Gson().fromJson(result, new TypeToken<List<ShippingAddressBean>>() {
			}.getType());
			// A non-empty page replaces items with a new list before adding it; an empty or
			// unparsable result adds a null page and does not replace items here.
			if(itemsToAppend!=null && itemsToAppend.size()>0){
				items = new ArrayList<ShippingAddressBean>();
				addPage(itemsToAppend);
			}else{
				addPage((List<ShippingAddressBean>)null);
			}
		} catch (Exception e) {
			addPage((List<ShippingAddressBean>)null);
		}
	}
	
	/**
	 * 当删除地址后，重置默认选中ID
	 */
	public void onAddressDeleted(long addressCode){
		// Only a matching code is cleared; bindItem then re-selects the primary address on the
		// next load.
		if(addressCode == selectedCode){
			selectedCode = -1;
		}
	}
}
