/*
 * Crops an image. It reads a target width, height and a donotCrop flag from the intent, decodes
 * CropData.image at about screen size and hands it to CropImageView. Clicks rotate the image 90
 * degrees, crop and save it, or cancel. After saving, the path is returned with RESULT_OK.
 * Cancelling returns RESULT_CANCELED. The decoded bitmap is recycled in onDestroy.
 */
package com.mz.platform.common.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.io.File;

public class CropImageActivity extends BaseActivity {

	@ViewInject(R.id.x9)
	private RelativeLayout	mButtomContent;
	private int				w		= 300;
	private int				h		= 300;
	private boolean			isSrc	= false;
	private CropImageView	cropImageView;
	private Bitmap			bm;

	@Override
	public void addViewIntoContent() {
		// Extras replace the 300 by 300 defaults and must be read before the view receives them
		// below.
		if (getIntent() != null) {
			w = getIntent().getIntExtra("width", 300);
			h = getIntent().getIntExtra("height", 300);
			isSrc = getIntent().getBooleanExtra("donotCrop", false);
		}
		// The layout is added first so that registerNetworkReceiver can find the crop view.
		addView(R.layout.by);
		registerNetworkReceiver();
		setHeadVisible(false);

		// An alpha of 242 out of 255 makes the bottom panel's background slightly see-through.
		mButtomContent.getBackground().setAlpha(242);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The isRecycled check and the null reset stop the same bitmap from being recycled twice.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}

	}

	private void registerNetworkReceiver() {
		cropImageView = (CropImageView) findViewById(R.id.x8);
		// The decode is bounded by the screen width and by the screen height minus 100 pixels.
		bm = DisplayOptionsFactory.decodeBitmap(CropData.image, new int[] { ResUtil.getScreenWidth(), ResUtil.getScreenHeight() - 100 }, 0);
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
		cropImageView.setDrawable(drawable, w, h, isSrc);
	}

	@OnClick({ R.id.h, R.id.xa, R.id.x_ })
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.h:// 90度
				cropImageView.rotate(90f);
				break;
			case R.id.xa: {
				new AsyncTask<Integer, Integer, Boolean>() {

					@Override
					protected Boolean doInBackground(Integer... params) {
						// Cropping and saving run in the background; onPostExecute then sets the
						// result on the main thread.
						Bitmap croppedImage = cropImageView.getCroppedImage();
						StorageUtil.saveBitmap(croppedImage, StorageUtil.rootPath + "/zdit/crop_image", 90);
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						onCropFinished(result);
					}

					private void onCropFinished(boolean success) {
						Intent intent = new Intent();
						intent.putExtra("cropImagePath", StorageUtil.rootPath + File.separator
								+ "/zdit/crop_image");
						CropImageActivity.this.setResult(RESULT_OK, intent);
						CropImageActivity.this.finish();
					}
				}.execute(0);
			}
				break;

			case R.id.x_:
				setResult(RESULT_CANCELED);
				finish();
				break;

			default:
				break;
		}
	}
}
