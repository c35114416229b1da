/*
 * Shows one tab of a product search list. The setters store the search type and product category,
 * and initData builds a ProductSearchAdapter for ApiUrls.productSearchUrl with those values.
 */
package com.mz.mall.main.search;

import android.view.View;

import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseListFragment;
import com.mz.platform.util.download.RequestParams;

public class ProductListFragment extends BaseListFragment {

	private ProductSearchAdapter adapter;
	/** 搜索类型 */
	private int searchType = 1;
	/** 产品类别 */
	private int productType = 0;

	public void setSearchType(Integer searchType) {
		this.searchType = searchType;
	}

	public void setProductType(Integer productType) {
		this.productType = productType;
	}

	@Override
	public void initData() {
		emptyView.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.put("SearchType", searchType);
		// The productType field is sent as ProductCategory; fields whose setters never ran keep 1
		// and 0.
		params.put("ProductCategory", productType);
		adapter = new ProductSearchAdapter(activity, listView,
				ApiUrls.productSearchUrl, params, null);
		listView.setAdapter(adapter);
	}

}
