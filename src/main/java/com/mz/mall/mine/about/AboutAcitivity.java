/*
 * Builds the about screen: a version line and a function-intro entry that keeps a marker until it
 * is opened once per version. It also shows a QR code bitmap, links to the feedback, company and
 * web pages, a store link and an update check. Setup calls setStatusBarTranslucent(false), which
 * fetches update info quietly and only restyles the update row. Tapping that row calls it with
 * true, which either shows the dialog for the cached mUpdateBean or fetches under a progress
 * dialog and shows the dialog when an update is reported. Accepting the dialog starts
 * DownloadService with the bean's download URL.
 */
package com.mz.mall.mine.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.main.UpdateBean;
import com.mz.mall.main.UpdateParser;
import com.mz.mall.update.DownloadService;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.WebViewActivity;
import com.mz.platform.common.webview.WebHashes;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.AppInfoUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.QrCodeUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 关于界面 <br/>
 * 功能：<br/>
 * 1,功能介绍；<br/>
 * 2,提个建议；<br/>
 * 3,升级<br/>
 * 4,公司简介<br/>
 * 5,下载二维码
 */
public class AboutAcitivity extends BaseActivity {
	/**
	 * Holds update info from the last successful check; once it is set, later taps show the dialog
	 * without another request.
	 */
	public UpdateBean mUpdateBean;
	@ViewInject(R.id.a5)
	private RoundedImageView mIvCode;
	@ViewInject(R.id.ah)
	private TextView mTvUpdateInfo;
	@ViewInject(R.id.ag)
	private TextView mTvUpdateText;
	@ViewInject(R.id.aa)
	private TextView mTvFunction;
	@ViewInject(R.id.a6)
	private TextView mTvVersion;
	@ViewInject(R.id.ae)
	private RelativeLayout mUpdateContent;
	boolean functionIntroRead;
	/**
	 * Prefixed with the version name during setup, so each app version keeps its own read flag.
	 */
	private String introKey = "functionIntro";
	@Override
	public void addViewIntoContent() {
		addView(R.layout.a);
		setTitle(R.string.gd);
		registerNetworkReceiver();
	}

	/**
	 * Runs from addViewIntoContent after addView, because it writes into the layout's views. Each
	 * call prefixes introKey again, and only that one call is made.
	 */
	private void registerNetworkReceiver() {
		String version = AppInfoUtil.getVersionName(this);
		introKey = version + introKey;
		mTvVersion.setText(getString(R.string.k3, version));
		functionIntroRead = PreferenceStore.getInstance(this).getBoolean(introKey, false);
		// A stored true hides the marker drawable; otherwise the drawable is drawn at the end of
		// the function-intro text.
		if (functionIntroRead) {
			mTvFunction.setCompoundDrawables(null, null, null, null);
		} else {
			mTvFunction.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.n0), null);
		}

		// If encoding fails, the WriterException is logged and the image stays empty.
		try {
			Bitmap bitmap = QrCodeUtil.create("http://down.shop.example/",
					500, 500);
			mIvCode.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
        setStatusBarTranslucent(false);
	}

	@OnClick({ R.id.a_, R.id.ae, R.id.a7, R.id.a9, R.id.ai, R.id.ac ,R.id.w0})
	private void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.a_:
			// 功能介绍
			if (!functionIntroRead) {
				mTvFunction.setCompoundDrawables(null, null, null, null);
				PreferenceStore.getInstance(this).putBoolean(introKey, true);
			}
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(WebViewActivity.WEB_TYPE_KEY, WebHashes.FUNCTION_INTRO);
			startActivity(intent);
			break;
		case R.id.ac:
			// 提建议
			intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		// Tapping the update row runs the check with the progress and update dialogs enabled.
		case R.id.ae:
            setStatusBarTranslucent(true);
			break;
		case R.id.a7:
			// 公司简介
			intent = new Intent(this, CompanyActivity.class);
			startActivity(intent);
			break;
		case R.id.a9:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(WebViewActivity.WEB_TYPE_KEY, WebHashes.ABOUT_WEB_PAGE);
			startActivity(intent);
			break;
		// Opens the store listing for this app's package.
		case R.id.ai:
			initStatusBar();
			break;
		case R.id.w0:
			finish();
		default:
			break;
		}

	}

	private void initStatusBar() {
		Uri uri = Uri.parse("market://details?id="
				+ AppInfoUtil.getPackageName(this));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// The store is opened only when some installed activity resolves the market URI; otherwise
		// a toast is shown.
		if (judgeMarket(intent)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			ToastUtil.show(this, R.string.k5);
		}
	}

	public boolean judgeMarket(Intent intent) {
		final PackageManager packageManager = getPackageManager();
		List<ResolveInfo> launcheres = packageManager.queryIntentActivities(
				intent, PackageManager.GET_INTENT_FILTERS);
		// A null or empty query result means no activity can handle the intent.
		return launcheres != null && launcheres.size() > 0;
	}

    private void setStatusBarTranslucent(final boolean translucent){
        // A cached bean shows the dialog directly, whatever its status.
        if(mUpdateBean!=null){
                                showUpdateDialog(mUpdateBean);
                            }else{
                                // Depending on translucent, the returned tag is either tied to the
                                // progress dialog or registered with addRequestKey.
                                String tag=NetworkClient.getInstance(this).get(ApiUrls.CHECK_UPDATE, new ApiHandler<JSONObject>(this) {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        if(translucent)
                                            closeProgressDialog();
                                        mUpdateBean = UpdateParser.parseUpdate(response
                                                .toString());
                                        // Any status other than 1 marks an update as available,
                                        // and the dialog is shown only on a user tap. A null bean
                                        // or status 1 disables the update row, so it stops taking
                                        // clicks, and grays both of its texts.
                                        if (mUpdateBean != null
                                                && mUpdateBean.Status != 1) {
                                            mTvUpdateInfo.setText(R.string.ie);
                                            mTvUpdateInfo.setTextColor(ResUtil
                                                    .getColor(R.color.q));
                                            if (translucent)
                                                showUpdateDialog(mUpdateBean);
                                        } else {
                                            mUpdateContent.setEnabled(false);
                                            mTvUpdateText.setTextColor(Color.parseColor("#cccccc"));
                                            mTvUpdateInfo.setTextColor(Color
                                                    .parseColor("#cccccc"));
                                        }
                                    }

                                    @Override
                                    public void onError2(int status, String msg) {
                                        if(translucent)
                                            closeProgressDialog();
                                        // Errors are shown as a toast in both modes, including the
                                        // quiet check during setup.
                                        ToastUtil.show(AboutAcitivity.this,0, ApiHelper
                                                .getErrorDesc(msg),1);
                                    }
                                });

                                if(translucent) {
                                    showProgressDialog(tag, true);
                                }else{
                                    addRequestKey(tag);
                                }
                            }
    }
	private void showUpdateDialog(final UpdateBean updateBean) {

		final ConfirmDialog2 dialog = new ConfirmDialog2(this,
				updateBean.Content, R.string.ie);
		// The update notes in the dialog are left-aligned.
		dialog.setContentGravity(android.view.Gravity.LEFT);
		dialog.setPositiveButton(R.string.ag, new ConfirmDialog2.ButtonListener() {

			@Override
			public void onClick() {
				dialog.dismiss();
				Intent intent = new Intent(AboutAcitivity.this,
						DownloadService.class);
				intent.putExtra("downloadUrl", updateBean.Downurl);
				startService(intent);
			}
		});
		dialog.setNegativeButton(R.string.ah, new ConfirmDialog2.ButtonListener() {

			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
