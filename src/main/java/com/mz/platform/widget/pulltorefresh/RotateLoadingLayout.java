/*
 * Loading header whose image spins continuously while refreshing or once released, instead of
 * following the pull distance. Both the pull and release labels show the refreshing text, and
 * reset stops the spin and clears the image matrix.
 */
package com.mz.platform.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.mz.mall.R;

/**
 * 添加刷新图片
 */
public class RotateLoadingLayout extends LoadingLayout {
  
	private final Animation rotateAnimation;
	private final Matrix rotationMatrix;
  
	private final boolean rotateWithDrawable;

	private float halfWidth;
	private float halfHeight;
  
	/**
	 * Reads a boolean from attrs index 15, defaulting to true, and draws the header image through
	 * an identity matrix.
	 */
	public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		pullLabel = refreshingLabel;
		releaseLabel = refreshingLabel;
  
		rotateWithDrawable = attrs.getBoolean(15, true);
  
		mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);
		rotationMatrix = new Matrix();
		mHeaderImage.setImageMatrix(rotationMatrix);

		// Two full turns about the image centre every 1200 ms, restarting endlessly until
		// resetImpl clears it.
		rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
       
		rotateAnimation.setDuration(1200l);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
	}
  
  
	@Override
	public void onLoadingDrawableSet(Drawable imageDrawable) {
		if (null != imageDrawable) {
			// Half the drawable's intrinsic size, rounded: a 45-pixel-wide image gives 23.
			halfWidth = Math.round(imageDrawable.getIntrinsicWidth() / 2f);
			halfHeight = Math.round(imageDrawable.getIntrinsicHeight() / 2f);
		}
	}
  
	/**
	 * Pull distance does not move the image.
	 */
	@Override
	protected void onPullImpl(float scaleOfLayout) {
	}
  
	@Override
	protected void refreshingImpl() {
		//开始旋转动画
		mHeaderImage.startAnimation(rotateAnimation);
	}
  
	@Override
	protected void resetImpl() {
		//停止动画并重置
		mHeaderImage.clearAnimation();
		resetMatrix();
	}
  
	private void resetMatrix() {
		if(null != rotationMatrix){
			rotationMatrix.reset();
			mHeaderImage.setImageMatrix(rotationMatrix);
		}
	}
  
	@Override
	protected void releaseToRefreshImpl() {
		//开始旋转动画
		mHeaderImage.startAnimation(rotateAnimation);
	}
  
	@Override
	protected void pullToRefreshImpl() {

	}
  
	@Override
	protected int getDefaultDrawableResId() {
		//加载图片
		return R.drawable.en;
	}
}
