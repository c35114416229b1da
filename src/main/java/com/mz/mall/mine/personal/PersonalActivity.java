/*
 * Edits the user's profile. userInfo is built from the session and cloned into originalUserInfo.
 * Avatar upload, nickname, gender, birthday, yearly income and the more-info screen all change
 * only userInfo. saveAndExit, reached by the back key or w0, sends userInfo to the server only
 * when it no longer equals the clone. The profile is reloaded from the server on entry and after
 * the invitation or personal-auth screens return OK. Yearly-income options are read from a storage
 * cache under a prefixed key and refreshed by a later background request.
 */
package com.mz.mall.mine.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.common.ImageViewActivity;
import com.mz.platform.common.PictureApi;
import com.mz.platform.common.PictureBean;
import com.mz.platform.common.activity.SingleInputActivity;
import com.mz.platform.common.crop.CropImageMainActivity;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.RoundedImageView;
import com.mz.platform.widget.datapicker.DataPickerDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 修改个人信息主窗口
 */
public class PersonalActivity extends BaseActivity {
	/**
	 * Request codes for the screens started below; each must be distinct so onActivityResult can
	 * route results. genderRequestCode goes to ConfirmDialog2 rather than to an activity.
	 */
	private final int cropRequestCode = 200;
	private final int genderRequestCode = 201;
	private final int nameRequestCode = 202;
	private final int moreInfoRequestCode = 203;
	public static final int REQUEST_PERSONAL_AUTH = 207;
	private final int invitationListRequestCode = 205;
	private final int invitationDetailRequestCode = 206;
	private UserInfoBean userInfo;
	/**
	 * Reset on every initStatusBar call. A server refresh rebuilds userInfo from the session and
	 * resets this baseline, so edits made before it are no longer held.
	 */
	private UserInfoBean originalUserInfo;	//原始值,用于判断是否有修改
	@ViewInject(R.id.py)
	private View mTip;
	@ViewInject(R.id.q7)
	private ImageView mIvNameAuth;
	@ViewInject(R.id.q8)
	private ImageView mIvPhoneAuth;
	@ViewInject(R.id.q1)
	private RoundedImageView mIvLogo;
	@ViewInject(R.id.q_)
	private TextView mTvAccount;
	@ViewInject(R.id.qc)
	private TextView mTvName;
	
	@ViewInject(R.id.q4)
	private TextView mTvBelongToCompany;	//所属公司
	
	@ViewInject(R.id.qe)
	private TextView mTvSex;	//性别
	@ViewInject(R.id.qg)
	private TextView mTvBirthday;	//生日
	@ViewInject(R.id.qi)
	private TextView mTvYearIncome;	//年收入
	
