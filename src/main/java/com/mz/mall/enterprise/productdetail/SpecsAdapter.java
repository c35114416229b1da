/*
 * Shows product specifications as buttons and keeps each SpecsBean's IsChecked flag in step with
 * taps. getView styles each button from its bean: first checked or unchecked, then an out-of-stock
 * style that wins over both and turns clicks off. A tap on an in-stock spec runs selectSpec.
 * selectSpec edits the flags in the list given to the constructor, redraws the list, then tells
 * the registered listener.
 */
package com.mz.mall.enterprise.productdetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.mz.mall.R;
import com.mz.platform.util.ResUtil;

import java.util.List;

/**
 * 商品详情规格列表适配器
 */
public class SpecsAdapter extends BaseAdapter{
	
	private Context context;
	private List<SpecsBean> specs;
	public SpecsAdapter(Context context,List<SpecsBean> specs) {
		this.context = context;
		this.specs = specs;
	}
	
	@Override
	public int getCount() {
		return specs.size();
	}

	@Override
	public Object getItem(int arg0) {
		return specs.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		SpecsViewHolder holder;
		// The row is inflated only when no recycled view is given; a recycled view brings its
		// holder back through the tag, so the button lookup runs once per row view.
		if (view == null) {
			holder = new SpecsViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.fy, null);
			holder.button = (Button)view.findViewById(R.id.abs);
			view.setTag(holder);
		} else {
			holder = (SpecsViewHolder)view.getTag();
		}
		
		SpecsBean bean = specs.get(position);
		
		if (!TextUtils.isEmpty(bean.ProductSpec)) {
			holder.button.setText(bean.ProductSpec);
		}else {
			holder.button.setText("");
		}
		
		//按钮选中状态
		if (specs.get(position).IsChecked) {
			holder.button.setTextColor(ResUtil.getColor(R.color.n));
			holder.button.setBackgroundResource(R.drawable.ai);
		}else {
			holder.button.setTextColor(ResUtil.getColor(R.color.o));
			holder.button.setBackgroundResource(R.drawable.ah);
		}
		
		//根据库存量设置背景
		if (bean.OnhandQty < 1) {
			holder.button.setTextColor(ResUtil.getColor(R.color.bg));
			holder.button.setBackgroundResource(R.drawable.af);
			holder.button.setClickable(false);
		}else {
			holder.button.setClickable(true);
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectSpec(position);
				}
			});
		}
		
		return view;
	}
	
	
	public class SpecsViewHolder {
		public Button button;
	}
	
	/**
	 * 选择规格时跟新规格状态
	 */
	private void selectSpec(int index) {
		// Tapping the spec that is already checked unchecks it, so the listener can get a list
		// with nothing checked; e.g. with index 2 checked and index 2 tapped, every flag ends
		// false.
		for (int i = 0; i < specs.size(); i++) {
			
			if (i == index) {
				specs.get(i).IsChecked = !specs.get(i).IsChecked;
			}else {
				specs.get(i).IsChecked = false;
			}
		}
		notifyDataSetChanged();
		
		// Called after the redraw, with the adapter's own list and the tapped index.
		if (listener != null) {
			listener.onSpecSelected(specs, index);
		}
	}

	private OnSpecSelectedListener listener;
	
	public void setOnSpecSelectedListener(OnSpecSelectedListener listener) {
		this.listener = listener;
	}
	
	/**
	 *规格选择监听 
	 */
	public interface OnSpecSelectedListener {
		void onSpecSelected(List<SpecsBean> specsBeans,int currentItem);
	}

}
