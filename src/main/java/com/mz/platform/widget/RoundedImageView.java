/*
 * Routes every image, and the background when the background attribute is set, through
 * RoundedDrawable. applyToDrawable then pushes the view's corner radius, border width and color,
 * oval flag and requested scale type into those drawables. The requested scale type is kept in a
 * field, while the base view gets FIT_XY for every type but MATRIX. onDraw can also paint an
 * overlay drawable at a fixed offset, toggled by setOverlayVisible, and a bitmap while a tooltip
 * popup is held. Touching down shows or repositions that popup, and detaching from the window
 * hides it.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mz.mall.R;
import com.mz.platform.dialog.TooltipPopup;

/**
 * 圆角ImageView 集成的ScaleType
 *
 */
public class RoundedImageView extends ImageView {
	
	/**
	 * Indexed by the scale type attribute value, so that value must lie between 0 and 7. A missing
	 * attribute reads as -1 and selects FIT_CENTER.
	 */
	private static final ScaleType[] SCALE_TYPES = { ScaleType.MATRIX,
			ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER,
			ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP,
			ScaleType.CENTER_INSIDE };

	private ScaleType scaleType;
	private Drawable imageDrawable;
	private int imageResId;
	private Drawable backgroundDrawable;
	/**
	 * These field defaults apply until the constructor reads the attributes. Negative attribute
	 * results are reset to the same values.
	 */
	private float cornerRadius = 20;
	private float borderWidth = 1;
	private int borderColor = getResources().getColor(R.color.k);
	private boolean oval = false;
	/**
	 * When false, no rounding step touches the background.
	 */
	private boolean useBackground = false;

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundedImageView, defStyle, 0);
		int index = a.getInt(0, -1);

		if (index >= 0) {
			setScaleType(SCALE_TYPES[index]);
		} else {
			setScaleType(ScaleType.FIT_CENTER);
		}
		// -1 marks a missing attribute and is replaced below with 20 and 1.
		cornerRadius = a.getDimensionPixelSize(1, -1);
		borderWidth = a.getDimensionPixelSize(2, -1);

		overlay = a.getDrawable(4);
		// Offsets are clamped at zero, so a missing attribute (-1) puts the overlay at the
		// top-left corner.
		overlayX = Math.max(0, a.getDimensionPixelOffset(6, -1));
		overlayY = Math.max(0, a.getDimensionPixelOffset(7, -1));
		// Without an overlay attribute a built-in drawable is used, so overlay is non-null after
		// construction.
		if (overlay == null) {
			overlay = getResources().getDrawable(R.drawable.eq);
		}
		if (cornerRadius < 0) {
			cornerRadius = 20;
		}
		if (borderWidth < 0) {
			borderWidth = 1;
		}
		useBackground = a.getBoolean(5, false);
		oval = a.getBoolean(8, false);
		borderColor = a.getColor(3, getResources().getColor(R.color.k));

		// Runs after the attributes are read, because the earlier setScaleType call applied the
		// field-initializer radius and border. Here the background is also force-wrapped once.
		applyImage();
		applyBackground(true);

		a.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // ACTION_DOWN shows the popup, or updates its position if it is already showing. The
            // event still goes on to the base view.
            if (null != loadingDialog) {
                if (loadingDialog.isShowing()) {
                    // 更新坐标
                    loadingDialog.update();
                } else {
                    loadingDialog.show();
                }
            }
            break;
        default:
            break;
        }
		return super.onTouchEvent(event);
	}
	
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // save and restore bracket the translate, so the overlay offset does not carry into later
        // drawing on this canvas.
        canvas.save();

        if (null != loadingDialog && bitmap != null) {
            // The bitmap is drawn 5 px from the top, at bitmapLeft.
            canvas.drawBitmap(bitmap, bitmapLeft, 5, paint);
        }

        if (overlay != null && overlayVisible) {
            // The overlay keeps its intrinsic size and is placed by translating the canvas to
            // overlayX, overlayY.
            overlay.setBounds(0, 0, overlay.getIntrinsicWidth(), overlay.getIntrinsicHeight());
            canvas.translate(overlayX, overlayY);
            overlay.draw(canvas);
        }

        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A popup that is still showing is hidden and dropped when the view leaves the window.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.hide();
            loadingDialog = null;
        }
    }
    
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws on every drawable state change, such as a press.
		invalidate();
	}

	@Override
	public ScaleType getScaleType() {
		// Returns the requested type, not the FIT_XY that the base view may hold.
		return scaleType;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// This check runs only when assertions are enabled.
		assert scaleType != null;

		// The field starts null, so the constructor's first call always runs the body.
		if (this.scaleType != scaleType) {
			this.scaleType = scaleType;

			// Every type except MATRIX goes to the base view as FIT_XY. The requested type reaches
			// the drawables through applyToDrawable below.
			switch (scaleType) {
			case CENTER:
			case CENTER_CROP:
			case CENTER_INSIDE:
			case FIT_CENTER:
			case FIT_START:
			case FIT_END:
			case FIT_XY:
				super.setScaleType(ScaleType.FIT_XY);
				break;
			default:
				super.setScaleType(scaleType);
				break;
			}

			this.applyImage();
			this.applyBackground(false);

			invalidate();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Clearing the id lets a later setImageResource with the previous id load it again.
		imageResId = 0;

		this.imageDrawable = RoundedDrawable.fromDrawable(drawable);

		this.applyImage();

		super.setImageDrawable(this.imageDrawable);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		imageResId = 0;

		this.imageDrawable = RoundedDrawable.fromBitmap(bitmap);

		this.applyImage();

		super.setImageDrawable(this.imageDrawable);
	}

	@Override
	public void setImageResource(int resId) {
		// A call with the same id as last time is skipped.
		if (imageResId != resId) {
			imageResId = resId;

			this.imageDrawable = this.loadResourceDrawable();

			this.applyImage();

			super.setImageDrawable(this.imageDrawable);
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);

		// Re-wraps whatever the base view loaded from the URI by passing it through
		// setImageDrawable.
		setImageDrawable(getDrawable());
	}

	private Drawable loadResourceDrawable() {
		Drawable drawable = null;

		Resources r = this.getResources();
		if (r != null) {
			if (imageResId != 0) {
				try {
					drawable = r.getDrawable(imageResId);
				} catch (Exception e) {
					// A failed lookup clears the id, and the null drawable is still passed to
					// fromDrawable.
					Log.w("RoundedImageView", "Unable to find resource: "
							+ imageResId, e);
					imageResId = 0;
				}
			}

			drawable = RoundedDrawable.fromDrawable(drawable);
		}

		return drawable;
	}

	private void applyImage() {
		if (imageDrawable != null) {
			applyToDrawable(imageDrawable);
		}
	}

	private void applyBackground(boolean force) {
		if (useBackground) {
			// With force the background is wrapped again. Without it, the properties are only
			// pushed again onto the existing background, as after a scale type or border change.
			if (force) {
				backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);
			}
			applyToDrawable(backgroundDrawable);
		}
	}

	private void applyToDrawable(Drawable drawable) {
		if (drawable != null) {
			// Only RoundedDrawable instances take the settings. LayerDrawable layers are visited
			// recursively, and other drawables are left unchanged.
			if (drawable instanceof RoundedDrawable) {
				((RoundedDrawable) drawable).setScaleType(scaleType)
						.setCornerRadius(cornerRadius).setBorderWidth(borderWidth)
						.setBorderColor(borderColor).setOval(oval);
			} else if (drawable instanceof LayerDrawable) {
				LayerDrawable ld = ((LayerDrawable) drawable);

				for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
					applyToDrawable(ld.getDrawable(i));
				}
			}
		}
	}

	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {
		this.backgroundDrawable = background;

		// The base view receives the wrapped result, not the argument.
		applyBackground(true);

		super.setBackgroundDrawable(this.backgroundDrawable);
	}
	
    public void setBorderColor(int color) {
        if (borderColor != color) {
            borderColor = color;
            applyImage();
            applyBackground(false);
            // A zero width means no border shows, so the redraw is skipped.
            if (borderWidth > 0) {
                invalidate();
            }
        }
    }

    /**
     * Popup shown on touch down. While it is non-null, onDraw also paints bitmap if one is set.
     */
    private TooltipPopup loadingDialog;
    private Bitmap bitmap;
    private Paint paint;
    private int bitmapLeft;
    private Drawable overlay;
    private boolean overlayVisible = false;
    private int overlayX;
    private int overlayY;
	
    
    
    
    /**
     * 设置图片覆盖提示是否显示 不提示
     * 
     * @param b
     */
    public void setOverlayVisible(boolean b) {
        // True only when b differs from the current value, so repeated calls with the same value
        // post no redraw.
        if ((!overlayVisible && b) || (overlayVisible && !b)) {
            overlayVisible = b;
            postInvalidate();
        }
    }

}
