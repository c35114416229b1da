/*
 * Consultation page showing a supplier's name and phone and the mall's first service hotline, with
 * buttons that copy either number or open the message page. If the intent supplies both a name and
 * an official number, these are shown at once and only the hotlines are fetched. Otherwise the org
 * detail is fetched first, and its success fills the name and phone and then starts the hotline
 * fetch. Each request shows progress and registers its key; a failure shows a retry view that
 * repeats that request.
 */
package com.mz.mall.enterprise.business;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.ClipboardUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 咨询页面
 */
public class MallConsulationActivity extends BaseActivity{
	
	@ViewInject(R.id.v6) private TextView mEnterpricePhone;
	@ViewInject(R.id.v5) private TextView mSupplierName;
	@ViewInject(R.id.v_) private TextView mMallPhoneOne;
	
	/**
	 * Stays null when the intent supplied both the name and the number, because the detail is
	 * never fetched then.
	 */
	private ConsultSnapMainBean orgDetail;
	
	/**
	 * 判别业务的type，黄金为0
	 */
	public static final int PRODUCT_TYPE_GOLD = 0;
	
	private String orgCodeName;
	/**
	 * Keeps -1 when the intent has no org_code; the value is sent as OrgCode and forwarded to the
	 * message page.
	 */
	private long orgCode = -1;
	
	private String officialNumber;
	private ServiceLinesBean serviceLines;
	
	private int consultType;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.bk);
		setTitle(R.string.pn);
		
		Intent intent = getIntent();
		if (intent != null) {
			consultType = intent.getIntExtra("consult_type", -1);
			orgCode = intent.getLongExtra("org_code", -1);
			orgCodeName = intent.getStringExtra("org_code_name");
			officialNumber = intent.getStringExtra("official_number");
		}
		
		// Both extras must be present; if either one is null, the detail request is made.
		if (orgCodeName != null && officialNumber != null) {
			registerNetworkReceiver();
		} else {
			loadOrgDetail();
		}
	}
	
	private void registerNetworkReceiver() {
		mSupplierName.setText(ResUtil.formatString(R.string.wr, orgCodeName));
		if (orgCodeName == null) {
			mSupplierName.setVisibility(View.GONE);
		} else {
			mSupplierName.setVisibility(View.VISIBLE);
		}
		mEnterpricePhone.setText(officialNumber);
		loadServiceLines();
	}

	private void initStatusBar(){
		mSupplierName.setText(ResUtil.formatString(R.string.wr, orgDetail.OrgName));
		if(orgDetail.OrgName == null){
			mSupplierName.setVisibility(View.GONE);
		}else{
			mSupplierName.setVisibility(View.VISIBLE);
		}
		mEnterpricePhone.setText(orgDetail.OrgTel);
	}
	
	private void bindHotLine(){
		// Only the first hotline is shown; a null or empty list leaves the text as it was.
		if(serviceLines.HotLines != null && serviceLines.HotLines.size()>0){
			mMallPhoneOne.setText(serviceLines.HotLines.get(0));
		}
	}
	
	@OnClick ({R.id.w0 ,R.id.v7 ,R.id.v8 ,R.id.va})
	private void OnClick(View v){
		switch(v.getId()){
		case R.id.w0:
			finish();
			break;
		
		case R.id.v7:
			// The official number from the intent is copied when present; otherwise the fetched
			// OrgTel is used, and nothing is copied if neither exists.
			if(officialNumber == null){
				if(orgDetail != null){
					ClipboardUtil.copy(this, orgDetail.OrgTel);
				}
			}else{
				ClipboardUtil.copy(this, officialNumber);
			}
			break;
			
		case R.id.v8:
			Intent intent = new Intent(this ,MallUserMessageActivity.class) ;
			intent.putExtra("org_code", orgCode);
			intent.putExtra("consult_type", consultType);
			startActivity(intent);
			break;
			
		case R.id.va:
			if(serviceLines != null && serviceLines.HotLines != null && serviceLines.HotLines.size()>0){
				ClipboardUtil.copy(this, serviceLines.HotLines.get(0));
			}
			break;
		default:
			break;
		}
	}
	
	private ConsultSnapMainBean parseOrgDetail(String info) {
		BaseResponseBean<ConsultSnapMainBean> responseBean = new BaseResponseBean<ConsultSnapMainBean>();
		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the full generic type, so Gson can fill Data
			// as a ConsultSnapMainBean.
			Type type = new TypeToken<BaseResponseBean<ConsultSnapMainBean>>() {
			}.getType();
			responseBean = gson.fromJson(info, type);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a parse exception, the bean created at the top is kept and its Data returned.
		return responseBean.Data;
	}
	
	private void loadOrgDetail(){
		RequestParams params = new RequestParams();
		params.put("OrgCode", Long.valueOf(orgCode));
		params.put("Type", Integer.valueOf(consultType));
		String requestKey = NetworkClient.getInstance(this).get(ApiUrls.CONSULT_SNAP_INFO, params, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject obj) {
				closeProgress();
				ConsultSnapMainBean bean = parseOrgDetail(obj.toString());
				// A null result leaves the page as it is, with no retry view.
				if (bean != null) {
					orgDetail = bean;
					initStatusBar();
					// The hotline fetch is chained to this success, so it never runs after a
					// failed detail load.
					loadServiceLines();
				}
			}

			@Override
			public void onError2(int errorCode, String info) {
				closeProgress();
				showFailedView(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadOrgDetail();
					}
				});
			}
		});
		showProgress(requestKey, false);
		addRequestKey(requestKey);
	}
	
	private void loadServiceLines(){
		// The request takes no parameters, so the hotlines do not depend on the org.
		String requestKey = NetworkClient.getInstance(this).get(ApiUrls.SERVICE_HOT_LINES, new ApiHandler<JSONObject>(this) {
			
			@Override
			public void onSuccess(JSONObject obj) {
				closeProgress();
				ServiceLinesBean bean = parseServiceLines(obj.toString());
				if(bean != null){
					serviceLines = bean;
					bindHotLine();
				}
			}

			@Override
			public void onError2(int errorCode, String info) {
				closeProgress();
				showFailedView(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadServiceLines();
					}
				});
			}
		});
		showProgress(requestKey, false);
		addRequestKey(requestKey);
	}
	
	private ServiceLinesBean parseServiceLines(String info){
		BaseResponseBean<ServiceLinesBean> responseBean = new BaseResponseBean<ServiceLinesBean>();
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<BaseResponseBean<ServiceLinesBean>>() {
			}.getType();
			responseBean = gson.fromJson(info, type);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseBean.Data;
	}
}
