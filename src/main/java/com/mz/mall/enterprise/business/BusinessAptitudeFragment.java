/*
 * Shows one kind of organisation certificate in a grid and opens the full-size image viewer on
 * tap. initData takes the certificate list from BusinessAptitudeActivity, sorts it once into
 * qualification and commitment lists plus a combined image path list, and then fills the grid for
 * this fragment's type. type must be set before initData, since it picks both the list shown and
 * the viewer offset.
 */
package com.mz.mall.enterprise.business;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.mz.mall.R;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.common.ImageViewActivity;
import com.mz.platform.util.view.OnItemClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *商家资质
 */
public class BusinessAptitudeFragment extends BaseFragment {
	@ViewInject(R.id.y6)
	private GridView mCompanyQualifiCation;
	@ViewInject(R.id.y8)

	private LinearLayout mNoLayoutCommitmentPremise;
	private List<TOrgCert> certs;
	private List<TOrgCert> qualificationCerts;// 资质证书
	private List<TOrgCert> commitmentCerts;// 承诺证书
	private ArrayList<String> imagePaths;
	/**
	 * Index in imagePaths of this grid's first image, since the viewer gets every path with the
	 * qualification ones first.
	 */
	private int imageOffset;// 大图查看偏移量
	private int type;// 1106只显示承诺证书，1108显示资质证书

	@Override
	public View getContainerView() {
		View view = View.inflate(mContext, R.layout.ca, null);
		ViewUtils.inject(this,view);
		return view;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	@Override
	public void initData() {
		// When the activity has not loaded yet, certs is null and the empty-state branch runs
		// instead.
		certs = ((BusinessAptitudeActivity)getActivity()).getBean();
		if (certs!=null) {
			parseCertificates(certs);
		}else {
			showCertificates();
		}
	}

	private void showCertificates() {
		List<TOrgCert> datas =new ArrayList<TOrgCert>();
		if (1108 == type) {// 资质证书
			datas=qualificationCerts;
		}else if(1106 == type){// 承诺证书
			datas=commitmentCerts;

		}
		// An empty or missing list shows the no-commitment layout only for type 1106; for 1108 the
		// grid is left as it was.
		if (datas!=null&&datas.size()>0) {
			CertGridAdapter mAdapter = new CertGridAdapter(mContext, datas,1106 == type, true);
			mCompanyQualifiCation.setVisibility(View.VISIBLE);
			mCompanyQualifiCation.setAdapter(mAdapter);
		}else {
			if (1106 == type) {
				mNoLayoutCommitmentPremise.setVisibility(View.VISIBLE);
				mCompanyQualifiCation.setVisibility(View.GONE);
			}
		}
	}

	/***
	 * 解析获取的商家资质信息
	 *
	 * @param certs
	 */
	private void parseCertificates(List<TOrgCert> certs) {
		// Sorting runs only on the first call; later calls reuse the lists and only redraw.
		if (qualificationCerts == null) {
			qualificationCerts = new ArrayList<TOrgCert>();// 资质证书
			commitmentCerts = new ArrayList<TOrgCert>();// 承诺证书
			imagePaths = new ArrayList<String>();// 证书
			if (certs != null && certs.size() > 0) {
				for (int i = 0; i < certs.size(); i++) {
					TOrgCert cert = certs.get(i);
					int resType = cert.ResourceType;
					if (1101 == resType
							|| 1102 == resType
							|| 1103 == resType) {// 资质证书
						qualificationCerts.add(cert);
					} else if (1106 == resType) {// 承诺证书
						commitmentCerts.add(cert);
					}
				}
			}

			// 设置证书
			if (qualificationCerts != null && qualificationCerts.size() > 0) {
				for (int i = 0; i < qualificationCerts.size(); i++) {
					imagePaths.add(qualificationCerts.get(i).ResUrl);
				}
			}
			if (commitmentCerts != null && commitmentCerts.size() > 0) {
				for (int i = 0; i < commitmentCerts.size(); i++) {
					imagePaths.add(commitmentCerts.get(i).ResUrl);
				}
			}

			// 计算大图偏移量
			if (1106 == type) {
				imageOffset = qualificationCerts.size();
			} else {
				imageOffset = 0;
			}
		}
		showCertificates();
	}

	@OnItemClick(R.id.y6)
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (imagePaths != null && imagePaths.size() > 0) {
			Intent mIntent = new Intent(mContext, ImageViewActivity.class);
			mIntent.putStringArrayListExtra("imagePathKey", imagePaths);
			// The viewer receives all paths and starts at this grid item's place in the combined
			// list.
			mIntent.putExtra("imagePositionKey", imageOffset + position);
			mIntent.putExtra("imagePathKey", imagePaths);
			startActivity(mIntent);
		}
	}
}
