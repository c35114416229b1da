/*
 * Shows a product in two tabs, the product page and the detail page, both filled from one
 * product-detail request. init reads the product code and source from the intent, adds the tabs
 * and loads. On success the title is set and only the fragment on the current tab receives data;
 * switching tabs fills the newly shown one. Errors are handled by source: one source returns to
 * the main screen, another shows a fixed layout for error codes of 10000 and up, and the rest get
 * a toast and a retry view.
 */
package com.mz.mall.enterprise.productdetail;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.main.MainActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseTabActivity;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 功能描述：
 * 商品详情界面 
 */
public class ProductDetailActivity extends BaseTabActivity {

	private long productCode=-11;
	private ProductDetailBean productDetail;
	private int whereFrom=0;

	@Override
	public void init() {
		ViewUtils.inject(this);
		Intent intent = getIntent();
		if (null != intent) {
			// The code may arrive as a long or an int extra; getLongExtra returns the default -1
			// when the value was stored as an int, so the int form is read next.
			productCode = intent.getLongExtra("product_code", -1);
			if (productCode==-1) {
				productCode = intent.getIntExtra("product_code", -1);
			}
			whereFrom = intent.getIntExtra("where_from", 0);
		}
		addTabs();
		loadProductDetail();
	}

	private void addTabs() {
		try {
			List fragmentList = new ArrayList();
			fragmentList.add(ProductFragment.class);
			fragmentList.add(DetailFragment.class);
			addViews(new String[] { getString(R.string.ee),getString(R.string.i3)}, fragmentList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.w0, R.id.w4 })
	public void onClic(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		case R.id.w4:
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("tabPosition", 0);// 选择进入默认页面
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * Fills only the fragment at the current position, and only if it has the expected type;
	 * nothing happens before the detail has loaded.
	 */
	private void refreshFragment() {
		if (null != productDetail) {
			if (getPos() == 0
					&& getFragment(0) instanceof ProductFragment) {
				((ProductFragment) getFragment(0)).setData(productDetail);
			} else if (getPos() == 1
					&& getFragment(1) instanceof DetailFragment) {
				((DetailFragment) getFragment(1)).setDetailInfo(productDetail.IntroPics, productDetail.Intro);
			}
		}
	}

	private void loadProductDetail() {
		RequestParams params = new RequestParams();
		params.put("ProductCode", productCode);// 产品代码
		params.put("Comefrom", whereFrom);// 来源
		showProgress(NetworkClient.getInstance(this).get(ApiUrls.PRODUCT_DETAIL, params,
				new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						closeProgress();
						productDetail = ProductDetailParser
								.parseProductDetail(jsonObject.toString());
						setRightDrawable(R.drawable.ba);
						if (productDetail != null) {
							String title = productDetail.ProductName;
							if (!TextUtils.isEmpty(title)) {
								// Long names are cut to their first nine characters: a
								// 12-character name shows those nine followed by "...".
								if (title.length() > 9) {
									title = productDetail.ProductName
											.substring(0, 9) + "...";
								}
								setTitle(title);
							} else {
								setTitle(R.string.ev);
							}
						}

						refreshFragment();
					}

					@Override
					public void onError2(int errorNo, String strMsg) {
						closeProgress();
						// Source 3 leaves for the main screen on any error; source 2 shows layout
						// db with title gq only when the error code is 10000 or more.
						if (whereFrom == 3) {
							startActivity(new Intent(
									ProductDetailActivity.this, MainActivity.class));
							finish();
						} else if (ApiHelper.getErrorCode(strMsg) >= 10000
								&& whereFrom == 2) {
							addView(R.layout.db);
							setTitle(R.string.gq);
						} else {
							ToastUtil.show(ProductDetailActivity.this,
									ApiHelper.getErrorDesc(strMsg));
							showFailedView(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadProductDetail();
								}
							});
						}
					}
				}), false);
	}

	@Override
	public void onPageChanged(int pos) {
		refreshFragment();
		super.onPageChanged(pos);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK from a started screen reloads the detail.
		if (resultCode != RESULT_OK) {
			//重新获取详情的数据
			loadProductDetail();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
