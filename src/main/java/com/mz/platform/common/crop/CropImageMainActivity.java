/*
 * Lets the user pick an image from the camera or the album and hands its file path to
 * CropImageActivity through the static CropData.image. A successful crop result is returned to the
 * caller unchanged. onClick starts the camera or album, onActivityResult turns the returned image
 * into a file path for startCrop, and a REQUEST_CROP success ends the activity. The look and
 * delete buttons end it at once with their own result codes, and any other clicked view cancels.
 */
package com.mz.platform.common.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选取图片：拍照或从相册选一张，交给 CropImageActivity 裁剪/旋转，把其结果（cropImagePath）原样返回。
 * 附加参数 width、height、donotCrop 转交裁剪页；need_look 显示“查看大图”（返回结果码 3），
 * need_delete 显示“删除图片”（返回结果码 2）。
 */
public class CropImageMainActivity extends Activity implements View.OnClickListener {

	public static final int RESULT_DELETE = 2;
	public static final int RESULT_LOOK = 3;

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final int REQUEST_CROP = 3;

	/** 拍照与相册图片的存放位置 */
	private static final String CAMERA_IMAGE = "/zdit/camera_image";
	private static final String PICKED_IMAGE = "/zdit/picked_image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_crop_pick);
		// The look and delete buttons are shown only when the caller passes the matching boolean
		// extra.
		if (getIntent().getBooleanExtra("need_look", false)) {
			findViewById(R.id.common_pick_look).setVisibility(View.VISIBLE);
		}
		if (getIntent().getBooleanExtra("need_delete", false)) {
			findViewById(R.id.common_pick_delete).setVisibility(View.VISIBLE);
		}
		int[] ids = { R.id.common_pick_look, R.id.common_pick_delete, R.id.common_pick_camera,
				R.id.common_pick_album, R.id.common_pick_cancel };
		// All five buttons share this activity's onClick.
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_pick_look:
			setResult(RESULT_LOOK);
			finish();
			break;
		case R.id.common_pick_delete:
			setResult(RESULT_DELETE);
			finish();
			break;
		case R.id.common_pick_camera:
			// The camera writes straight to a fixed file under StorageUtil.rootPath, so each shot
			// overwrites the last; its folder is created first.
			File file = prepareFile(CAMERA_IMAGE);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.common_pick_album:
			Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			album.setType("image/*");
			startForResult(album, REQUEST_ALBUM);
			break;
		// Cancel, and any other view using this listener, ends with RESULT_CANCELED.
		default:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				// Reads the fixed camera file rather than the returned intent, because the output
				// location was set through EXTRA_OUTPUT.
				startCrop(StorageUtil.rootPath + CAMERA_IMAGE);
			}
			break;
		case REQUEST_ALBUM:
			// A cancelled pick or a result without a URI leaves the user on this screen.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				startCrop(toFilePath(data.getData()));
			}
			break;
		case REQUEST_CROP:
			// 裁剪页取消时留在本页，可重新选择
			if (resultCode == RESULT_OK) {
				// The crop screen's result intent is forwarded as it is.
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void startForResult(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// No app can handle the intent: a toast is shown instead of a crash.
			ToastUtil.show(this, R.string.common_pick_failed);
		}
	}

	private void startCrop(String path) {
		// A null path, a failed copy, or a path that is not an existing file stops here with a
		// toast.
		if (path == null || !new File(path).isFile()) {
			ToastUtil.show(this, R.string.common_pick_failed);
			return;
		}
		CropData.image = path;
		Intent intent = new Intent(this, CropImageActivity.class);
		// The crop size defaults to 300 x 300 when the caller passes none.
		intent.putExtra("width", getIntent().getIntExtra("width", 300));
		intent.putExtra("height", getIntent().getIntExtra("height", 300));
		intent.putExtra("donotCrop", getIntent().getBooleanExtra("donotCrop", false));
		startActivityForResult(intent, REQUEST_CROP);
	}

	/** 相册返回的地址：文件地址直接用，内容地址先复制成本地文件 */
	private String toFilePath(Uri uri) {
		// file URIs are used in place; other URIs are copied into the fixed picked-image file,
		// replacing the previous copy.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		File file = prepareFile(PICKED_IMAGE);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			// A null stream from the resolver counts as a failed pick.
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			// Any read or write failure returns null, which startCrop reports with the failure
			// toast.
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private static File prepareFile(String name) {
		File file = new File(StorageUtil.rootPath + name);
		// Creates any missing parent folders; the file itself is created by whoever writes to it.
		file.getParentFile().mkdirs();
		return file;
	}
}
