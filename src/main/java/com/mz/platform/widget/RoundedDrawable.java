/*
 * Paints a bitmap through a clamped BitmapShader whose local matrix places it in the bounds. draw
 * fills a rounded rectangle or oval over drawableRect with that shader, so the shape clips the
 * image, then strokes the border on borderRect. updateShaderMatrix recomputes the matrix,
 * drawableRect and borderRect and must run whenever bounds, scale type or border width change.
 * Corner radius, oval and colours need only a redraw.
 */
package com.mz.platform.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap clipped to a rounded rectangle (or an oval), placed in its bounds by a scale
 * type, with an optional border.
 */
public class RoundedDrawable extends Drawable {

	private final Bitmap bitmap;
	private final Paint bitmapPaint;
	private final Paint borderPaint;
	private final BitmapShader bitmapShader;
	/**
	 * The bitmap's own size, the source rectangle every scale type maps from.
	 */
	private final RectF bitmapRect;
	/**
	 * Area the image covers inside the bounds after scaling; the shape is drawn over exactly this
	 * rect.
	 */
	private final RectF drawableRect = new RectF();
	private final RectF borderRect = new RectF();
	private final Matrix shaderMatrix = new Matrix();

	private float cornerRadius = 0;
	private float borderWidth = 0;
	private boolean oval = false;
	private ScaleType scaleType = ScaleType.FIT_CENTER;

	public RoundedDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setShader(bitmapShader);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.BLACK);
	}

	public static RoundedDrawable fromBitmap(Bitmap bitmap) {
		return bitmap == null ? null : new RoundedDrawable(bitmap);
	}

	/**
	 * Layers of a LayerDrawable are converted one by one. A drawable without an intrinsic size
	 * (a colour, say) is returned as it is.
	 */
	public static Drawable fromDrawable(Drawable drawable) {
		// Already-rounded drawables pass through, so converting twice does not wrap again.
		if (drawable == null || drawable instanceof RoundedDrawable) {
			return drawable;
		}
		if (drawable instanceof LayerDrawable) {
			LayerDrawable layers = (LayerDrawable) drawable;
			for (int i = 0; i < layers.getNumberOfLayers(); i++) {
				// Each layer is replaced in place and the same LayerDrawable returned; nested
				// layers recurse.
				layers.setDrawable(i, fromDrawable(layers.getDrawable(i)));
			}
			return layers;
		}
		Bitmap bm = toBitmap(drawable);
		return bm == null ? drawable : new RoundedDrawable(bm);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		// Other drawables are rasterised at their intrinsic size; setBounds changes the source
		// drawable's bounds.
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bm;
	}

	public RoundedDrawable setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType == null ? ScaleType.FIT_CENTER : scaleType;
		updateShaderMatrix();
		return this;
	}

	public RoundedDrawable setCornerRadius(float radius) {
		this.cornerRadius = radius;
		invalidateSelf();
		return this;
	}

	public RoundedDrawable setBorderWidth(float width) {
		this.borderWidth = width;
		borderPaint.setStrokeWidth(width);
		updateShaderMatrix();
		return this;
	}

	public RoundedDrawable setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidateSelf();
		return this;
	}

	public RoundedDrawable setOval(boolean oval) {
		this.oval = oval;
		invalidateSelf();
		return this;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateShaderMatrix();
	}

	private void updateShaderMatrix() {
		RectF bounds = new RectF(getBounds());
		float bw = bitmapRect.width();
		float bh = bitmapRect.height();
		shaderMatrix.reset();
		switch (scaleType) {
		case CENTER:
			// CENTER: no scaling, offset rounded to whole pixels. A 100x60 bitmap in 80x80 bounds
			// at the origin shifts by (-10, 10); clipped to the bounds, drawableRect is 0,10 to
			// 80,70.
			shaderMatrix.setTranslate(Math.round((bounds.width() - bw) / 2f) + bounds.left,
					Math.round((bounds.height() - bh) / 2f) + bounds.top);
			shaderMatrix.mapRect(drawableRect, bitmapRect);
			drawableRect.intersect(bounds);
			break;
		case CENTER_CROP:
			// CENTER_CROP takes the larger ratio so both sides are covered: a 200x100 bitmap in
			// 100x100 bounds scales by 1 and shifts x by -50, and the whole bounds is drawn.
			float scale = Math.max(bounds.width() / bw, bounds.height() / bh);
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(bounds.left + (bounds.width() - bw * scale) / 2f,
					bounds.top + (bounds.height() - bh * scale) / 2f);
			drawableRect.set(bounds);
			break;
		case CENTER_INSIDE:
			// CENTER_INSIDE centres a bitmap that already fits without enlarging it; a larger one
			// shrinks as in FIT_CENTER.
			if (bw <= bounds.width() && bh <= bounds.height()) {
				shaderMatrix.setTranslate(bounds.left + (bounds.width() - bw) / 2f,
						bounds.top + (bounds.height() - bh) / 2f);
			} else {
				shaderMatrix.setRectToRect(bitmapRect, bounds, Matrix.ScaleToFit.CENTER);
			}
			shaderMatrix.mapRect(drawableRect, bitmapRect);
			break;
		case FIT_START:
			shaderMatrix.setRectToRect(bitmapRect, bounds, Matrix.ScaleToFit.START);
			shaderMatrix.mapRect(drawableRect, bitmapRect);
			break;
		case FIT_END:
			shaderMatrix.setRectToRect(bitmapRect, bounds, Matrix.ScaleToFit.END);
			shaderMatrix.mapRect(drawableRect, bitmapRect);
			break;
		case FIT_CENTER:
			shaderMatrix.setRectToRect(bitmapRect, bounds, Matrix.ScaleToFit.CENTER);
			shaderMatrix.mapRect(drawableRect, bitmapRect);
			break;
		default:
			// FIT_XY and MATRIX both reach here and stretch the bitmap over the whole bounds.
			shaderMatrix.setRectToRect(bitmapRect, bounds, Matrix.ScaleToFit.FILL);
			drawableRect.set(bounds);
			break;
		}
		borderRect.set(drawableRect);
		// Half the stroke width, so the stroke, centred on its path, lies inside drawableRect: a 4
		// px border insets by 2 px per side.
		borderRect.inset(borderWidth / 2f, borderWidth / 2f);
		bitmapShader.setLocalMatrix(shaderMatrix);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (oval) {
			canvas.drawOval(drawableRect, bitmapPaint);
			if (borderWidth > 0) {
				canvas.drawOval(borderRect, borderPaint);
			}
		} else {
			canvas.drawRoundRect(drawableRect, cornerRadius, cornerRadius, bitmapPaint);
			if (borderWidth > 0) {
				canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
			}
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		bitmapPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		bitmapPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported translucent because the area outside the shape stays transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
