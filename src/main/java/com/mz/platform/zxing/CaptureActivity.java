package com.mz.platform.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码扫描. Decodes a QR code from the camera's preview frames. On success it returns
 * RESULT_CODE with the decoded text under SCAN_RESULT_KEY; back leaves RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static final int RESULT_CODE = 10010;
	public static final String SCAN_RESULT_KEY = "scanResultKey";

	private Camera camera;
	private SurfaceHolder holder;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			// No camera, or it is held by another app.
			e.printStackTrace();
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		if (holder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	/**
	 * A frame in the preview format (NV21): its first width×height bytes are the luminance plane.
	 * A frame without a readable code is dropped and the next one is tried.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (data == null || isFinishing()) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra(SCAN_RESULT_KEY, result.getText());
			setResult(RESULT_CODE, intent);
			finish();
		} catch (Exception e) {
			// NotFoundException, ChecksumException, FormatException or a frame shorter than the
			// preview size: wait for the next frame.
		} finally {
			reader.reset();
		}
	}
}
