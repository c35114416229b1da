package com.mz.mall.enterprise.productmgr;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.ImageViewActivity;
import com.mz.platform.common.PictureBean;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.AdapterGirdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品管理-商品详细信息
 */
public class CommodityProductDetailActivity extends BaseActivity {
	
	/**
	 * Upper bound for the picture grid. showDetail lowers it to the picture count when fewer
	 * arrive, and nothing raises it again.
	 */
	private int maxPictureCount = 5;
	
	@ViewInject(R.id.wn)
	private TextView mAuditReason;
	@ViewInject(R.id.wp)
	private TextView mProductInfoName;
	@ViewInject(R.id.wq)
	private TextView mProductInfoStyle;
	@ViewInject(R.id.wr)
	private TextView mProductInfoColorParams;
	@ViewInject(R.id.wt)
	private AdapterGirdView mPicGirdView;
	@ViewInject(R.id.wv)
	private TextView mSalesProperty;
	@ViewInject(R.id.ww)
	private TextView mPublishNum;
	@ViewInject(R.id.wx)
	private TextView mUnshelveStyle;
	@ViewInject(R.id.wy)
	private TextView mExchangedWays;
	@ViewInject(R.id.wz)
	private TextView mFeaturedError;
	@ViewInject(R.id.x0)
	private TextView mFeatured;
	@ViewInject(R.id.x1)
	private TextView mDescriptionError;
	@ViewInject(R.id.x2)
	private TextView mDescription;
	@ViewInject(R.id.x3)
	private TextView mServiceError;
	@ViewInject(R.id.x4)
	private TextView mService;
	
	@ViewInject(R.id.wm)
    private LinearLayout mAuditMessageLayout;
	
	@ViewInject(R.id.ws)
	private TextView mPicError;

	@ViewInject(R.id.wo)
	private TextView mProductInfo;
	
