/*
 * Hosts two OrientedBarterInfoFragment tabs over the same trade detail, one for each side of the
 * trade, in a pager that cannot be swiped. init registers the tabs with per-tab arguments built
 * from this fragment's own arguments. It then reports page changes to an optional
 * TabPositionListener as a seller or buyer type.
 */
package com.mz.mall.mine.orientedbartermsg;

import com.mz.mall.R;
import com.mz.platform.base.BaseTabFragment;
import com.mz.platform.util.ResUtil;
import com.mz.platform.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrientedBarterInfoTabFragment extends BaseTabFragment {
	
	private TabPositionListener tabListener;
	
	@Override
	public void init() {
		List<Class> fList = new ArrayList<Class>();
		fList.add(OrientedBarterInfoFragment.class);
		// The same class is used twice; the tabs differ only in the setTabPostion value from
		// buildTabArgs.
		fList.add(OrientedBarterInfoFragment.class);
		String[] vTitle = { ResUtil.getString(R.string.a1l),ResUtil.getString(R.string.a1k)};
		try {
			addViews(vTitle, fList , buildTabArgs());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setNeedWrapContent(true);
		viewPager.setBackgroundColor(ResUtil.getColor(R.color.x));
		viewPager.setScrollable(false);
		viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(tabListener!=null){
					// Page 0 maps to sellerType and any other page to buyerType, matching the
					// order of the entries in buildTabArgs.
					tabListener.onTabSelected(position==0?OrientedBarterConstants.sellerType:OrientedBarterConstants.buyerType);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});
	}
	
	private HashMap<Integer, Map<String, Object>> buildTabArgs() {
		// The arguments must carry the trade detail under key_trade_detail_data and the type under
		// key_trade_type.
		OrientedTradeDetailBean tradeDetail = (OrientedTradeDetailBean) getArguments().getSerializable("key_trade_detail_data");
		int type = getArguments().getInt("key_trade_type");
		HashMap<Integer, Map<String, Object>> tabArgs = new HashMap<Integer, Map<String, Object>>();
		Map<String, Object> arg = new HashMap<String, Object>();
		// The keys are the names of the setters on OrientedBarterInfoFragment, and both tab maps
		// hold the same tradeDetail object.
		arg.put("setProductList", tradeDetail);// 参数列表
		arg.put("setTabPostion", OrientedBarterConstants.sellerType);// 参数列表
		arg.put("setType", type);// 参数列表
		tabArgs.put(0, arg);

		arg = new HashMap<String, Object>();
		arg.put("setProductList", tradeDetail);// 参数列表
		arg.put("setTabPostion", OrientedBarterConstants.buyerType);// 参数列表
		arg.put("setType", type);// 参数列表
		tabArgs.put(1, arg);
		return tabArgs;
	}
	
	/**
	 * Optional; while it is null, page changes are not reported.
	 */
	public void setOnViewPageSelectedListener(TabPositionListener listener){
		tabListener = listener;
	}
	
	public static interface TabPositionListener{
		
		public void onTabSelected(int position);
	}
}
