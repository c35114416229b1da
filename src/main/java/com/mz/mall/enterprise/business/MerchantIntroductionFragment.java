/*
 * Introduction tab of the merchant shop, backed by one org info request. The host must call the
 * setters for org code and source before initData sends them. On success it fills the logo, name,
 * intro, phone, address, certificate and title badge, then passes user and org details to the host
 * activity. A null parse or an ordinary error shows a retry view. A server code of 10000 or more,
 * when the source is 2, instead hides the host's tabs and right button and shows the
 * no-information layout.
 */
package com.mz.mall.enterprise.business;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.common.PrivilegeCache;
import com.mz.platform.common.consts.OrgTitleBean;
import com.mz.platform.util.ClipboardUtil;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

public class MerchantIntroductionFragment extends BaseFragment {

	@ViewInject(R.id.ce) private ScrollView mBusinessScrollView;
	@ViewInject(R.id.y2) private LinearLayout mBusinessNoMessage;
	@ViewInject(R.id.cf) private LinearLayout mBusinessDetailLy;
	
	@ViewInject(R.id.cg) private RoundedImageView mImageView;
	@ViewInject(R.id.y5) private ImageView mBusinessLevel;
	@ViewInject(R.id.ch) private TextView mBusinessName;
	@ViewInject(R.id.cm) private TextView mBusinessAddress;
	@ViewInject(R.id.cq) private RelativeLayout mBusinessAptitude;
	@ViewInject(R.id.cj) private TextView mBusinessIntroduction;
	@ViewInject(R.id.ck) private TextView mContactPhone;
	@ViewInject(R.id.cl) private ImageView mPhoneImage;
	@ViewInject(R.id.cr) private ImageView mBusinessImage;
	@ViewInject(R.id.cs) private TextView mBusinessQulaficationCount;
	
	private long orgCode;
	private int comeFrom;
	
	/**
	 * The three option sets are used for the logo, the certificate picture and the title badge,
	 * and are set before any image loads.
	 */
	private DisplayOptions logoOptions;
	private DisplayOptions certOptions;
	private DisplayOptions levelOptions;
	
	private BusinessDetailBean businessDetail;
	private ImageLoader imageLoader;

	@Override
	public View getContainerView() {
		View v = View.inflate(getActivity(), R.layout.c_, null);
		// Injection must finish before the fields are used; initImageOptions also needs the host
		// activity, so this runs at view creation.
		ViewUtils.inject(this, v);
		initImageOptions();
		return v;
	}	
	
	private void initImageOptions() {
		logoOptions = DisplayOptionsFactory.getOptions(3008);
		certOptions = DisplayOptionsFactory.getOptions(3005);
		levelOptions = DisplayOptionsFactory.getOptions(3025);
		imageLoader = ImageLoader.getInstance(hostActivity);
	}
	
	@OnClick({R.id.cq ,R.id.cl})
	private void OnClick(View v){
		switch(v.getId()){
		case R.id.cq:
			Intent intent = new Intent(getActivity() ,BusinessAptitudeActivity.class);
			// After a successful load this is the server's OrgCode, because bindBusinessDetail
			// overwrites the field.
			intent.putExtra("org_code", orgCode);
			getActivity().startActivity(intent);
			break;
		
		case R.id.cl:
			if (businessDetail != null) {
				ClipboardUtil.copy(getActivity(), businessDetail.Tel);
			}
			break;	
		default:
			break;
		}
	}
	
	
	/**
	 * @param orgCode the orgCode to set
	 */
	public void setOrgCode(Long orgCode) {
		// A null Long throws NullPointerException when unboxed into the primitive field.
		this.orgCode = orgCode;
	}

	/**
	 * @param comefrom the comefrom to set
	 */
	public void setComefrom(Long comefrom) {
		// The value is narrowed to int; the shop activity builds it from an int, so nothing is
		// lost.
		this.comeFrom = comefrom.intValue();
	}

	@Override
	public void initData() {
		String requestKey = BusinessApi.requestOrgInfo(hostActivity, orgCode, comeFrom, new ApiHandler<JSONObject>(this) {
			
			@Override
			public void onSuccess(JSONObject object) {
				closeProgress();
				businessDetail = BusinessApi.parseBusinessDetail(object.toString());
				// A response that parses to null is handled like a failure and offers a retry.
				if (businessDetail != null) {
					bindBusinessDetail(businessDetail);
				} else {
					showFaiedView(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							initData();
						}
					});
				}
			}
			
			@Override
			public void onError2(int errorCode, String info) {
				closeProgress();
				
				// Example: code 10001 with source 2 takes this branch; the same code with source
				// 0, or code 500 with source 2, shows the retry view. The cast requires the host
				// to be BusinessMerchantShopActivity.
				if (ApiHelper.getErrorCode(info) >= 10000
						&& comeFrom == 2) {
					BusinessMerchantShopActivity act = (BusinessMerchantShopActivity) getActivity();
					act.setTopTabVisibility(View.GONE);
					act.setRightVisibility(View.INVISIBLE);
					act.setTabNoScroll();
					
					mBusinessScrollView.setBackgroundResource(android.R.color.white);
					mBusinessDetailLy.setVisibility(View.GONE);
					mBusinessNoMessage.setVisibility(View.VISIBLE);
					return;
				}
				
				showFaiedView(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						initData();
					}
				});
				
			}
		});
		showProgress(requestKey, false);
	}
	
	private void bindBusinessDetail(BusinessDetailBean info) {
		if (info == null) {
			return;
		}
		// The server's OrgCode replaces the one passed in and is later given to the host and to
		// the aptitude page.
		orgCode = info.OrgCode;
		// Title 0 hides the badge; any other value looks up the title, and a null bean or a
		// failure loads a null URL into the badge.
		if(info.OrgTitle == 0){
			mBusinessLevel.setVisibility(View.GONE);
		} else {
			mBusinessLevel.setVisibility(View.VISIBLE);
			PrivilegeCache.getInstance().loadOrgTitles(hostActivity, info.OrgTitle, new PrivilegeCache.OrgTitleCallback() {
				
				@Override
				public void onOrgTitle(OrgTitleBean bean) {
					String url = bean != null ? bean.Logo : null;
					imageLoader.displayImage(url, mBusinessLevel, levelOptions);
				}
				
				@Override
				public void onOrgTitles(List<OrgTitleBean> lst) {
					
				}
				
				@Override
				public void onFailure(int errorCode, String message) {
					imageLoader.displayImage(null, mBusinessLevel, levelOptions);
				}
			});
		}
		imageLoader.displayImage(info.Logo, mImageView, logoOptions);
		mBusinessName.setText(info.OrgName);
		mBusinessIntroduction.setText(info.Intro);
		mContactPhone.setText(info.Tel);
		mBusinessAddress.setText(info.Address);
		// With no certificate, the picture and count views keep their layout defaults.
		if(info.OrgCert != null){
			imageLoader.displayImage(info.OrgCert.PicUrl, mBusinessImage, certOptions);
			mBusinessQulaficationCount.setText(ResUtil.formatString(R.string.i6, info.OrgCert.Count));
		}
		((BusinessMerchantDetailActivity)hostActivity).setUserCode(info.UserCode);
		((BusinessMerchantDetailActivity)hostActivity).setOrgInfo(info.IsFriend, info.Cif, info.Csd, info.OrgTitle);
		((BusinessMerchantDetailActivity)hostActivity).setOrgDetailInfo(info.OrgName, info.Logo);
        ((BusinessMerchantDetailActivity)hostActivity).setOrgCode(orgCode);
	}


}
