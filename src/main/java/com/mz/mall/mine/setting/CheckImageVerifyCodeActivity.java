/*
 * First step of a verification chain. An image code is downloaded to a fixed file under the data
 * path, read back and shown. The typed characters are then sent to the server through sendSmsCode
 * with type 8. If the server accepts, CheckVerifyCodeActivity opens. If it rejects, the error is
 * shown as a toast and a new image is loaded. An OK result returned under CHECK_FLAG is passed on
 * and this screen closes, so the whole chain ends together.
 */
package com.mz.mall.mine.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.DownloadResult;
import com.mz.platform.util.download.ResponseCallback;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 验证图形验证码
 */
public class CheckImageVerifyCodeActivity extends BaseActivity {
	@ViewInject(R.id.dg)
	private ImageView mTVChangeVerify;
	@ViewInject(R.id.df)
	private EditTextDel mEtPicCode;

	/**
	 * Request code shared by this screen, CheckVerifyCodeActivity and AnswerSafeQuestionActivity,
	 * each of which matches it in onActivityResult.
	 */
	public static final int CHECK_FLAG = 1001;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.n);
		
		setTitle(R.string.fs);
		
		registerNetworkReceiver();
	}

	/**
	 * 加载图形验证码
	 */
	private void registerNetworkReceiver() {
		// Each load overwrites the same file, and the image is read back from it only after the
		// download reports status 200.
		final String imagePath = StorageUtil.getDataPath() + "img_verify.png";
		ApiHelper.uploadImage(this, imagePath, new ResponseCallback<File>() {
			@Override
			public void onError(int statusCode, String error) {
				ToastUtil.show(CheckImageVerifyCodeActivity.this, ApiHelper.getErrorDesc(error));
			}

			@Override
			public void onResponse(DownloadResult<File> response) {
				// A null response or any status other than 200 leaves the current image in place
				// without a message.
				if (response != null && response.statusCode == 200) {
					FileInputStream fis = null;
					try {
						// If the file cannot be opened, fis stays null and no image is shown.
						fis = StorageUtil.openFile(imagePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (fis != null) {
						try {
							showVerifyImage(fis);
						} finally {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}

	private void showVerifyImage(InputStream is) {
		Bitmap bitmap = DisplayOptionsFactory.decodeBitmap(is);
		// If decoding returns null, the previous background is kept.
		if (bitmap != null) {
			mTVChangeVerify.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	@OnClick({ R.id.w0, R.id.dg, R.id.dh })
	private void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.w0:
			finish();
			break;
			
		// 刷新验证码
		case R.id.dg:
			registerNetworkReceiver();
			break;
			
		// 确定
		case R.id.dh:
			initStatusBar();
			break;
		}
	}

	/**
	 * 检查是否输入了图形验证码
	 */
	private void initStatusBar() {
		String picCode = mEtPicCode.getText().toString().trim();
		if (TextUtils.isEmpty(picCode)) {
			ToastUtil.show(this, R.string.jx);
		} else {
			verifyImageCode(picCode);
		}
	}

	/**
	 * 校验图形验证码是否正确
	 */
	private void verifyImageCode(String picCode) {
		// An empty user name and the typed image code are sent with type 8.
		// CheckVerifyCodeActivity sends its resend requests with the same type.
		showProgressDialog(ApiHelper.sendSmsCode(this, "", picCode, 8, 1, new ApiHandler<JSONObject>(this) {

			@Override
			public void onError2(int code, String error) {
				closeProgressDialog();
				ToastUtil.show(CheckImageVerifyCodeActivity.this,
						ApiHelper.getErrorDesc(error));
				// After a failed attempt a fresh image is fetched, so the user retries against a
				// new image.
				registerNetworkReceiver();
			}

			@Override
			public void onSuccess(JSONObject response) {
				closeProgressDialog();
				Intent intent = new Intent(CheckImageVerifyCodeActivity.this, CheckVerifyCodeActivity.class);
				startActivityForResult(intent, CHECK_FLAG);
			}
		}), true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CHECK_FLAG && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
