/*
 * Draws a bitmap scaled to cover a centred crop frame with aspect ratio outWidth:outHeight,
 * darkens everything outside the frame, and lets the user drag the image. frameRect is worked out
 * from the view size and output ratio, and imageRect from the frame, the bitmap size and the drag
 * offsets. onDraw, onTouchEvent and getCroppedImage all read both each time they run.
 * getCroppedImage maps the frame back into bitmap pixels and scales that region to the output
 * size. With isSrc the image is only fitted to the view, and no frame is drawn or applied.
 */
package com.mz.platform.common.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪视图：图片按比例铺在视图中并可拖动，中间是宽高比为 w:h 的裁剪框；
 * getCroppedImage 取出框内部分并缩放到 w x h。isSrc 为 true 时不裁剪，返回整张（旋转后的）图片。
 */
public class CropImageView extends View {

	private Bitmap	bitmap;
	private int		outWidth	= 300;
	private int		outHeight	= 300;
	private boolean	isSrc;
	/** 图片相对居中位置的拖动偏移 */
	private float	offsetX, offsetY;
	/**
	 * Last touch point; each move adds only the distance since this point to the offsets.
	 */
	private float	lastX, lastY;
	private final Paint	paint		= new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint	framePaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint	maskPaint	= new Paint();

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2);
		// Semi-transparent black for the area outside the frame.
		maskPaint.setColor(0x99000000);
	}

	public void setDrawable(BitmapDrawable drawable, int w, int h, boolean isSrc) {
		this.bitmap = drawable == null ? null : drawable.getBitmap();
		// Non-positive sizes fall back to 300, which also keeps frameRect from dividing by zero.
		this.outWidth = w > 0 ? w : 300;
		this.outHeight = h > 0 ? h : 300;
		this.isSrc = isSrc;
		// A new image starts centred.
		offsetX = offsetY = 0;
		invalidate();
	}

	/** 顺时针旋转图片 */
	public void rotate(float degrees) {
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The rotated copy replaces bitmap; at 90 degrees width and height swap, so scale and
		// position follow from the new size, and the offsets are reset to centre it.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		offsetX = offsetY = 0;
		invalidate();
	}

	public Bitmap getCroppedImage() {
		if (bitmap == null) {
			return null;
		}
		if (isSrc) {
			return bitmap;
		}
		RectF image = imageRect();
		RectF frame = frameRect();
		// The image is drawn at one uniform scale, so a single factor converts view units to
		// bitmap pixels.
		float scale = image.width() / bitmap.getWidth();
		// For example, a 1000-pixel-wide bitmap drawn at scale 0.5 from image.left 0, with
		// frame.left 50 and frame.right 450, gives left 100 and right 900.
		int left = clamp(Math.round((frame.left - image.left) / scale), 0, bitmap.getWidth() - 1);
		int top = clamp(Math.round((frame.top - image.top) / scale), 0, bitmap.getHeight() - 1);
		// right and bottom stay at least one past left and top, so the cut region is never empty
		// even when rounding collapses it.
		int right = clamp(Math.round((frame.right - image.left) / scale), left + 1, bitmap.getWidth());
		int bottom = clamp(Math.round((frame.bottom - image.top) / scale), top + 1, bitmap.getHeight());
		Bitmap part = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
		// The result is always exactly outWidth x outHeight, whatever size the region had.
		return Bitmap.createScaledBitmap(part, outWidth, outHeight, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, null, imageRect(), paint);
		if (!isSrc) {
			RectF frame = frameRect();
			// Four bands above, below, left and right of the frame together darken everything
			// outside it.
			canvas.drawRect(0, 0, viewWidth(), frame.top, maskPaint);
			canvas.drawRect(0, frame.bottom, viewWidth(), viewHeight(), maskPaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
			canvas.drawRect(frame.right, frame.top, viewWidth(), frame.bottom, maskPaint);
			canvas.drawRect(frame, framePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// Taking ACTION_DOWN is what makes the view receive the following moves.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (bitmap == null) {
				return true;
			}
			offsetX += event.getX() - lastX;
			offsetY += event.getY() - lastY;
			lastX = event.getX();
			lastY = event.getY();
			// After each move the offsets are pulled back so the frame stays inside the image.
			keepFrameCovered();
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** 拖动不能让裁剪框超出图片 */
	private void keepFrameCovered() {
		RectF image = imageRect();
		RectF frame = frameRect();
		// Each axis is corrected on one side only; outside isSrc the image is at least as large as
		// the frame, so fixing one edge cannot uncover the opposite one.
		if (image.left > frame.left) {
			offsetX -= image.left - frame.left;
		} else if (image.right < frame.right) {
			offsetX += frame.right - image.right;
		}
		if (image.top > frame.top) {
			offsetY -= image.top - frame.top;
		} else if (image.bottom < frame.bottom) {
			offsetY += frame.bottom - image.bottom;
		}
	}

	/** 裁剪框：居中，宽高比 outWidth:outHeight，占视图九成 */
	private RectF frameRect() {
		float w = viewWidth() * 0.9f;
		// For example, a 1000x800 view with output 300x600: w 900 gives h 1800, which is over 720,
		// so h becomes 720 and w becomes 360.
		float h = w * outHeight / outWidth;
		if (h > viewHeight() * 0.9f) {
			h = viewHeight() * 0.9f;
			w = h * outWidth / outHeight;
		}
		float left = (viewWidth() - w) / 2;
		float top = (viewHeight() - h) / 2;
		return new RectF(left, top, left + w, top + h);
	}

	/** 图片位置：至少盖住裁剪框，且整张能放进视图时按视图缩放 */
	private RectF imageRect() {
		RectF frame = frameRect();
		float fit = Math.min(viewWidth() / bitmap.getWidth(), viewHeight() / bitmap.getHeight());
		float cover = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
		// The crop view uses the larger of fit and cover, so the image always fills the frame;
		// isSrc uses plain fit.
		float scale = isSrc ? fit : Math.max(fit, cover);
		float w = bitmap.getWidth() * scale;
		float h = bitmap.getHeight() * scale;
		float left = (viewWidth() - w) / 2 + offsetX;
		float top = (viewHeight() - h) / 2 + offsetY;
		return new RectF(left, top, left + w, top + h);
	}

	/** 尚未布局时按图片大小计算 */
	private float viewWidth() {
		// Before layout the view size is 0, so the bitmap's own size (or 1 without one) stands in
		// for it.
		return getWidth() > 0 ? getWidth() : (bitmap != null ? bitmap.getWidth() : 1);
	}

	private float viewHeight() {
		return getHeight() > 0 ? getHeight() : (bitmap != null ? bitmap.getHeight() : 1);
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
