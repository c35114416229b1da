/*
 * Runs the identity-verification screen: it shows either an input form or a status panel, driven
 * by the status code in AppState.UserSession.IdentityStatus (0 not verified, 1 verified, 2 failed,
 * 3 under review). When the cached status is non-zero, it fetches the current record from the
 * server and fills the panels from it. From the form the user crops and uploads the front and back
 * ID-card photos, then submits name, ID number and photo ids. authBean is the shared state: the
 * server record replaces it, upload callbacks write its picture fields, and submitAuth reads and
 * completes it. Request codes 300 and 301 carry through the crop screen's result so each photo
 * lands on the right side.
 */
package com.mz.mall.mine.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.ImageViewActivity;
import com.mz.platform.common.PictureApi;
import com.mz.platform.common.PictureBean;
import com.mz.platform.common.WebViewActivity;
import com.mz.platform.common.crop.CropImageMainActivity;
import com.mz.platform.common.webview.WebHashes;
import com.mz.platform.util.IdCardValidator;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;
import com.mz.platform.widget.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户实名认证窗口,包括用户身份证照片(正反面)的上传
 */
public class NameAuthActivity extends BaseActivity {
	
	/**
	 * Hidden again on every showAuthStatus call; only showAuthInfo's status-2 branch shows it, and
	 * only when the audit message has a non-empty BasicErrMsg.
	 */
	@ViewInject(R.id.ot)
	private View mOtherErrorContent;	//其他错误提示View
	@ViewInject(R.id.a8c)
	private TextView mErrorInfo;		//其他错误提示信息
	@ViewInject(R.id.p3)
	private TextView mTvStatus;			//状态提示
	
	@ViewInject(R.id.ow)
	private EditTextDel mEtName;	//真实姓名输入框
	@ViewInject(R.id.oy)
	private EditTextDel mEtId;		//身份证号输入框
	
	@ViewInject(R.id.oz)
	private RoundedImageView mIvFront;	//正面照片
	@ViewInject(R.id.p0)
	private RoundedImageView mIvBack;	//反面照片
	@ViewInject(R.id.ou)
	private LinearLayout mNotAuth;		//未通过认证的View
	
	@ViewInject(R.id.p5)
	private TextView mTvStatusName;
	@ViewInject(R.id.p7)
	private TextView mTvStatusId;
	@ViewInject(R.id.p2)
	private LinearLayout mPassAuth;
	
	/**
	 * Passed to the crop screen and read back in onActivityResult and uploadPicture to pick which
	 * photo a result belongs to, so the two values must differ.
	 */
	private final int frontRequestCode = 300;	//正面相片请求码
	private final int backRequestCode = 301;	//反面相片请求码
	
