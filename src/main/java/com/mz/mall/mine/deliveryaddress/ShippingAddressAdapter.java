/*
 * Read-only list adapter for the address manager that loads pages of ShippingAddressBean items
 * from the server into a PullToRefreshSwipeListView. Each successful parse clears the previous
 * items first, and a failed load clears them before adding a null page. Rows show the name, the
 * phone, the combined address and a primary marker. Tapping a row opens
 * DeliveryAddressCheckActivity for result through the hosting Activity, so the context must be an
 * Activity.
 */
package com.mz.mall.mine.deliveryaddress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.List;

/**
 * 收货地址列表适配器
 *
 */
public class ShippingAddressAdapter extends BasePagingAdapter {
	
	/** 上下文 */
	private Context itemContext;
	/** listview */
	private PullToRefreshSwipeListView itemListView;
	
	public class ShippingViewHolder{
		public TextView nameText;
		public TextView telText;
		public TextView addressText;
		public ImageView primaryIcon;
	}
	
	public ShippingAddressAdapter(Context context, PullToRefreshSwipeListView listView, String url, RequestParams params) {
		super(context, listView, url, params);
		// Kept for inflating rows and for openAddressDetail, which casts it to Activity.
		itemContext = context;
		itemListView = listView;
	}

	@Override
	protected void onDataParsed(String result){
		// Parse result and get data to append.
		List<ShippingAddressBean> itemsToAppend;
		try {
			itemsToAppend = new Gson().fromJson(result, new TypeToken<List<ShippingAddressBean>>() {
			}.getType());
			// A null result goes to addPage(null) without clearing, unlike an empty list.
			if(itemsToAppend!=null){
				//itemsToAppend可能是无数据，但itemsBeforeAdding可能是有数据，需要清空
				clearItems();
				addPage(itemsToAppend);
			}else{
				addPage((List<ShippingAddressBean>)null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			addPage((List<ShippingAddressBean>)null);
		}
	}
	
	@Override
	protected void onLoadFailed(){
		clearItems();
		addPage((List<ShippingAddressBean>)null);
	}

    @Override
    protected void bindItemView(Object holder, Object data, int position){
    	ShippingViewHolder viewHolder = (ShippingViewHolder) holder;
    	ShippingAddressBean itemsToDisplay = (ShippingAddressBean) data;
    	bindItem(viewHolder, itemsToDisplay, position);
    }
    
    @Override
    protected Object createHolder(View view){
        return createShippingHolder(view);
    }
    
    protected ShippingViewHolder createShippingHolder(View view){
        // In swipe mode the view with id vz is hidden once, when each row's holder is created.
        if (isSwipeMode()){
            View animationTarget = view.findViewById(R.id.vz);
        	animationTarget.setVisibility(View.GONE);
        }
        ShippingViewHolder holder = new ShippingViewHolder();
        holder.nameText = (TextView) view.findViewById(R.id.f8);
        holder.telText = (TextView) view.findViewById(R.id.vx);
        holder.addressText = (TextView) view.findViewById(R.id.vy);
        holder.primaryIcon = (ImageView) view.findViewById(R.id.vv);
        return holder;
    }
    
	protected void bindItem(ShippingViewHolder holder, ShippingAddressBean itemsToDisplay, final int position){
		holder.nameText.setText(ResUtil.getString(R.string.l2)+itemsToDisplay.ContactName);
		String address = "";
		address = itemsToDisplay.Province!=null?itemsToDisplay.Province:"";
		// A city equal to the province, ignoring case, is left out: Province "Shanghai", City
		// "shanghai" and District "Pudong" give "ShanghaiPudong".
		if(itemsToDisplay.City!=null && !itemsToDisplay.City.equalsIgnoreCase(itemsToDisplay.Province)){
			address+=itemsToDisplay.City;
		}
		if(itemsToDisplay.District!=null){
			address+=itemsToDisplay.District;
		}
		// The R.string.l3 label comes first and the detail Address last, with no separators
		// between the parts.
		holder.addressText.setText(ResUtil.getString(R.string.l3)+address+itemsToDisplay.Address);
		holder.telText.setText(itemsToDisplay.ContactTel);
		holder.primaryIcon.setVisibility(itemsToDisplay.IsPrimary?View.VISIBLE:View.GONE);
	}
	
	protected void openAddressDetail(int position, ShippingAddressBean addressBean){
    	Intent intent = new Intent(itemContext, DeliveryAddressCheckActivity.class);
		if(addressBean!=null){
			intent.putExtra(DeliveryAddressAddActivity.DELIVERY_ADDRESS_KEY, addressBean);
		}
		((Activity)itemContext).startActivityForResult(intent, DeliveryAddressManageActivity.REQUEST_EDIT_ADDRESS);
    }
	
	@Override
	protected View createItemView(int position) {
		return LayoutInflater.from(itemContext).inflate(R.layout.f3, null);
	}

	@Override
	protected void onItemClick2(int position, Object item) {
		openAddressDetail(position, (ShippingAddressBean)item);
	}
}
