/*
 * Shows a titled grid of products for one home module, with a header button whose role comes from
 * the frame's ExtraAction.Type: 1 opens the product list, 2 swaps in the next page. bindData
 * installs the adapter, click handling and header. loadData fetches a page of six items from the
 * frame's DataSource and feeds it back through bindData with a null frame, so the header setup
 * stays. pageIndex is the counter that swaps and refreshes share.
 */
package com.mz.mall.main.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.mall.main.search.ProductListActivity;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.AdapterGirdView;

import java.util.List;

import org.json.JSONObject;

/**
 * 首页推荐商品、推荐服务模块
 * 
 */
public class UserGoodsView extends BaseItemView {

	private TextView titleView;
	private TextView moreButton;
	private AdapterGirdView gridView;

	private ProductAdapter adapter;
	/**
	 * Next page to request. refresh resets it to 0, and each successful load increments it.
	 */
	private int pageIndex = 1;

	public UserGoodsView(Context context) {
		super(context);
		initView();
	}

	public UserGoodsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public UserGoodsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void bindData(final List<ContentItemBean> items,
			FrameItemBean frameItem, String itemId) {
		this.itemId = itemId;
		if (items != null) {
			adapter = new ProductAdapter(getContext(), items);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tap opens the product detail with the item's parameter Id, or without one
					// when Params is null.
					openProductDetail(items.get(position));
				}
			});
		}
		// A null frame, as passed from loadData, keeps the existing title and button handlers.
		if (frameItem != null) {
			this.frameItem = frameItem;
			titleView.setText(this.frameItem.Title);
			if (this.frameItem.ExtraAction.Type == 1) {
				// 更多
				moreButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openProductList();
					}
				});
				moreButton.setText(R.string.gk);
				Drawable arrow = ResUtil.getDrawable(R.drawable.a);
				arrow.setBounds(0, 0, arrow.getIntrinsicWidth(),
						arrow.getIntrinsicHeight());
				moreButton.setCompoundDrawables(null, null, arrow, null);
				// Only the "more" button is enabled here. For the swap button, loadData disables
				// it during a request and enables it again when the request ends.
				moreButton.setEnabled(true);
			} else if (this.frameItem.ExtraAction.Type == 2) {
				// 换一换
				moreButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadData(true);
					}
				});
				moreButton.setText(R.string.ga);
				Drawable exchange = ResUtil.getDrawable(R.drawable.b);
				exchange.setBounds(0, 0, exchange.getIntrinsicWidth(),
						exchange.getIntrinsicHeight());
				moreButton.setCompoundDrawables(null, null, exchange, null);
			}
		}

		lastRefreshTime = System.currentTimeMillis();
	}

	private void openProductDetail(ContentItemBean item) {
		ContentParamsBean params = item.Params;
		Intent intent = new Intent(getContext(), ProductDetailActivity.class);
		if (params != null) {
			intent.putExtra("product_code", params.Id);
		}
		getContext().startActivity(intent);
	}

	@Override
	public void refresh() {
		loadData(false);
	}

	private void openProductList() {
		// 进入服务列表
		Intent intent = new Intent(getContext(), ProductListActivity.class);
		// SearchType 1 to 3 is passed as product_type_key; any other value opens the list with no
		// type.
		if (frameItem.SearchType == 1) {
			intent.putExtra("product_type_key", 1);
		} else if (frameItem.SearchType == 2) {
			intent.putExtra("product_type_key", 2);
		} else if (frameItem.SearchType == 3) {
			intent.putExtra("product_type_key", 3);
		}
		getContext().startActivity(intent);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void loadData(final boolean isChangeIndex) {
		// A swap disables the button until the request ends; a refresh leaves it enabled.
		moreButton.setEnabled(!isChangeIndex);

		// Example: refresh sends page 0 and leaves pageIndex at 1 on success; the next swap
		// requests page 1 and moves the counter to 2.
		if (!isChangeIndex) {
			pageIndex = 0;
		}

		RequestParams params = new RequestParams();
		params.put("Id", itemId);
		params.put("PageIndex", pageIndex);
		params.put("PageSize", 6);
		// SearchType is sent only when the frame's DataType is 2.
		if (frameItem.DataType == 2) {
			params.put("SearchType", frameItem.SearchType);
		}
		((BaseActivity) getContext()).addRequestKey(NetworkClient
				.getInstance(getContext()).get(
						ApiUrls.BASE_URL + frameItem.DataSource,
						params, new ApiHandler<JSONObject>(this) {

							@Override
							public void onSuccess(JSONObject response) {
								// Only success advances the page, so a failed swap retries the
								// same page.
								pageIndex++;
								moreButton.setEnabled(true);
								BaseResponseBean<ModuleDataBean> result = new Gson()
										.fromJson(
												response.toString(),
												new TypeToken<BaseResponseBean<ModuleDataBean>>() {
												}.getType());
								if (result != null && result.Data != null
										&& result.Data.Data != null) {
									bindData(result.Data.Data, null,
											result.Data.Id);
								}
							}

							@Override
							public void onError2(int errorCode,
									String errorMsg) {
								// Failure re-enables the button so the swap can be tried again.
								moreButton.setEnabled(true);
							}
						}));
		// The timestamp is set when the request starts, and a successful bind sets it again.
		lastRefreshTime = System.currentTimeMillis();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View contentView = inflater.inflate(R.layout.e6, this);

		moreButton = (TextView) contentView.findViewById(R.id.a5g);
		gridView = (AdapterGirdView) contentView.findViewById(R.id.a5h);
		titleView = (TextView) contentView.findViewById(R.id.a5f);
	}
}
