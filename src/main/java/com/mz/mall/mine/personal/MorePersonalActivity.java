/*
 * Edits the extra profile fields of a UserInfoBean received under USER_INFO: area, address, phone,
 * email, QQ, Weibo and Weixin. originalUserInfo is the baseline and also the bean that gets
 * submitted; userInfo is the working copy that receives typed values and picked areas. Leaving
 * through the back key or w0 runs saveInfo, which validates and compares the two beans. If nothing
 * changed it simply finishes; otherwise it copies the edits into originalUserInfo and calls
 * submitInfo. After a submission, the edited bean goes back to the caller under the same key.
 */
package com.mz.mall.mine.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.dialog.ConfirmDialog2.ButtonListener;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;
import com.mz.platform.widget.datapicker.DataPickerDialog;
import com.mz.platform.widget.datapicker.DataPickerDialog.AreaPickedListener;

import org.json.JSONObject;

/**
 * 更多资料
 * 
 */
public class MorePersonalActivity extends BaseActivity {

	/**
	 * The same key is used for the incoming extra and for the result Intent.
	 */
	public static final String USER_INFO = "userInfo";

	@ViewInject(R.id.m1)
	private TextView mTvArea;

	@ViewInject(R.id.m3)
	private EditTextDel mEtDetailAddress;

	@ViewInject(R.id.m5)
	private EditTextDel mEtPhone;

	@ViewInject(R.id.m7)
	private EditTextDel mEtEmail;

	@ViewInject(R.id.m9)
	private EditTextDel mEtQQ;

	@ViewInject(R.id.ma)
	private EditTextDel mEtWeibo;

	@ViewInject(R.id.mc)
	private EditTextDel mEtWeixin;

