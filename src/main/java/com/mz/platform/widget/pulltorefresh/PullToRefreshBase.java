/*
 * Holds a refreshable view between a header and a footer LoadingLayout inside a vertical
 * LinearLayout, and turns vertical drags at the view's ends into a pull-to-refresh state machine.
 * onInterceptTouchEvent, onTouchEvent and startDragIfReady decide when a drag starts and which
 * side is pulled. pullEvent then sizes that side's layout and picks PULL_TO_REFRESH or
 * RELEASE_TO_REFRESH, and the release of the finger moves on to REFRESHING or RESET. setState is
 * the one place that updates the layouts, calls the refresh listener and then notifies the pull
 * event listener. While refreshing, every touch passes through to the child until
 * onRefreshComplete resets the state.
 */
package com.mz.platform.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mz.mall.R;

/**
 * A vertical container that holds a scrollable view T between a header and a footer
 * LoadingLayout. Pulling down at the start (or up at the end) past the layout's height and
 * releasing calls the refresh listener; the layout stays open until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Pulled distance is the finger's distance divided by this. */
	private static final float FRICTION = 2.0f;

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
	}

	public enum Orientation {
		VERTICAL
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	/**
	 * mode is the set of allowed pull directions. currentMode is the side of the current or last
	 * pull, only ever set to PULL_FROM_START or PULL_FROM_END, and it selects header or footer.
	 */
	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	/**
	 * Set by setPullRefreshEnabled independently of mode; while false, touches pass through to the
	 * child.
	 */
	private boolean pullEnabled = true;

	private T refreshableView;
	private FrameLayout refreshableViewWrapper;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;

	private final int touchSlop;
	/**
	 * initialY is the ACTION_DOWN position and the origin of the pulled distance; lastY is the
	 * latest position, used for the slop check.
	 */
	private float initialY;
	private float lastY;
	private boolean isBeingDragged = false;

	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private OnPullEventListener<T> onPullEventListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
			// The integer attribute is an index into Mode's declaration order (0 DISABLED to 3
			// BOTH); a value outside 0..3 throws ArrayIndexOutOfBoundsException.
			mode = Mode.values()[a.getInteger(R.styleable.PullToRefresh_ptrMode, 1)];
		}
		// createRefreshableView runs inside this constructor, before the subclass's field
		// initializers, so it cannot use the subclass's fields.
		refreshableView = createRefreshableView(context, attrs);
		headerLayout = new RotateLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, a);
		footerLayout = new RotateLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, a);
		a.recycle();

		refreshableViewWrapper = new FrameLayout(context);
		refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// super.addView is needed because this class's addView forwards children to the
		// refreshable view. Header and footer start at height 0 and hidden, and the wrapper's
		// weight of 1 gives it all remaining height.
		super.addView(headerLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		super.addView(refreshableViewWrapper, -1,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(footerLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		hideLoadingLayouts();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/**
	 * Children declared inside this view in a layout go into the refreshable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children inflated inside this view in a layout file end up here, so that works only when
		// the refreshable view is a ViewGroup.
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	protected final FrameLayout getRefreshableViewWrapper() {
		return refreshableViewWrapper;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final State getState() {
		return state;
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		this.pullEnabled = enabled;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		// Setting one listener kind clears the other, so at most one refresh listener is active.
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final void setOnPullEventListener(OnPullEventListener<T> listener) {
		onPullEventListener = listener;
	}

	/**
	 * Opens the header and calls the refresh listener as a pull down would. Does nothing while
	 * already refreshing.
	 */
	public final void setRefreshing() {
		if (!isRefreshing()) {
			// A manual refresh always uses the header, whatever mode allows.
			currentMode = Mode.PULL_FROM_START;
			setState(State.MANUAL_REFRESHING);
		}
	}

	public final void onRefreshComplete() {
		// Does nothing unless a refresh is running, so repeated calls only reset once.
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	protected void onRefreshing() {
		// With mode DISABLED, a manual refresh still sets the layout's label and calls the
		// listener, but the layout is not opened.
		if (mode != Mode.DISABLED) {
			showLoadingLayout(currentLayout(), currentLayout().getContentSize());
		}
		currentLayout().refreshing();
		// The single-method listener takes precedence; OnRefreshListener2 gets its direction from
		// currentMode.
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (currentMode == Mode.PULL_FROM_END) {
				onRefreshListener2.onPullUpToRefresh(this);
			} else {
				onRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	protected void onReset() {
		isBeingDragged = false;
		// Both layouts are reset and hidden, whichever one was shown.
		headerLayout.reset();
		footerLayout.reset();
		hideLoadingLayouts();
	}

	final void setState(State state) {
		// The field is assigned before the switch so that isRefreshing and the callbacks already
		// see the new state. The pull event listener is notified after the layout update, together
		// with currentMode.
		this.state = state;
		switch (state) {
		case RESET:
			onReset();
			break;
		case PULL_TO_REFRESH:
			currentLayout().pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			currentLayout().releaseToRefresh();
			break;
		case REFRESHING:
		case MANUAL_REFRESHING:
			onRefreshing();
			break;
		}
		if (onPullEventListener != null) {
			onPullEventListener.onPullEvent(this, state, currentMode);
		}
	}

	private boolean isPullToRefreshEnabled() {
		return pullEnabled && mode != Mode.DISABLED;
	}

	private LoadingLayout currentLayout() {
		return currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
	}

	/**
	 * pullEvent calls this on every move, so a height of 0 with VISIBLE is possible at the start
	 * of a drag.
	 */
	private void showLoadingLayout(LoadingLayout layout, int height) {
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		lp.height = height;
		layout.setLayoutParams(lp);
		layout.setVisibility(View.VISIBLE);
	}

	private void hideLoadingLayouts() {
		headerLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
	}

	/**
	 * Starts a drag once the finger has moved past the touch slop towards a side that may be
	 * pulled and whose end the refreshable view has reached.
	 */
	private boolean startDragIfReady(MotionEvent ev) {
		// dy is measured from lastY, which stays at the ACTION_DOWN point until a drag starts.
		// With an 8px slop, a 10px move down starts a pull from the start if the view is at its
		// top. A 10px move up when only the start is allowed returns false and the check repeats
		// on the next move.
		float dy = ev.getY() - lastY;
		if (Math.abs(dy) > touchSlop) {
			if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
				currentMode = Mode.PULL_FROM_START;
			} else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
				currentMode = Mode.PULL_FROM_END;
			} else {
				return false;
			}
			// pullEvent still measures from initialY, so the slop distance counts toward the pull.
			lastY = ev.getY();
			isBeingDragged = true;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing or disabled nothing is intercepted, so the child receives every touch.
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = ev.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				startDragIfReady(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		}
		// Returning true once a drag starts takes the rest of the gesture from the child, and its
		// events then arrive at onTouchEvent.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = ev.getY();
			// Claiming the down event lets this view receive the moves of a gesture that no child
			// consumed.
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag can also start here, for gestures that reach onTouchEvent without having been
			// intercepted.
			if (isBeingDragged || startDragIfReady(ev)) {
				lastY = ev.getY();
				pullEvent();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				// An up or a cancel while in RELEASE_TO_REFRESH starts a refresh; any other state
				// collapses through RESET.
				if (state == State.RELEASE_TO_REFRESH) {
					setState(State.REFRESHING);
				} else {
					setState(State.RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}

	private void pullEvent() {
		// The distance is positive in the pulling direction; moving back past the start point
		// gives a negative value, which is clamped to 0 below.
		float moved = currentMode == Mode.PULL_FROM_END ? initialY - lastY : lastY - initialY;
		// Example: 300px moved gives 150px pulled. With a 120px content size the layout becomes
		// 150px tall, onPull gets 1.25 and the state becomes RELEASE_TO_REFRESH. Moving back to
		// 200px gives 100px and PULL_TO_REFRESH.
		int pulled = Math.max(0, Math.round(moved / FRICTION));
		LoadingLayout layout = currentLayout();
		int itemDimension = layout.getContentSize();
		showLoadingLayout(layout, pulled);
		layout.onPull(pulled / (float) itemDimension);
		State next = pulled < itemDimension ? State.PULL_TO_REFRESH : State.RELEASE_TO_REFRESH;
		// setState runs only on a change, so labels and the pull event listener fire once per
		// threshold crossing rather than on every move.
		if (state != next) {
			setState(next);
		}
	}
}