	private String yearIncomeCacheKey = "dataCacheYear";
	/**
	 * Filled by parseYearIncome; picker positions index into it to read the Value saved as
	 * YearlyIncome.
	 */
	private List<YearIncomeBean> yearIncomeList;

	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.b5);
		setTitle(R.string.is);
		// Prefixes the key once here, before any cache read, so every later read and write uses
		// the same full key.
		yearIncomeCacheKey = StorageUtil.getCachePrefix() + yearIncomeCacheKey;
		
		registerNetworkReceiver();
		// The session copy is drawn first so the screen is filled at once; the server copy then
		// replaces it.
		refreshUserInfo();
	}

	/**
	 * Rebuilds userInfo from AppState.UserSession each time and redraws. After a refresh it runs
	 * right after UserInfoApi.saveUserInfo.
	 */
	private void registerNetworkReceiver() {
		userInfo = UserInfoApi.fromLoginBean(AppState.UserSession);
		initStatusBar();
	}
	
	/**
	 * The auth icons change only when the flag is true, with no branch that resets them. A Gender
	 * other than 1 or 2 leaves the sex text as the layout set it. Birthday is shown as yyyy-MM-dd.
	 */
	private void initStatusBar() {
		if (userInfo == null) {
			return;
		}
		originalUserInfo = (UserInfoBean)userInfo.clone();
		
		if (userInfo.IsPhoneVerified) {	//是否已验证手机号码
			mIvPhoneAuth.setImageResource(R.drawable.ho);
		}
		if (userInfo.IdentityStatus == 1) {	//是否已进行实名认证,认证完成状态为1
			mIvNameAuth.setImageResource(R.drawable.hm);
		}
		ImageLoader.getInstance(this).displayImage(userInfo.PhotoUrl, mIvLogo, DisplayOptionsFactory.getOptions(3008));
		mTvAccount.setText(userInfo.UserAccount);
		mTvName.setText(userInfo.UserName);
		
		if (TextUtils.isEmpty(userInfo.BelongOrg)) {
			mTvBelongToCompany.setText(ResUtil.getString(R.string.iv));
		} else {
			mTvBelongToCompany.setText(userInfo.BelongOrg);
		}
		
		if (userInfo.Gender == 1 || userInfo.Gender == 2) { //1男2女
			mTvSex.setText(userInfo.Gender == 1 ? R.string.d9 : R.string.d_);
		}
		mTvBirthday.setText(DateUtil.format(userInfo.Birthday, "yyyy-MM-dd"));
	}
	
	/**
	 * On success, saves the server copy, redraws, then loads the income list without showing the
	 * picker, only to fill mTvYearIncome. On error it only closes the dialog.
	 */
	private void refreshUserInfo() {
		String params = NetworkClient.getInstance(this).get(ApiUrls.USER_INFO_URL, 
				new ApiHandler<JSONObject>(this) {
			@Override
			public void onSuccess(JSONObject response) {
				closeProgressDialog();
				UserInfoBean bean = UserInfoApi.parseUserInfo(response.toString());
				if (bean != null) {
					UserInfoApi.saveUserInfo(bean);
					registerNetworkReceiver();
					setStatusBarTranslucent(false);
				}
			}
			@Override
			public void onError2(int errorType, String error) {
				closeProgressDialog();
				
			}
		});
		showProgressDialog(params, true);
	}
	
	@OnClick({R.id.w0, R.id.pz, R.id.qd, R.id.qa, R.id.qh, R.id.qf,R.id.qj,R.id.q2,
		R.id.q5})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.pz:
			//拍照
			Intent confirmIntent = new Intent(this, CropImageMainActivity.class);
			confirmIntent.putExtra("width", 200);
			confirmIntent.putExtra("height", 200);
			if (!TextUtils.isEmpty(userInfo.PhotoUrl)) {
				confirmIntent.putExtra("need_look", true);	//是否需要看大图
			}
			startActivityForResult(confirmIntent, cropRequestCode);
			break;
		case R.id.w0:
			saveAndExit();
			break;
		case R.id.qd:
			//展示选择性别dialog
			showGenderDialog();
			break;
		case R.id.qa:
			//改变昵称
			Intent inputIntent = new Intent(this, SingleInputActivity.class);
			inputIntent.putExtra("singleHint", getString(R.string.j0));
			inputIntent.putExtra("singleTitle", getString(R.string.a4));
			inputIntent.putExtra("singleText", userInfo.UserName);
			// Nicknames are limited to 15 characters by the input screen.
			inputIntent.putExtra("singleMaxLength", 15);
			startActivityForResult(inputIntent, nameRequestCode);
			break;
		case R.id.qf:
			//选择生日
			showBirthdayPicker();
			break;
		case R.id.qh:
			//选择年收入
			setStatusBarTranslucent(true);
			break;
		case R.id.qj:
			//更多信息
			Intent moreInfoIntent = new Intent(this, MorePersonalActivity.class);
			moreInfoIntent.putExtra("userInfo", userInfo);
			startActivityForResult(moreInfoIntent, moreInfoRequestCode);
			break;
		case R.id.q2:
			// Users without an organization go to the invitation list; the rest go to the
			// invitation detail.
			if(TextUtils.isEmpty(userInfo.BelongOrg)){
				Intent companyIntent 
					= new Intent(this, CompanyInvitationListActivity.class);
				startActivityForResult(companyIntent, invitationListRequestCode);
			} else {
				startActivityForResult(new Intent(this,
					CompanyInvitationDetailActivity.class), 
					invitationDetailRequestCode);
			}
			break;
		case R.id.q5:
			startActivityForResult(new Intent(this, PersonalAuthActivity.class), REQUEST_PERSONAL_AUTH);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The calendar starts at the saved birthday. The picked date is stored unpadded as
	 * year-month-day, e.g. 1990, 3, 5 gives "1990-3-5", using month exactly as the listener passes
	 * it.
	 */
	private void showBirthdayPicker() {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(DateUtil.toMillis(userInfo.Birthday));
		DataPickerDialog.showDatePicker(this, calendar, new DataPickerDialog.DatePickedListener() {
			@Override
			public void onDatePicked(int year, int month, int day, int hour, int minute) {
				userInfo.Birthday = year + "-" + month + "-" + day;
				mTvBirthday.setText(userInfo.Birthday);
			}
		});
	}

	/**
	 * Cache first: with a cached list it parses and may open the picker at once, then refreshes in
	 * the background with the flag false, which only rewrites the cache, so a newer list takes
	 * effect on the next call. With an empty cache, the request itself opens the picker.
	 */
	private void setStatusBarTranslucent(boolean showPickerFlag) {
		//优先使用缓存中的年收入列表,缓存为空时向服务器请求
		String cacheValue = StorageUtil.readFile(yearIncomeCacheKey);
		if (TextUtils.isEmpty(cacheValue)) {
			requestYearIncome(showPickerFlag);	//获取缓存为空,手动请求
		} else {
			parseYearIncome(cacheValue, showPickerFlag);
			//后台请求一次以获取最新数据
			requestYearIncome(false);
		}
	}

	/**
	 * 解析服务器返回的字符串
	 * @param response
	 * @param showPickerFlag 是否立即展示年收入面板
	 */
	private void parseYearIncome(String response, boolean showPickerFlag) {
		BaseResponseBean<List<YearIncomeBean>> bean = new Gson().fromJson(response,
				new TypeToken<BaseResponseBean<List<YearIncomeBean>>>(){}.getType());
		if (bean != null) {
			yearIncomeList = bean.Data;
			int currentIndex = 0;	//面板默认选中第一项
			if (yearIncomeList != null && yearIncomeList.size() != 0) {
				String[] displays = new String[yearIncomeList.size()];
				for (int i = 0; i < yearIncomeList.size(); i ++) {
					displays[i] = "" + yearIncomeList.get(i).Text;
					if (yearIncomeList.get(i).Value == userInfo.YearlyIncome) {
						currentIndex = i;
						mTvYearIncome.setText("" + yearIncomeList.get(i).Text);
					}
				}
				if (showPickerFlag) {
					showYearIncomePicker(currentIndex, displays);
				}
			} else {
				ToastUtil.show(this, R.string.d8);	//服务器忙,请求数据失败
			}
		} else {
			ToastUtil.show(this, R.string.d8);	//服务器忙,请求数据失败
		}
	}

	/**
	 * 向服务器请求年收入列表信息
	 * @param showPickerFlag true时展示PickerView
	 */
	private void requestYearIncome(final boolean showPickerFlag) {
		String params = NetworkClient.getInstance(this).get(ApiUrls.YEAR_INCOME_URL, new ApiHandler<JSONObject>(this) {
			@Override
			public void onSuccess(JSONObject response) {
				closeProgressDialog();
				StorageUtil.writeFile(response.toString(), yearIncomeCacheKey);
				if (showPickerFlag) {
					parseYearIncome(response.toString(), showPickerFlag);
				}
			}
			@Override
			public void onError2(int errorType, String error) {
				closeProgressDialog();
			}
		});
		if (showPickerFlag) {
			showProgressDialog(params, true);
		} else {
			addRequestKey(params);
		}
	}
	
	/**
	 * 展示年收入面板
	 * @param currentIndex 当前选中position
	 * @param displays 需要显示的年收入选项
	 */
	private void showYearIncomePicker(int currentIndex, final String[] displays) {
		DataPickerDialog.showSingleList(this, displays, currentIndex, null, -1, "", null, 
				new DataPickerDialog.SinglePickedListener() {
			@Override
			public void onSinglePicked(int position, String content, int mday, String weekday) {
				mTvYearIncome.setTextColor(ResUtil.getColor(R.color.ac));
				mTvYearIncome.setText(content);
				userInfo.YearlyIncome = yearIncomeList.get(position).Value;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Positions 0 and 1 map to Gender 1 and 2. Any other position updates the text but leaves
	 * Gender unchanged.
	 */
	private void showGenderDialog() {
		final ConfirmDialog2 dialog = new ConfirmDialog2(this,
				0, R.array.e, null, genderRequestCode); //显示性别dialog
		dialog.setOnOptionSelectedListener(new ConfirmDialog2.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(int position, String content) {
				mTvSex.setText(content);
				switch (position) {
				case 0:
					userInfo.Gender = 1;	//1-男
					break;
				case 1:
					userInfo.Gender = 2;	//2-女
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * The new id and URL are kept only in userInfo; they reach the profile through saveAndExit,
	 * which compares userInfo with originalUserInfo.
	 */
	private void uploadAvatar(String filePath) {
		String params = PictureApi.uploadPicture(this, filePath, new ApiHandler<JSONObject>(this) {
			@Override
			public void onSuccess(JSONObject response) {
				closeProgressDialog();
				PictureBean bean = PictureApi.parsePicture(response.toString());
				userInfo.PhotoId = bean.PicId;
				userInfo.PhotoUrl = bean.PicUrl;
				ImageLoader.getInstance(PersonalActivity.this).displayImage(userInfo.PhotoUrl, mIvLogo, DisplayOptionsFactory.getOptions(3008));
				ToastUtil.show(PersonalActivity.this, ApiHelper.getErrorDesc(response));
			}
			@Override
			public void onError2(int errorType, String error) {
				closeProgressDialog();
				ToastUtil.show(PersonalActivity.this, ApiHelper.getErrorDesc(error));
			}
		});
		showProgressDialog(params, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// OK with data uploads the cropped file. Result 3 with no data opens the current avatar,
		// but only if one exists.
		case cropRequestCode:
			if (resultCode == RESULT_OK && data != null) {
				String path = data.getStringExtra("cropImagePath");	//获取裁剪图片
				if (!TextUtils.isEmpty(path)) {
					uploadAvatar(path);
				}
			} else if (resultCode == 3	//查看大图
					&& data == null
					&& !TextUtils.isEmpty(userInfo.PhotoUrl)) {
				Intent intent = new Intent(this, ImageViewActivity.class);
				List<String> list = new ArrayList<String>();
				list.add(userInfo.PhotoUrl);
				intent.putExtra("imagePathKey", (Serializable)list);
				startActivity(intent);
			}
			break;
		case nameRequestCode:
			//更新昵称
			if (resultCode == RESULT_OK && data != null) {
				String newName = data.getStringExtra("singleInputResult");
				if (!TextUtils.isEmpty(newName)) {
					userInfo.UserName = newName;
					mTvName.setText(newName);
				}
			}
			break;
		case moreInfoRequestCode:
			//更多信息
			if (resultCode == RESULT_OK && data != null) {
				UserInfoBean responseBean = (UserInfoBean)data.getSerializableExtra("userInfo");
				if (responseBean != null) {
					userInfo = responseBean;
					originalUserInfo = (UserInfoBean)userInfo.clone();
					initStatusBar();
					UserInfoApi.saveUserInfo(userInfo);
				}
			}
			break;
		// An OK from the list refreshes and opens the detail, and an OK from the detail does the
		// reverse, so the two screens can follow each other repeatedly.
		case invitationListRequestCode : 
			if(resultCode == RESULT_OK){
				refreshUserInfo();
				startActivityForResult(
					new Intent(this,
					CompanyInvitationDetailActivity.class), 
					invitationDetailRequestCode);
			}
			break;
		case invitationDetailRequestCode : 
			if(resultCode == RESULT_OK){
				refreshUserInfo();
				startActivityForResult(
					new Intent(this,
					CompanyInvitationListActivity.class), 
					invitationListRequestCode);
			}
			break;
		case REQUEST_PERSONAL_AUTH:
			if(resultCode == RESULT_OK){
				refreshUserInfo();
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * An unchanged profile just closes. Otherwise it submits; success saves locally, shows a long
	 * toast and closes. Failure offers a dialog whose negative button closes without saving and
	 * whose positive button calls this method again to retry.
	 */
	private void saveAndExit() {
		if (userInfo.equals(originalUserInfo)) {
			finish();
		} else {
			String params = UserInfoApi.submitUserInfo(this, userInfo, new ApiHandler<JSONObject>(this) {
				@Override
				public void onSuccess(JSONObject response) {
					closeProgressDialog();
					UserInfoApi.saveUserInfo(userInfo);
					ToastUtil.show(PersonalActivity.this, ApiHelper.getErrorDesc(response), Toast.LENGTH_LONG);
					finish();
				}
				@Override
				public void onError2(int errorType, String error) {
					closeProgressDialog();
					final ConfirmDialog2 dialog = new ConfirmDialog2(PersonalActivity.this, 
							ApiHelper.getErrorDesc(error), R.string.kb);
					dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {
						@Override
						public void onClick() {
							dialog.dismiss();
							finish();
						}
					});
					dialog.setPositiveButton(R.string.s, new ConfirmDialog2.ButtonListener() {
						@Override
						public void onClick() {
							dialog.dismiss();
							saveAndExit();
						}
					});
					dialog.show();
				}
			});
			showProgressDialog(params, true);
		}
	}
}
