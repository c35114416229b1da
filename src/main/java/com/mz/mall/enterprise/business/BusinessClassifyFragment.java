/*
 * Lists the services of one category for a tab of the service search screen, with the base list's
 * header and filter hidden. initData reads the category code from BusinessClassifyServerActivity
 * and requests 20 items with no region given. The adapter is built on the first request and reused
 * by later ones, each of which reloads it with new parameters.
 */
package com.mz.mall.enterprise.business;

import android.view.View;

import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseListFragment;
import com.mz.platform.util.download.RequestParams;

/**
 * 寻找服务
 */
public class BusinessClassifyFragment extends BaseListFragment {
	private int categoryCode;

	private BusinessServiceListAdapter productAdapter;
	
	/**当前页面显示*/
	private  int position;
	/** 排序方式*/
	private int orderType;
	/** 0全部 1大众  2专业*/
	private int productCategory;



	@Override
	public View getContainerView() {
		View contentView=super.getContainerView();
		mHeaderView.setVisibility(View.GONE);
		mFilterView.setVisibility(View.GONE);
		return contentView;
	}

	/**
	 * Tab index used by sendListReq: 0 sends ProductCategory 1, 1 sends 2, any other value sends
	 * none.
	 */
	public void setmPosition(Long position) {
		this.position = position.intValue();
	}

	public void setmOrderType(Long orderType) {
		this.orderType = orderType.intValue();
	}

	public void setmProductCategory(Long productCategory) {
		this.productCategory = productCategory.intValue();
	}

	@Override
	public void initData() {
		categoryCode = ((BusinessClassifyServerActivity) getActivity())
				.getmCategoryCode();
		// Region codes of 0 make FilterType 0; both price bounds go out as -1.
		sendListReq(categoryCode, orderType, 0, 0, 0, 0, -1, -1, productCategory, 20);
	}


	public void sendListReq(int categoryCode, int orderType,
			int mOvserPrice, int mProvinceCode, int mCityCode,
			int mDistrictCode, double mLowestPrice, double mHighestPrice,
			int mVSType, int pageSize) {
		RequestParams params = new RequestParams();
		// 分类编码
		params.put("CategoryCode", categoryCode);
		// 排序方式
		params.put("OrderType", orderType);
		// 筛选类型
		if (mProvinceCode == 0) {
			params.put("FilterType", 0);
		} else {
			params.put("FilterType", 1);
		}

		// 省份
		params.put("ProvinceCode", mProvinceCode);
		// 城市
		params.put("CityCode", mCityCode);
		// 地区
		params.put("DistrictCode", mDistrictCode);
		// 最低价格
		params.put("MinPrice", mLowestPrice);
		// 最高价格
		params.put("MaxPrice", mHighestPrice);
		if (position==0) {
			//大众
			params.put("ProductCategory", 1);
		}else if (position==1){
			//专业
			params.put("ProductCategory", 2);
		}
		
		// 每页数量
		params.put("pageSize", pageSize);

		if (productAdapter == null) {
			productAdapter = new BusinessServiceListAdapter(getActivity(), mListView, ApiUrls.CATEGORY_PRODUCT_LIST,
					params);
		} else {
			productAdapter.loadUrl(ApiUrls.CATEGORY_PRODUCT_LIST, params);
		}
		mListView.setAdapter(productAdapter);
		productAdapter.setEmptyTextResId(-1);
	}
	/**
	 * Does nothing before the first request has built the adapter.
	 */
	public void refresh(){
		if (productAdapter!=null) {
			productAdapter.reload();
		}
	}
	

}
