/*
 * Shows products of one type in two ProductListFragment tabs titled from R.array.t. The type comes
 * from the intent, picks the page title, and goes to both tabs under setSearchType. setProductType
 * is 1 for the first tab and 2 for the second. Leaving by the back key or R.id.w0 sets RESULT_OK
 * first.
 */
package com.mz.mall.main.search;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.BaseTabActivity;
import com.mz.platform.util.view.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductListActivity extends BaseTabActivity {
	/** 传入PRODUCT_TYPE_KEY（商品类型）过来，1表示同城商品；2表示热门商品；3表示新品上线 */
	public static final String PRODUCT_TYPE_KEY = "product_type_key";
	public static final int PRODCUCT_TYPE_SAME_CITY = 1;
	public static final int PRODCUCT_TYPE_HOT = 2;
	public static final int PRODCUCT_TYPE_NEW = 3;
	private int productType = PRODCUCT_TYPE_SAME_CITY;

	@Override
	public void init() {
		Intent intent = getIntent();
		if (intent != null)
			productType = intent.getIntExtra(PRODUCT_TYPE_KEY,
					PRODCUCT_TYPE_SAME_CITY);
		// PRODCUCT_TYPE_HOT uses R.string.vw and PRODCUCT_TYPE_NEW uses R.string.vx; the same-city
		// type and any other value keep R.string.vv, so a type of 7 shows the same-city title.
		int titleId = R.string.vv;
		switch (productType) {
		case PRODCUCT_TYPE_HOT:
			titleId = R.string.vw;
			break;
		case PRODCUCT_TYPE_NEW:
			titleId = R.string.vx;
			break;
		}
		setTitle(titleId);
		List clzs = new ArrayList();
		clzs.add(ProductListFragment.class);
		clzs.add(ProductListFragment.class);
		Map params = new HashMap();
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("setSearchType", productType);
		map1.put("setProductType", 1);
		params.put(0, map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("setSearchType",productType);
		map2.put("setProductType", 2);
		params.put(1, map2);
		String[] titles = getResources().getStringArray(R.array.t);
		// Errors from addViews are printed and ignored.
		try {
			addViews(titles, clzs, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.w0)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}
}
