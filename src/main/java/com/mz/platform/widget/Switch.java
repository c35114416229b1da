/*
 * On/off CompoundButton drawn from a track and a thumb drawable taken from styled attributes.
 * thumbPosition runs from 0 (off) to 1 (on) and sets the thumb's x offset within the track. A
 * touch on the thumb becomes a drag once it moves past the touch slop. On release a fast fling or
 * the side of the midpoint the thumb is on decides the new state, and the thumb animates there. A
 * tap without a drag goes through performClick to toggle.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.FloatProperty;

public class Switch extends CompoundButton {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked, };
	/**
	 * Animator property reading thumbPosition and writing it through setThumbPosition, so each
	 * frame also invalidates.
	 */
	private static final FloatProperty<Switch> THUMB_POS = new FloatProperty<Switch>("thumbPos") {
		@Override
		public Float get(Switch object) {
			return object.thumbPosition;
		}

		@Override
		public void setValue(Switch object, float value) {
			object.setThumbPosition(value);
		}
	};
	private Drawable thumbDrawable;
	private Drawable trackDrawable;
	/**
	 * thumbLeft/Top/Bottom and thumbRight are set in onLayout, and the widths and height in
	 * onMeasure from intrinsic drawable sizes.
	 */
	private int thumbLeft, thumbTop, thumbRight, thumbBottom,thumbWidth;
	private int trackWidth,trackHeight;
	// 0: idle, 1: down on thumb, 2: dragging, 3: down outside thumb
	private int touchMode;
	// thumb 位置百分比, [0.0, 1.0] 之间, 0(false) 表示off, 1(true) 表示 on.
	private float thumbPosition;
	// 当催化事件被确定前 touch 的 ， x 轴趋势
	private float downX;
	/**
	 * Start of the current drag step. It is reset after each applied move so deltas are
	 * incremental.
	 */
	private float downY;
	// slop
	private int touchSlop;
	// 在fling event 触发前，最小的 swipe 速度
	private int minFlingVelocity;
	// 测量 feling 速度
	private VelocityTracker velocityTracker = VelocityTracker.obtain();
	/**
	 * Paints the on/off label, which is laid out once into onLayout or offLayout.
	 */
	private TextPaint textPaint;
	private int switchPadding;
	private CharSequence onText;
	private CharSequence offText;
	private Layout onLayout;
	private Layout offLayout;
	private boolean showText;
	private ColorStateList textColors;
	// 动画
	private ObjectAnimator thumbAnimator;

	public Switch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle, int defRes) {
		super(context, attrs, defStyle);
		this.textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		this.textPaint.density = getResources().getDisplayMetrics().density;
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, com.mz.mall.R.styleable.Switch, defStyle, defRes);
		// attribute indices: 0 thumb, 1 track, 2 text on, 3 text off, 4 padding, 5 show text, 6 text colors, 7 text size
		this.thumbDrawable = styledAttrs.getDrawable(0);
		if (this.thumbDrawable != null) {
			// Setting the callback lets the drawables' invalidations reach this view, which
			// verifyDrawable accepts.
			this.thumbDrawable.setCallback(this);
		}
		this.trackDrawable = styledAttrs.getDrawable(1);
		if (this.trackDrawable != null) {
			this.trackDrawable.setCallback(this);
		}
		this.onText = styledAttrs.getText(2);
		this.offText = styledAttrs.getText(3);
		this.showText = styledAttrs.getBoolean(5, true);
		this.switchPadding = styledAttrs.getDimensionPixelSize(4, 0);
		final ColorStateList textColors = styledAttrs.getColorStateList(6);
		if (textColors != null) {
			this.textColors = textColors;
		} else {
			this.textColors = getTextColors();
		}
		final int textSize = styledAttrs.getDimensionPixelSize(7, 0);
		if (textSize != 0) {
			// The layout is requested again only when the size actually changes from the paint's
			// default.
			if (textSize != this.textPaint.getTextSize()) {
				this.textPaint.setTextSize(textSize);
				requestLayout();
			}
		}
		styledAttrs.recycle();
		final ViewConfiguration config = ViewConfiguration.get(context);
		this.touchSlop = config.getScaledTouchSlop();
		this.minFlingVelocity = config.getScaledMinimumFlingVelocity();
		refreshDrawableState();
		// Routes through the override so thumbPosition matches the starting checked state.
		setChecked(isChecked());
	}

	/**
	 * Direct state changes snap the thumb with no animation. Internal changes call
	 * super.setChecked and then animateThumb, so they do not snap first.
	 */
	public void setChecked(boolean checked) {
		if (checked) {
			this.thumbPosition = 1.0F;
		} else {
			this.thumbPosition = 0.0F;
		}
		super.setChecked(checked);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (this.showText) {
			if (this.onLayout == null && this.onText != null) {
				this.onLayout = createLayout(this.onText);
			}
			if (this.offLayout == null && this.offText != null) {
				this.offLayout = createLayout(this.offText);
			}
		}
		this.thumbWidth = this.thumbDrawable != null ? this.thumbDrawable.getIntrinsicWidth() : 0;
		this.trackWidth = this.trackDrawable != null ? this.trackDrawable.getIntrinsicWidth() : 0;
		this.trackHeight = this.trackDrawable != null ? this.trackDrawable.getIntrinsicHeight() : 0;
		setMeasuredDimension(this.trackWidth, this.trackHeight);
	}

	private Layout createLayout(CharSequence text) {
		// The width is the text's desired width rounded up, so the label lays out on one line.
		return new StaticLayout(text, this.textPaint, (int) Math.ceil(Layout.getDesiredWidth(text, textPaint)), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
	}

	/**
	 * Hit box around the thumb at its current offset, grown by touchSlop on the top, bottom and
	 * left.
	 */
	private boolean hitThumb(float x, float y) {
		if (thumbDrawable == null) {
			return false;
		}
		final int offset = getThumbOffset();
		final int top = thumbTop - touchSlop;
		final int left = offset + thumbLeft - touchSlop;
		final int right = left + thumbWidth + touchSlop;
		final int bottom = thumbBottom + touchSlop;
		return x > left && x < right && y > top && y < bottom;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Every event goes to the tracker so release can read a fling velocity.
		velocityTracker.addMovement(ev);
		final int action = ev.getActionMasked();
		switch (action) {
		// The action codes are MotionEvent values: 0 down, 1 up, 2 move, 3 cancel.
		case 0: {
			float x = ev.getX();
			float y = ev.getY();
			if (hitThumb(x, y)) {
				touchMode = 1;
				downX = x;
				downY = y;
			} else {
				touchMode = 3;
			}
			// Down is always consumed so the rest of the gesture arrives here.
			return true;
		}
		case 3:
		case 1:
			if (touchMode == 2) {
				stopDrag(ev);
				// Reached after stopDrag has already passed a cancel to the superclass, so this
				// release does not count as a click.
				super.onTouchEvent(ev);
				return true;
			} else if (touchMode == 1 || touchMode == 3) {
				// A tap anywhere without a drag goes through performClick. CompoundButton turns
				// that into toggle(), which animates here. A cancel is not a tap.
				if (action == 1) {
					performClick();
				}
				touchMode = 0;
				velocityTracker.clear();
				return true;
			}
			touchMode = 0;
			velocityTracker.clear();
			break;
		case 2:
			switch (touchMode) {
			case 1: {
				float x = ev.getX();
				final float y = ev.getY();
				final boolean xMoved = Math.abs(x - downX) > touchSlop;
				final boolean yMoved = Math.abs(y - downY) > touchSlop;
				if (xMoved || yMoved) {
					touchMode = 2;
					// Once dragging, the parent may no longer take the gesture, for example to
					// scroll.
					getParent().requestDisallowInterceptTouchEvent(true);
					downX = x;
					downY = y;
					return true;
				}
				break;
			}
			case 2: {
				final float x = ev.getX();
				final int thumbScrollRange = getThumbScrollRange();
				final float deltaX = x - downX;
				float f;
				// Example: a 60 px range and a 15 px move give f = 0.25. A zero range makes any
				// move jump straight to an end.
				if (thumbScrollRange != 0) {
					f = deltaX / thumbScrollRange;
				} else {
					if (deltaX > 0) {
						f = 1.0F;
					} else {
						f = -1.0F;
					}
				}
				final float newPos = clamp(f + thumbPosition, 0.0F, 1.0F);
				// When clamping leaves the position unchanged, downX stays put and movement keeps
				// adding up from the last applied point.
				if (newPos != thumbPosition) {
					downX = x;
					setThumbPosition(newPos);
				}
				return true;
			}
			case 0:
			default:
				break;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public static float clamp(float value, float min, float max) {
		if (value < min) {
			return min;
		} else if (value > max) {
			return max;
		}
		
		return value;

	}

	private void cancelTouch(MotionEvent event) {
		final MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void stopDrag(MotionEvent event) {
		touchMode = 0;

		// Only an up on an enabled switch can change the state, and a cancel keeps the current
		// one. Velocity is in px per second, so 800 px/s to the right is a fling to on when above
		// minFlingVelocity. Slower releases go by whether the thumb is past 0.5.
		final boolean commitChange = event.getAction() == MotionEvent.ACTION_UP && isEnabled();
		final boolean newState;
		if (commitChange) {
			velocityTracker.computeCurrentVelocity(1000);
			final float xvel = velocityTracker.getXVelocity();
			if (Math.abs(xvel) > minFlingVelocity) {
				newState = xvel > 0;
			} else {
				newState = isThumbOnRight();
			}
		} else {
			newState = isChecked();
		}
		super.setChecked(newState);
		animateThumb(newState);
		// The superclass sees a cancel, which clears its pressed state without a click.
		cancelTouch(event);
	}

	private void animateThumb(boolean checked) {
		float targetPos = checked ? 1.0F : 0.0F;
		// The animation runs from the current thumbPosition to 0 or 1 over 250 ms.
		thumbAnimator = ObjectAnimator.ofFloat(this, THUMB_POS, new float[] { targetPos });
		thumbAnimator.setDuration(250L);
		thumbAnimator.start();
	}

	private boolean isThumbOnRight() {
		return this.thumbPosition > 0.5F;
	}

	private void setThumbPosition(float position) {
		this.thumbPosition = position;
		invalidate();
	}

	/**
	 * Sets the state without snapping the thumb and animates it from where it is.
	 */
	public void toggle() {
		super.setChecked(!isChecked());
		animateThumb(isChecked());
	}

	/**
	 * Track bounds cover the full width and height, and the thumb is placed from the left edge by
	 * getThumbOffset.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		thumbLeft = (0);
		thumbTop = (0);
		thumbBottom = (getHeight());
		thumbRight = (this.trackWidth);
	}

	/**
	 * Bounds are set here because super.draw calls onDraw, which paints with them.
	 */
	public void draw(Canvas canvas) {
		final int top = this.thumbTop;
		final int bottom = this.thumbBottom;
		int left = this.thumbLeft;
		int right = this.thumbRight;
		final int switchLeft = left + getThumbOffset();
		final Drawable trackDrawable = this.trackDrawable;
		if (trackDrawable != null) {
			trackDrawable.setBounds(left, top, right, bottom);
		}
		final Drawable thumb = this.thumbDrawable;
		if (thumb != null) {
			thumb.setBounds(switchLeft, top, switchLeft + this.thumbDrawable.getIntrinsicWidth(), bottom);
		}
		super.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int saveCount = canvas.save();
		if (this.trackDrawable != null) {
			this.trackDrawable.draw(canvas);
		}
		if (this.thumbDrawable != null) {
			this.thumbDrawable.draw(canvas);
		}
		Layout switchText = isChecked() ? this.onLayout : this.offLayout;
		if (switchText != null) {
			final int[] drawableState = getDrawableState();
			if (this.textColors != null) {
				textPaint.setColor(textColors.getColorForState(drawableState, 0));
			}
			this.textPaint.drawableState = drawableState;
			Rect bounds = this.thumbDrawable.getBounds();
			// The off label goes right of the thumb and the on label left of it, each
			// switchPadding away and vertically centred.
			int translateX = !isChecked() ? bounds.right + this.switchPadding : bounds.left - this.switchPadding - switchText.getWidth();
			int translateY = getHeight() / 2 - switchText.getHeight() / 2;
			canvas.translate(translateX, translateY);
			switchText.draw(canvas);
		}
		canvas.restoreToCount(saveCount);
	}

	@Override
	public int getCompoundPaddingLeft() {
		return super.getCompoundPaddingLeft();
	}

	@Override
	public int getCompoundPaddingRight() {
		// Reserves the track's width on the right of the button's own text area.
		return super.getCompoundPaddingRight() + trackWidth;
	}

	private int getThumbOffset() {
		// Example: track 100 px and thumb 40 px give a range of 60, so position 0.5 gives (int)(30
		// + 0.5) = 30 px.
		return (int) (this.thumbPosition * getThumbScrollRange() + 0.5F);
	}

	/**
	 * Zero without a track, which makes drags jump to an end.
	 */
	private int getThumbScrollRange() {
		if (this.trackDrawable != null) {
			return this.trackWidth - this.thumbWidth;
		}
		return 0;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot holds the checked state added below.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		final int[] myDrawableState = getDrawableState();

		if (this.thumbDrawable != null) {
			this.thumbDrawable.setState(myDrawableState);
		}

		if (this.trackDrawable != null) {
			this.trackDrawable.setState(myDrawableState);
		}

		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return super.verifyDrawable(who) || who == this.thumbDrawable || who == this.trackDrawable;
	}

	@Override
	public void jumpDrawablesToCurrentState() {
		super.jumpDrawablesToCurrentState();
		if (this.thumbDrawable != null) {
			this.thumbDrawable.jumpToCurrentState();
		}
		if (this.trackDrawable != null) {
			this.trackDrawable.jumpToCurrentState();
		}
		// Ends a running thumb animation so the thumb lands at its final position too.
		if (thumbAnimator != null && thumbAnimator.isRunning()) {
			thumbAnimator.end();
			thumbAnimator = null;
		}
	}

}