	private UserInfoBean originalUserInfo;
	private UserInfoBean userInfo;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.at);
		registerNetworkReceiver();
	}

	/**
	 * Despite the name, this only reads the incoming bean. With one, the views are filled and
	 * userInfo starts as its clone; without one, both beans start empty.
	 */
	private void registerNetworkReceiver() {
		setTitle(R.string.ix);
		Intent intent = getIntent();
		if (intent != null) {
			originalUserInfo = (UserInfoBean) intent
					.getSerializableExtra(USER_INFO);
			if (originalUserInfo != null) { // 编辑
				initStatusBar();
				userInfo = (UserInfoBean) originalUserInfo.clone();
			} else {
				originalUserInfo = new UserInfoBean();
				userInfo = new UserInfoBean();
			}
		} else {
			originalUserInfo = new UserInfoBean();
		}
	}

	/**
	 * The area shows only when province, city and district are all non-empty, joined by two tabs
	 * each, for example "P\t\tC\t\tD". The other fields are set unconditionally.
	 */
	private void initStatusBar() {
		if (!TextUtils.isEmpty(originalUserInfo.Province)
				&& !TextUtils.isEmpty(originalUserInfo.City)
				&& !TextUtils.isEmpty(originalUserInfo.District)) {
			mTvArea.setText(new StringBuilder(originalUserInfo.Province)
					.append("\t\t").append(originalUserInfo.City).append("\t\t")
					.append(originalUserInfo.District).toString());
		}

		mEtPhone.setText(originalUserInfo.OtherPhone);
		mEtEmail.setText(originalUserInfo.Email);
		mEtQQ.setText(originalUserInfo.QQ);
		mEtWeibo.setText(originalUserInfo.Weibo);
		mEtWeixin.setText(originalUserInfo.Weixin);
		mEtDetailAddress.setText(originalUserInfo.Address);
	}

	/**
	 * w0 takes the same save path as the back key, and lz opens the area picker.
	 */
	@OnClick({ R.id.w0, R.id.lz })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			saveInfo();
			break;
		case R.id.lz:
			pickArea();
			break;
		default:
			break;
		}
	}

	/**
	 * An empty phone or email is accepted. A non-empty one that fails its check shows a toast and
	 * returns, which keeps the screen open, because both the back key and w0 close only through
	 * this method.
	 */
	private void saveInfo() {
		String newTel = mEtPhone.getText().toString().trim();
		String newEmail = mEtEmail.getText().toString().trim();
		if (!TextUtils.isEmpty(newTel) && !ApiHelper.isValidLength(newTel)) {
			ToastUtil.show(this, R.string.ja, 1);
			return;
		}

		if (!TextUtils.isEmpty(newEmail)
				&& !ApiHelper.isValidEmail(newEmail)) {
			ToastUtil.show(this, R.string.jb,
					1);
			return;
		}

		String newQQ = mEtQQ.getText().toString().trim();
		String newWeibo = mEtWeibo.getText().toString().trim();
		String newWxin = mEtWeixin.getText().toString().trim();
		String newAddress = mEtDetailAddress.getText().toString().trim();
		userInfo.OtherPhone = newTel;
		userInfo.Email = newEmail;
		userInfo.QQ = newQQ;
		userInfo.Weibo = newWeibo;
		userInfo.Weixin = newWxin;
		userInfo.Address = newAddress;
		// 未修改，直接返回
		if (originalUserInfo.equals(userInfo)) {
			finish();
		} else { // 修改后需重新保存
			// Area values come from userInfo because pickArea writes only there. Copying them here
			// is what makes a picked area part of the submission and the result.
			originalUserInfo.OtherPhone = newTel;
			originalUserInfo.Email = newEmail;
			originalUserInfo.QQ = newQQ;
			originalUserInfo.Weibo = newWeibo;
			originalUserInfo.Weixin = newWxin;
			originalUserInfo.Province = userInfo.Province;
			originalUserInfo.City = userInfo.City;
			originalUserInfo.District = userInfo.District;
			originalUserInfo.ProvinceCode = userInfo.ProvinceCode;
			originalUserInfo.CityCode = userInfo.CityCode;
			originalUserInfo.DistrictCode = userInfo.DistrictCode;
			originalUserInfo.Address = userInfo.Address;

			submitInfo();
		}

	}

	/**
	 * Sends originalUserInfo. On success it stores the bean locally, toasts the server's message
	 * and returns the bean with RESULT_OK. On error a dialog offers a retry, which calls this
	 * method again, or leaving; leaving also returns the edited bean with RESULT_OK, even though
	 * the submission failed.
	 */
	private void submitInfo() {
		this.showProgressDialog(UserInfoApi.submitUserInfo(this,
				originalUserInfo, new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject jsonobj) {
						// 保存用户信息
						UserInfoApi.saveUserInfo(originalUserInfo);

						ToastUtil.show(MorePersonalActivity.this,
								ApiHelper.getErrorDesc(jsonobj),
								1);

						Intent intent = new Intent();
						intent.putExtra(USER_INFO, originalUserInfo);
						setResult(RESULT_OK, intent);
						closeProgressDialog();
						finish();
					}

					@Override
					public void onError2(int errorCode, String errorData) {
						closeProgressDialog();

						final ConfirmDialog2 dialog = new ConfirmDialog2(
								MorePersonalActivity.this, ApiHelper
										.getErrorDesc(errorData),
								R.string.kb);
						dialog.setNegativeButton(R.string.ad, new ButtonListener() {

							@Override
							public void onClick() {
								Intent intent = new Intent();
								intent.putExtra(USER_INFO,
										originalUserInfo);
								setResult(RESULT_OK, intent);
								dialog.dismiss();
								finish();
							}
						});

						dialog.setPositiveButton(R.string.s, new ButtonListener() {

							@Override
							public void onClick() {
								dialog.dismiss();
								submitInfo();
							}
						});

						dialog.show();
					}
				}), true);
	}

	/**
	 * The back key is consumed and sent to saveInfo, so it closes the screen only when validation
	 * passes. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveInfo();
			result = true;
		}

		else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * 选取地域
	 */
	private void pickArea() {
		DataPickerDialog.showAreaPicker(3, this,
				"", userInfo.Province, userInfo.City, userInfo.District,
				new AreaPickedListener() {

					@Override
					public void onAreaPicked(int provinceCode,
							int provinceIndex, String province, int cityCode,
							int cityIndex, String city, int districtCode,
							int districtIndex, String district) {
						userInfo.ProvinceCode = provinceCode;
						userInfo.Province = province;
						userInfo.City = city;
						userInfo.CityCode = cityCode;
						userInfo.District = district;
						userInfo.DistrictCode = districtCode;

						mTvArea.setText(province + "\t\t" + city + "\t\t"
								+ district);
					}
				});
	}
}
