/*
 * Loads one product's details, using the code passed in the launching intent, and fills a
 * read-only screen with its name, type, prices per spec, pictures, feature, description and clause
 * text. Each section's audit error message appears above it when present. addViewIntoContent
 * builds the request parameters and calls loadDetail. On success, loadDetail parses the JSON and
 * hands the bean to showDetail; on error, a retry view reruns loadDetail with the same parameters.
 * Tapping a grid picture calls previewImage, which reads the pictures list that showDetail
 * replaced and opens that one image.
 */
package com.mz.mall.enterprise.directionalmgr;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.enterprise.productmgr.CommodityProductDetailBean;
import com.mz.mall.enterprise.productmgr.ProductJsonParser;
import com.mz.mall.enterprise.productmgr.ProductPictureAdapter;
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
 * 定向商品详情界面
 * 
 */
public class DirectionalBatterGoodsMgrDetailActivity extends BaseActivity {
	@ViewInject(R.id.wm)
    private LinearLayout mAuditMessageLayout;
	@ViewInject(R.id.wn)
    private TextView mAuditReason;
	@ViewInject(R.id.wo)
    private TextView mProductInfo;
    @ViewInject(R.id.wp)
    private TextView mProductInfoName;
    @ViewInject(R.id.wq)
    private TextView mProductInfoStyle;
    @ViewInject(R.id.wr)
    private TextView mProductInfoColorParams;
    @ViewInject(R.id.ws) 
    private TextView mPicError;
    @ViewInject(R.id.wt)
    private AdapterGirdView mPicGirdView;
    @ViewInject(R.id.wu)
    private LinearLayout mSalesPropertyItem;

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
    private ArrayList<String> picUrls;

    private List<PictureBean> pictures;

