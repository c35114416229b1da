/*
 * Downloads an image from a URL into the public DCIM folder, or into StorageUtil's storage path
 * when DCIM is unavailable, as imgName plus ".png". When the download reports status 200 it shows
 * a toast with the file path and asks the media scanner to index the file. On error it shows the
 * message converted by getErrorDesc, which comes from ApiHelper.
 */
package com.mz.platform.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.DownloadResult;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.ResponseCallback;

import java.io.File;

/**
 * 图片保存到相册
 */
public class GalleryImageSaver extends ApiHelper {

	public static void saveToGallery(final Context context, String url, final String imgName) {
		String savePath = null;
		File sdPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (sdPath != null) {
			if (!sdPath.exists()) {
				sdPath.mkdirs();
			}
			savePath = sdPath.getPath();
		}
		// Falls back when DCIM is null; if this path is also empty, nothing is downloaded and the
		// user gets no toast.
		if (TextUtils.isEmpty(savePath)) {
			savePath = StorageUtil.getStoragePath();
		}
		if (!TextUtils.isEmpty(savePath)) {
			// The ".png" suffix is added whatever format the server sends.
			final String filePath = savePath + "/" + imgName + ".png";
			NetworkClient.getInstance(context).download(url, filePath, new ResponseCallback<File>(){

				@Override
				public void onResponse(DownloadResult<File> result) {
					// Any other status, or a null result, is ignored silently.
					if (result != null && result.statusCode == 200) {
						ToastUtil.show(context, ResUtil.formatString(R.string.image_saved_to, filePath));
						Uri localUri = Uri.parse("file://" + filePath);
					    // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI makes the
					    // image appear in the gallery without waiting for a full scan.
					    context.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
					}
				}

				@Override
				public void onError(int code, String message) {
					ToastUtil.show(context, getErrorDesc(message));
				}

			});
		}
	}
}
