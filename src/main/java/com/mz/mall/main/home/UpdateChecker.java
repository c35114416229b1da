/*
 * Requests the update endpoint, parses the reply into an UpdateBean and, when the status is not 1,
 * shows a non-dismissible dialog whose confirm button starts DownloadService with the download
 * address. If the bean asks for it, the cache is cleared before the dialog is shown, whatever the
 * user then picks. Clearing runs on a background task that empties the database tables, the
 * storage and cache directories and the preferences.
 */
package com.mz.mall.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.main.UpdateBean;
import com.mz.mall.main.UpdateParser;
import com.mz.mall.update.DownloadService;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.database.AppDatabaseHelper;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;

import org.json.JSONObject;

/**
 *	自动更新检查、提示
 */
public class UpdateChecker {
	
	public static void checkUpdate(final Context context){
		NetworkClient.getInstance(context).get(ApiUrls.CHECK_UPDATE, new ApiHandler<JSONObject>(context) {

			@Override
			public void onSuccess(JSONObject response) {
				UpdateBean bean = UpdateParser.parseUpdate(response.toString());
				// Any parsed Status other than 1 counts as a new version; a null bean or Status 1
				// goes to the toast branch.
				if (bean != null && bean.Status != 1) {//有新版本
					showUpdateDialog(context, bean);
				} else {// 非正常状态
					// The toast shows the error description taken from the same response.
					ToastUtil.show(context, ApiHelper.getErrorDesc(response.toString()));
				}
			}

			@Override
			public void onError2(int statusCode, String response) {
				ToastUtil.show(context, ApiHelper.getErrorDesc(response));
			}
		});
	}

	private static void showUpdateDialog(final Context context, final UpdateBean bean) {
		//是否需要清理缓存
		if(bean.clearCache){
			clearCache(context);
		}
		final ConfirmDialog2 dialog = new ConfirmDialog2(context, bean.Content, R.style.DialogStyle_Custom);
		// The dialog cannot be dismissed, so it closes only through one of its two buttons.
		dialog.setDismissible(false);
		dialog.setContentGravity(Gravity.LEFT);
		dialog.setPositiveButton(R.string.ag, new ConfirmDialog2.ButtonListener() {

			@Override
			public void onClick() {//后台下载新版本
				dialog.dismiss();
				Intent intent = new Intent(context, DownloadService.class);
				// The service reads the address from the "downloadUrl" extra.
				intent.putExtra("downloadUrl", bean.Downurl);
				context.startService(intent);
			}
		});
		dialog.setNegativeButton(R.string.ah, new ConfirmDialog2.ButtonListener() {

			@Override
			public void onClick() {//关闭对话框
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 清理缓存，在目录和数据库同时进行
	 * @param context
	 */
	private static void clearCache(final Context context) {
		// The clearing work runs off the main thread; its Boolean result is not used.
		new AsyncTask<Context, Object, Boolean>(){

			   @Override
			protected Boolean doInBackground(Context... params) {
				//清空数据库
				AppDatabaseHelper.clearAllTables(params[0]);
				//删除缓存目录
				StorageUtil.deleteDir(StorageUtil.getStoragePath());
				StorageUtil.deleteDir(context.getCacheDir().getAbsolutePath());
				StorageUtil.clearPreferences(params[0]);
				return true;
			}
			        
		}.execute(context);
	}
}
