/*
 * Builds the header or footer that PullToRefreshBase shows: a centered row of an image and a
 * label, pinned to the edge next to the content. The labels are chosen by mode, and the colors and
 * image come from the styled attributes. The base class drives the layout through the final
 * methods pullToRefresh, releaseToRefresh, refreshing and reset. Each of these sets the matching
 * label and then calls its subclass hook, while onPull passes the pull progress on. Subclasses
 * supply the default image and all image animation.
 */
package com.mz.platform.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;

/**
 * Header (or footer) of a PullToRefreshBase: an image and a label that follow the pull state.
 * Subclasses animate the image.
 */
public abstract class LoadingLayout extends FrameLayout {

	static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	protected final ImageView mHeaderImage;
	private final TextView labelView;
	private final int contentSize;

	protected CharSequence pullLabel;
	protected CharSequence refreshingLabel;
	protected CharSequence releaseLabel;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		// Fixed height of the content row; PullToRefreshBase compares the pulled distance with it
		// to choose between the pull and release states.
		contentSize = getResources().getDimensionPixelSize(R.dimen.ptr_header_height);

		LinearLayout inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.HORIZONTAL);
		inner.setGravity(Gravity.CENTER);
		mHeaderImage = new ImageView(context);
		int imageSize = getResources().getDimensionPixelSize(R.dimen.ptr_image_size);
		inner.addView(mHeaderImage, new LinearLayout.LayoutParams(imageSize, imageSize));
		labelView = new TextView(context);
		// The gap between image and label is a third of the image size, e.g. 16px for a 48px
		// image.
		labelView.setPadding(imageSize / 3, 0, 0, 0);
		inner.addView(labelView);
		// The content keeps its own height at the bottom (top for the footer) while the layout
		// itself is sized by the pulled distance.
		addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentSize,
				mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM));

		// A footer (PULL_FROM_END) gets the load-more labels; every other mode gets the header
		// label resources.
		if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			pullLabel = context.getString(R.string.ptr_pull_up);
			refreshingLabel = context.getString(R.string.ptr_loading_more);
			releaseLabel = context.getString(R.string.ptr_release_to_load);
		} else {
			pullLabel = context.getString(R.string.xc);
			refreshingLabel = context.getString(R.string.xe);
			releaseLabel = context.getString(R.string.xd);
		}
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
			setBackgroundDrawable(attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
		}
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor)) {
			labelView.setTextColor(attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor));
		}
		// Falls back to the subclass's default drawable when the attribute is absent.
		// getDefaultDrawableResId and onLoadingDrawableSet run from this constructor, before the
		// subclass's own field initializers, so they must not rely on the subclass's fields.
		Drawable drawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
		if (drawable == null) {
			drawable = getResources().getDrawable(getDefaultDrawableResId());
		}
		mHeaderImage.setImageDrawable(drawable);
		onLoadingDrawableSet(drawable);
		labelView.setText(pullLabel);
	}

	/** Height of the open layout; pulling past it arms the refresh. */
	public final int getContentSize() {
		return contentSize;
	}

	/**
	 * The scale is the pulled distance over the content size: 0 when closed, 1 at the release
	 * threshold and above 1 past it. For example, 60px pulled with a 120px content size gives 0.5.
	 */
	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		labelView.setText(pullLabel);
		pullToRefreshImpl();
	}

	public final void releaseToRefresh() {
		labelView.setText(releaseLabel);
		releaseToRefreshImpl();
	}

	public final void refreshing() {
		labelView.setText(refreshingLabel);
		refreshingImpl();
	}

	public final void reset() {
		labelView.setText(pullLabel);
		resetImpl();
	}

	protected abstract int getDefaultDrawableResId();

	public abstract void onLoadingDrawableSet(Drawable imageDrawable);

	/**
	 * Called on every move of a drag with the scale described at onPull.
	 */
	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
