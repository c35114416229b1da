/*
 * Hosts two certificate tabs for one organisation and loads the certificate data they share. init
 * reads org_code from the intent, titles the page and builds the tabs; both tabs use
 * BusinessAptitudeFragment, told apart by a setType value of 1108 or 1106. loadCertificates then
 * fetches certificates of four resource types, keeps the parsed list for getBean and asks the
 * first tab to redraw.
 */
package com.mz.mall.enterprise.business;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.BaseTabActivity;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商家资质
 */
public class BusinessAptitudeActivity extends BaseTabActivity{

	private long orgCode;

	private List<Class<? extends Fragment>> fragmentClasses;

	private List<TOrgCert> certs;
	@Override
	public void init() {
		Intent intent = getIntent();
		if (intent!=null) {
			// -1 when the intent lacks the extra; stays 0 if there is no intent at all.
			orgCode = intent.getLongExtra("org_code", -1);
		}
		setTitle(R.string.gu);
		ViewUtils.inject(this);
		initTabs();
	}

	private void initTabs(){
		fragmentClasses = new ArrayList<Class<? extends Fragment>>();
		fragmentClasses.add(BusinessAptitudeFragment.class);
		fragmentClasses.add(BusinessAptitudeFragment.class);

		//参数设置
		Map<Object, Map<String, Object>> requestParams = new HashMap<Object, Map<String, Object>>();
		// Settings per tab, keyed by tab index; 1108 makes the fragment show qualification
		// certificates and 1106 commitment certificates.
		Map<String, Object> map = new HashMap<>();
		map.put("setType", 1108);
		requestParams.put(0, map);
		map = new HashMap<>();
		map.put("setType", 1106);
		requestParams.put(1, map);
		// A failure to build the tabs is only logged; loading the certificates still goes ahead.
		try {
			this.addViews(new String[]{ResUtil.getString(R.string.gu), ResUtil.getString(R.string.hp)}, fragmentClasses,requestParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadCertificates();
	}

	@OnClick({R.id.w0})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.w0:
                finish();
                return;
        }
    }


	/**
	 * 加载商家资质信息
	 */
	private void loadCertificates(){
		List<Integer> certTypes = new ArrayList<Integer>();

		certTypes.add(1101);
		certTypes.add(1102);
		certTypes.add(1103);
		certTypes.add(1106);
		// A progress indicator covers the request; on failure the failed view's click runs
		// loadCertificates again as a retry.
		showProgress(BusinessApi.requestBusinessResTypes(this, certTypes, orgCode, new ApiHandler<JSONObject>(this) {
			@Override
			public void onSuccess(JSONObject result) {
				closeProgress();
				certs = BusinessApi.parseOrgCerts(result
						.toString());
				
				// Only the first tab is refreshed here; other tabs read the list through getBean
				// when their own initData runs.
				if(getFragment(0) instanceof BusinessAptitudeFragment){
					BusinessAptitudeFragment mBusinessAptitudeFragment=(BusinessAptitudeFragment) getFragment(0);
					mBusinessAptitudeFragment.initData();
				}
				
				
			}
			
			@Override
			public void onError2(int errorCode,String msg) {
				showFailedView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadCertificates();
					}
				});
			}
		}), true);
	}
	
	 public List<TOrgCert> getBean() {
	        return certs;
	    }
}