	/**
	 * 详细页图片集合
	 */
	private List<PictureBean> pictures;
	/**
	 * 传递给图片查看器的图片路径集合
	 */
	private ArrayList<String> picUrls;


	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.bt);
		setTitle(R.string.ev);
		
		picUrls = new ArrayList<String>();
		Intent intent = getIntent();
		long productCode = -1;
		if (intent != null){
			productCode = intent.getLongExtra("product_code", -1);
			// getLongExtra returns the default when the extra was stored as an int, so the int
			// form is tried next. If both are missing, the request is still sent with -1.
			if(productCode == -1){
				productCode = intent.getIntExtra("product_code", -1);
			}

		}
		
		pictures = new ArrayList<PictureBean>();
		
		RequestParams params = new RequestParams();
		params.put("ProductCode", productCode);
		
		loadProductDetail(params);
	}
	
	/**
	 * params is final so the retry button resends exactly the same request.
	 */
	private void loadProductDetail(final RequestParams params){
		showProgress(NetworkClient.getInstance(this).get(ApiUrls.COMMODITY_DETAIL,
				params, new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject response) {
						closeProgress();

						CommodityProductDetailBean infoBean = ProductJsonParser
								.parseProductDetail(response.toString());

						// parseProductDetail never returns null. On bad JSON or missing Data, an
						// empty bean is shown and the views keep their layout text.
						if (infoBean != null) {
							showDetail(infoBean);
						}
					}

					/**
					 * 错误处理
					 */
					@Override
					public void onError2(int statusCode,String errorInfo) {
						closeProgress();

						ToastUtil.show(CommodityProductDetailActivity.this, ApiHelper.getErrorMessage(errorInfo));
						showFailedView(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										loadProductDetail(params);
									}
								});
					}
				}), false);
	}
	
	/**
	 * Each audit error view is only ever made visible here, never hidden. Calling this again keeps
	 * errors that are already showing.
	 */
	private void showDetail(CommodityProductDetailBean infoBean){
		pictures = infoBean.Pictures;
		
		if(infoBean.AuditMessage != null){
			
			if(!TextUtils.isEmpty(infoBean.AuditMessage.OtherErrMsg)){
				mAuditMessageLayout.setVisibility(View.VISIBLE);
				mAuditReason.setText(infoBean.AuditMessage.OtherErrMsg);
			}
			
			// 基本信息错误信息
			if(!TextUtils.isEmpty(infoBean.AuditMessage.BasicErrMsg)){
				mProductInfo.setVisibility(View.VISIBLE);
				mProductInfo.setText(infoBean.AuditMessage.BasicErrMsg);
			}
		}
		
		if(!TextUtils.isEmpty(infoBean.Name)){
			mProductInfoName.setText(infoBean.Name);
		}
		if(!TextUtils.isEmpty(infoBean.Type)){
			mProductInfoStyle.setText(infoBean.Type);
		}
		// 颜色及规格信息
		StringBuffer buffer = new StringBuffer();
		// One line per price: the spec, a space and the price formatted to 2 places, joined by
		// newlines with none after the last line.
		if(infoBean.Prices != null && infoBean.Prices.size() > 0){
			for(int i=0; i<infoBean.Prices.size(); i++){
				buffer.append(infoBean.Prices.get(i).ProductSpec +" "+ MoneyUtil.formatDecimal(infoBean.Prices.get(i).UnitPrice,2));
				
				if(i != infoBean.Prices.size()-1 ){
					buffer.append("\n");
				}
			}
		}
		if(!TextUtils.isEmpty(buffer.toString())){
			mProductInfoColorParams.setText(buffer.toString());
		}
		
		if(infoBean.AuditMessage != null){
			// 图片错误信息
			if(!TextUtils.isEmpty(infoBean.AuditMessage.PicErrMsg)){
				mPicError.setVisibility(View.VISIBLE);
				mPicError.setText(infoBean.AuditMessage.PicErrMsg);
			}
		}
		
		// 图片
		if (infoBean.Pictures != null && infoBean.Pictures.size() > 0){
			mPicGirdView.setVisibility(View.VISIBLE);
			
			// The adapter appends an add-picture slot only when the max exceeds the list size.
			// Capping the max to the count prevents that slot. For example, 3 pictures give max 3
			// and no slot. With 7 pictures the max stays 5 and all 7 are still shown.
			if(infoBean.Pictures.size() < maxPictureCount){
				maxPictureCount = infoBean.Pictures.size();
			}
			ProductPictureAdapter picAdapter = new ProductPictureAdapter(this, infoBean.Pictures, maxPictureCount, false);
			mPicGirdView.setAdapter(picAdapter);
			
			mPicGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					// pictures is the same list as infoBean.Pictures, so the grid position indexes
					// it directly.
					if (pictures != null && pictures.size() > position){
						// 查看大图
						openImageViewer(position);
					}
				}
			});
		} else {
			mPicGirdView.setVisibility(View.GONE);
		}
		
		if(infoBean.AuditMessage != null){
			// 销售属性错误说明
			if(!TextUtils.isEmpty(infoBean.AuditMessage.SalesErrMsg)){
				mSalesProperty.setVisibility(View.VISIBLE);
				mSalesProperty.setText(infoBean.AuditMessage.SalesErrMsg);
			}
		}
		
		// Appending "" makes the quantity text; setText(int) would read it as a resource id.
		mPublishNum.setText(infoBean.OnhandQty+"");
		
		// OfflineType 1 or 2 selects a label. Any other value leaves the existing text.
		int textId = -1;
		if(1 == infoBean.OfflineType){
			textId = R.string.ez;
		} else if(2 == infoBean.OfflineType){
			textId = R.string.f0;
		}
		if(textId != -1){
			mUnshelveStyle.setText(textId);
		}
		
		// 交易方式
		buffer.delete(0, buffer.length());
		if(1 == infoBean.PostFlag){
			buffer.append(getString(R.string.wj));
		}
		if(1 == infoBean.LocaleFlag){
			// The tab separator appears only when both flags are 1.
			if(1 == infoBean.PostFlag ){
				buffer.append("\t");
			}
			buffer.append(getString(R.string.eh));
		}
		if(1 == infoBean.PostFlag || 1 == infoBean.LocaleFlag){
			mExchangedWays.setText(buffer.toString());
		}
		
		if(infoBean.AuditMessage != null){
			// 商品特色错误信息
			if(!TextUtils.isEmpty(infoBean.AuditMessage.FeatureErrMsg)){
				mFeaturedError.setVisibility(View.VISIBLE);
				mFeaturedError.setText(infoBean.AuditMessage.FeatureErrMsg);
			}
		}

		// 商品特色
		if(!TextUtils.isEmpty(infoBean.Feature)){
			mFeatured.setText(infoBean.Feature);
		}
		
		if(infoBean.AuditMessage != null){
			// 商品描述错误信息
			if(!TextUtils.isEmpty(infoBean.AuditMessage.IntroErrMsg)){
				mDescriptionError.setVisibility(View.VISIBLE);
				mDescriptionError.setText(infoBean.AuditMessage.IntroErrMsg);
			}
		}
		
		// 商品描述
		if(!TextUtils.isEmpty(infoBean.Description)){
			mDescription.setText(infoBean.Description);
		}
		
		if(infoBean.AuditMessage != null){
			// 服务协议错误信息
			if(!TextUtils.isEmpty(infoBean.AuditMessage.ProtocolErrMsg)){
				mServiceError.setVisibility(View.VISIBLE);
				mServiceError.setText(infoBean.AuditMessage.ProtocolErrMsg);
			}
		}
		
		// 服务约定
		if(!TextUtils.isEmpty(infoBean.Clause)){
			mService.setText(infoBean.Clause);
		}
	}
	
	/**
	 * 点击后关闭页面
	 * @param view 被点击的按钮
	 */
	@OnClick(value = {R.id.w0})
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.w0:
		{
			finish();
		}break;
		default:
			break;
		}
	}
	
	/**
	 * Only the tapped picture is passed, so the viewer opens at index 0 of a one-item list.
	 */
	private void openImageViewer(int index) {
		// 传递给图片查看器的图片路径集合清空
		picUrls.clear();
		
		picUrls.add(pictures.get(index).PicUrl);
		
		if (picUrls != null && picUrls.size() > 0) {
			Intent it = new Intent(this, ImageViewActivity.class);
			it.putStringArrayListExtra("imagePathKey", picUrls);
			it.putExtra("imagePositionKey", 0);
			it.putExtra("imagePathKey",picUrls);

			this.startActivity(it);
		}
	}
	
}