	/**
	 * Starts empty so status 0 submits from scratch, is replaced whole by the server record in
	 * showAuthInfo, and is updated in place by uploads and submitAuth.
	 */
	private NameAuthBean authBean;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.b0);
		registerNetworkReceiver();
	}
	
	/**
	 * Shows the panel for the cached status at once; for status 0 there is nothing to fetch, so
	 * the form stays empty, otherwise the server record is loaded to fill the panels.
	 */
	private void registerNetworkReceiver() {
		setTitle(R.string.jd);	//设置标题
		setRightTxt(R.string.je);
		
		authBean = new NameAuthBean();
		showAuthStatus(AppState.UserSession.IdentityStatus);
		if (AppState.UserSession.IdentityStatus != 0) {
			initStatusBar();
		}
	}
	
	/**
	 * 显示用户认证信息
	 * @param bean
	 */
	private void showAuthInfo(NameAuthBean bean) {
		if (bean == null) {
			return;
		}
		authBean = bean;
		AppState.UserSession.IdentityStatus = bean.Status;
		showAuthStatus(AppState.UserSession.IdentityStatus);
		switch (bean.Status) {
		case 1: //已认证
			mTvStatus.setText(R.string.ju);
			mTvStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.kz, 0, 0); //已认证
			mTvStatusId.setText(bean.IdentityNo);
			mTvStatusName.setText(bean.TrueName);
			break;
		case 2: //认证失败(不显示状态提示)
			// Refills the form and photos so the user can correct and resubmit; authBean now holds
			// the server's picture ids and URLs, so submitAuth's photo checks pass without
			// re-uploading if the record carries them.
			mEtName.setText(bean.TrueName);
			mEtId.setText(bean.IdentityNo);
			
			ImageLoader.getInstance(this).displayImage(bean.FrontPicUrl, mIvFront);
			ImageLoader.getInstance(this).displayImage(bean.BackPicUrl, mIvBack);
			if (bean.AuditMessage != null) {
				if (!TextUtils.isEmpty(bean.AuditMessage.BasicErrMsg)) {
					mErrorInfo.setText(bean.AuditMessage.BasicErrMsg);
					mOtherErrorContent.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 3:	//审核中
			mTvStatus.setText(R.string.jt);
			mTvStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.kk, 0, 0);	//认证中
			mTvStatusId.setText(MoneyUtil.maskString(bean.IdentityNo, 1, bean.IdentityNo.length() - 1));
			mTvStatusName.setText(bean.TrueName);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 指定显示哪个View
	 * @param status
	 */
	private void showAuthStatus(int status) {
		mOtherErrorContent.setVisibility(View.GONE);
		switch (status) {
		case 0://未认证:显示mNotAuth
			mNotAuth.setVisibility(View.VISIBLE);
			mPassAuth.setVisibility(View.GONE);
			break;
		case 1://已认证
			mPassAuth.setVisibility(View.VISIBLE);
			mNotAuth.setVisibility(View.GONE);
			//认证通过
			mTvStatus.setText(R.string.ju);
			mTvStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.kz, 0, 0); //已认证
			break;
		case 2: //认证失败
			mNotAuth.setVisibility(View.VISIBLE);
			mPassAuth.setVisibility(View.GONE);
			break;
		case 3: //审核中
			mPassAuth.setVisibility(View.VISIBLE);
			mNotAuth.setVisibility(View.GONE);
			mTvStatus.setText(R.string.jt);
			mTvStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.kk, 0, 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 从服务器获取用户认证信息,并刷新界面
	 */
	private void initStatusBar() {
		String params = NameAuthApi.queryNameAuth(this, new ApiHandler<JSONObject>(this) {
			@Override
			public void onSuccess(JSONObject response) {
				closeProgress();
				NameAuthBean bean = NameAuthApi.parseNameAuth(response.toString());
				if (bean != null) {
					showAuthInfo(bean);
				}
			}
			@Override
			public void onError2(int errorType, String error) {
				closeProgress();
				ToastUtil.show(NameAuthActivity.this, ApiHelper.getErrorDesc(error));
				showFailedView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initStatusBar();
					}
				});
			}
		});
		showProgress(params, false);
	}
	
	@OnClick({R.id.w5, R.id.w0, R.id.oz, R.id.p0, R.id.p1})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		// Opens the verification help page in the in-app web view.
		case R.id.w5:
			Intent helpIntent = new Intent(this, WebViewActivity.class);
			helpIntent.putExtra(WebViewActivity.WEB_TYPE_KEY, WebHashes.NAME_AUTH_HELP);
			startActivity(helpIntent);
			break;
		case R.id.oz:
			//身份证正面
			startImageCrop(frontRequestCode);
			break;
		case R.id.p0:
			//身份证反面
			startImageCrop(backRequestCode);
			break;
		case R.id.p1:
			//提交
			submitAuth();
			break;
		default:
			break;
		}
	}
	
	//选取身份证照片开始
	private void startImageCrop(int code) {
		Intent cropIntent = new Intent(this, CropImageMainActivity.class);
		cropIntent.putExtra("width", 800);
		cropIntent.putExtra("height", 508);
		if (code == frontRequestCode) {
			if (!TextUtils.isEmpty(authBean.FrontPicUrl)) {
				cropIntent.putExtra("need_look", true);
			}
		} else if (code == backRequestCode) {
			if (!TextUtils.isEmpty(authBean.BackPicUrl)) {
				cropIntent.putExtra("need_look", true);
			}
		}
		startActivityForResult(cropIntent, code);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code; the request code only decides which side's data is used.
		switch (resultCode) {
		case RESULT_OK:
			String filePath = data.getStringExtra("cropImagePath");
			if (!TextUtils.isEmpty(filePath)) {
				uploadPicture(requestCode, filePath);	//上传照片
			}
			break;
		// Opens the stored URL of the matching side as a one-item list; an unknown request code
		// builds no intent, so nothing opens.
		case 3:	//查看大图
			Intent intent = null;
			if (requestCode == frontRequestCode) {
				intent = new Intent(this, ImageViewActivity.class);
				List<String> list = new ArrayList<String>();
				list.add(authBean.FrontPicUrl);
				intent.putExtra("imagePathKey", (Serializable)list);
			} else if (requestCode == backRequestCode) {
				intent = new Intent(this, ImageViewActivity.class);
				List<String> list = new ArrayList<String>();
				list.add(authBean.BackPicUrl);
				intent.putExtra("imagePathKey", (Serializable)list);
			}
			if (intent != null) {
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any request code other than frontRequestCode is treated as the back photo. On success the
	 * returned id and URL go into authBean, which is what submitAuth checks, and the image view
	 * loads that URL.
	 */
	private void uploadPicture(final int requestCode, String filePath) {
		String params = PictureApi.uploadPictureAlt(this, filePath, new ApiHandler<JSONObject>(this) {
			@Override
			public void onSuccess(JSONObject response) {
				closeProgressDialog();
				
				PictureBean bean = PictureApi.parsePicture(response.toString());
				if (frontRequestCode == requestCode) {
					authBean.FrontPicId = bean.PicId;
					authBean.FrontPicUrl = bean.PicUrl;
					ImageLoader.getInstance(NameAuthActivity.this).displayImage(authBean.FrontPicUrl, mIvFront);
				} else {
					authBean.BackPicId = bean.PicId;
					authBean.BackPicUrl = bean.PicUrl;
					ImageLoader.getInstance(NameAuthActivity.this).displayImage(authBean.BackPicUrl, mIvBack);
				}
				ToastUtil.show(NameAuthActivity.this, ApiHelper.getErrorDesc(response));
			}
			@Override
			public void onError2(int errorType, String error) {
				closeProgressDialog();
				ToastUtil.show(NameAuthActivity.this, ApiHelper.getErrorDesc(error));
			}
		});
		showProgressDialog(params, false);
	}
	//选取身份证照片结束

	//提交用户认证
	private void submitAuth() {
		String nameStr = mEtName.getText().toString().trim();
		String idStr = mEtId.getText().toString().trim();
		if (TextUtils.isEmpty(nameStr)) {
			ToastUtil.show(this, R.string.d7);
			return;
		}
		if (TextUtils.isEmpty(idStr)
				|| !new IdCardValidator().isValid(idStr)) {
			ToastUtil.show(this, R.string.jn);	//请输入有效的身份证号码
			return;
		}
		if (TextUtils.isEmpty(authBean.FrontPicId)
				|| TextUtils.isEmpty(authBean.FrontPicUrl)) {
			ToastUtil.show(this, R.string.jv);	//请设置身份证正面照
			return;
		}
		if (TextUtils.isEmpty(authBean.BackPicId)
				|| TextUtils.isEmpty(authBean.BackPicUrl)) {
			ToastUtil.show(this, R.string.jw);	//请输入身份证反面照
			return;
		}
		// Trimmed values are written into authBean only after every check passes, so the bean
		// later redrawn by showAuthInfo holds what was sent.
		authBean.TrueName = nameStr;
		authBean.IdentityNo = idStr;
		
		String params = NameAuthApi.submitNameAuth(this, authBean, new ApiHandler<JSONObject>(this) {
			@Override
			public void onSuccess(JSONObject response) {
				closeProgressDialog();
				ToastUtil.show(NameAuthActivity.this, ApiHelper.getErrorDesc(response));
				// Sets status 3 locally instead of querying again; showAuthInfo repeats the
				// showAuthStatus call and fills the review panel from authBean.
				AppState.UserSession.IdentityStatus = 3;
				authBean.Status = 3;
				showAuthStatus(AppState.UserSession.IdentityStatus);
				showAuthInfo(authBean);
			}
			@Override
			public void onError2(int errorType, String error) {
				closeProgressDialog();
				ToastUtil.show(NameAuthActivity.this, ApiHelper.getErrorDesc(error));
			}
		});
		showProgressDialog(params, true);
	}
}