    /**
     * Caps how many cells the picture adapter gets. showDetail only ever lowers it to the picture
     * count, e.g. 3 pictures gives 3 and 8 pictures keeps 5.
     */
    private int maxGridCount = 5;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.bt);
        setTitle(R.string.ev);
        mSalesPropertyItem.setVisibility(View.GONE);
        picUrls = new ArrayList<String>();
        // Stays -1 and is still sent as ProductCode when there is no intent or neither extra is
        // present.
        long productid = -1;
        Intent intent = getIntent();
        if (intent != null) {
            productid = intent.getLongExtra("product_code", -1);
            // getLongExtra does not convert an int extra, so a caller that stored the code as an
            // int gets -1 here, and the int lookup recovers the value.
            if (productid == -1) {
                productid = intent.getIntExtra("product_code", -1);
            }
        }
        pictures = new ArrayList<PictureBean>();
        // Kept final so the retry listener inside loadDetail can resend exactly these parameters.
        final RequestParams params = new RequestParams();
        params.put("ProductCode", productid);
        loadDetail(params);
    }

    private void loadDetail(final RequestParams params) {
        showProgress(NetworkClient.getInstance(this).get(ApiUrls.PRODUCT_DETAIL,
                params, new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject result) {
						closeProgress();
						CommodityProductDetailBean bean = ProductJsonParser.parseProductDetail(result.toString());
						// A null parse result leaves the screen as laid out, with no message.
						if (bean != null) {
							showDetail(bean);
						}
					}

					@Override
					public void onError2(int errorCode, String errorMsg) {
						closeProgress();
						ToastUtil.show(DirectionalBatterGoodsMgrDetailActivity.this, ApiHelper.getErrorDesc(errorMsg));
						// The retry listener calls loadDetail again, so each failure shows a new
						// failed view with the same parameters.
						showFailedView(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								loadDetail(params);
							}
						});
					}
            
        }), false);
    }

    private void showDetail(CommodityProductDetailBean bean) {
		// Replaces the empty list from addViewIntoContent and may become null; the grid click
		// listener checks for null before previewing.
		pictures = bean.Pictures;
		// Audit messages for the whole product and for basic info only reveal their views when
		// non-empty; otherwise those views keep their layout visibility.
		if(bean.AuditMessage != null){
			if(!TextUtils.isEmpty(bean.AuditMessage.OtherErrMsg)){
				mAuditMessageLayout.setVisibility(View.VISIBLE);
				mAuditReason.setText(bean.AuditMessage.OtherErrMsg);
			}
			if(!TextUtils.isEmpty(bean.AuditMessage.BasicErrMsg)){
				mProductInfo.setVisibility(View.VISIBLE);
				mProductInfo.setText(bean.AuditMessage.BasicErrMsg);
			}
		}
		if (!TextUtils.isEmpty(bean.Name)) {
			mProductInfoName.setText(bean.Name);
		}
		if (!TextUtils.isEmpty(bean.Type)) {
			mProductInfoStyle.setText(bean.Type);
		}
		// Each price becomes "spec price" with two decimals, with a newline between entries and
		// none after the last. For example, specs A at 1 and B at 2.5 give "A 1.00\nB 2.50".
		StringBuffer sb = new StringBuffer();
		if (bean.Prices != null && bean.Prices.size() > 0) {
			for (int i = 0; i < bean.Prices.size(); i++) {
				sb.append(bean.Prices.get(i).ProductSpec + " " + MoneyUtil.formatDecimal(bean.Prices.get(i).UnitPrice, 2));
				if (!(i == bean.Prices.size() - 1)) {
					sb.append("\n");
				}
			}
		}
		// With no prices the buffer is empty and the view keeps its layout text.
		if (!TextUtils.isEmpty(sb.toString())) {
			mProductInfoColorParams.setText(sb.toString());
		}

		if (bean.AuditMessage != null && !TextUtils.isEmpty(bean.AuditMessage.PicErrMsg)) {
			mPicError.setVisibility(View.VISIBLE);
			mPicError.setText(bean.AuditMessage.PicErrMsg);
		}
		// An empty or null picture list hides the grid entirely instead of showing empty cells.
		if (bean.Pictures != null && bean.Pictures.size() > 0) {
			mPicGirdView.setVisibility(View.VISIBLE);
			if (bean.Pictures.size() < maxGridCount) {
				maxGridCount = bean.Pictures.size();
			}
			ProductPictureAdapter sadapter = new ProductPictureAdapter(this, bean.Pictures, maxGridCount,false);
			mPicGirdView.setAdapter(sadapter);
			mPicGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
					// Guards against a position beyond the picture list, since the adapter is
					// given its own count.
					if (pictures != null && (pictures.size() > position)) {
						previewImage(position);
					}
				}
			});
		} else {
			mPicGirdView.setVisibility(View.GONE);
		}

		sb.delete(0, sb.length());
		// Builds the post label for PostFlag 1 and the locale label for LocaleFlag 1, separated by
		// a tab only when both are set.
		if (bean.PostFlag == 1) {
			sb.append(getString(R.string.wj));
		}
		if (bean.LocaleFlag == 1) {
			if (bean.PostFlag == 1) {
				sb.append("\t");
			}
			sb.append(getString(R.string.eh));
		}
		if (bean.AuditMessage != null && !TextUtils.isEmpty(bean.AuditMessage.FeatureErrMsg)) {
			mFeaturedError.setVisibility(View.VISIBLE);
			mFeaturedError.setText(bean.AuditMessage.FeatureErrMsg);
		}
		if (!TextUtils.isEmpty(bean.Feature)) {
			mFeatured.setText(bean.Feature);
		}
		
		if (bean.AuditMessage != null && !TextUtils.isEmpty(bean.AuditMessage.IntroErrMsg)) {
			mDescriptionError.setVisibility(View.VISIBLE);
			mDescriptionError.setText(bean.AuditMessage.IntroErrMsg);
		}
		if (!TextUtils.isEmpty(bean.Description)) {
			mDescription.setText(bean.Description);
		}

		if (bean.AuditMessage != null && !TextUtils.isEmpty(bean.AuditMessage.ProtocolErrMsg)) {
			mServiceError.setVisibility(View.VISIBLE);
			mServiceError.setText(bean.AuditMessage.ProtocolErrMsg);
		}
		if (!TextUtils.isEmpty(bean.Clause)) {
			mService.setText(bean.Clause);
		}
		
	}
    
    
    /**
     * Back button handler; the only bound view closes the screen.
     */
    @OnClick({R.id.w0})
    private void onClick(View v) {
    	switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		default:
			break;
		}
    }

    private void previewImage(int position) {
        // The list is reused on each tap and cleared so only the tapped picture is passed on.
        picUrls.clear();
        picUrls.add(pictures.get(position).PicUrl);
        if (picUrls != null && picUrls.size() > 0) {
            Intent it = new Intent(this, ImageViewActivity.class);
            it.putStringArrayListExtra("imagePathKey", picUrls);
            // Position 0 because the list holds just the one URL.
            it.putExtra("imagePositionKey", 0);
            it.putExtra("imagePathKey", picUrls);
            startActivity(it);
        }
    }
}
