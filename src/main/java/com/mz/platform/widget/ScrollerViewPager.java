/*
 * Extends the support ViewPager with timed paging, tap reporting and edge handling for swipes.
 * startAutoScroll posts message 0 to a Handler, which calls scrollToNext and reposts itself after
 * intervalMillis until stopAutoScroll removes it. A touch down can pause that loop, and the
 * following up resumes it. Every touch event also feeds a GestureDetector, which reports single
 * taps with the current page. At construction the pager's private scroller is swapped by
 * reflection for a DurationScroller built with the pager's own interpolator.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * 可以自动滚动的ViewPager
 * 
 */
public class ScrollerViewPager extends ViewPager implements GestureDetector.OnGestureListener {

	/** 处理自动滚动 */
	private Handler scrollHandler;

	/** 自动滚动回调 */
	private OnAutoPageListener autoListener;

	/** 点击事件检测器 */
	private GestureDetector gestureDetector;

	/** 页面点击监听器 */
	private OnPageTapListener tapListener;

	/** 自动滚动间隔时间 */
	private long intervalMillis = 5000;

	/** 自动滚动方向 左或右 **/
	private int direction = 1;

	/** 是否循环滚动 */
	private boolean loop = true;

	/** 点击时是否停止滚动 */
	private boolean pauseOnTouch = true;

	/** 边界操作模式，1为循环模式，2为保持区间 */
	private int edgeMode = 0;

	/** 是否启用左右滑动 */
	private boolean swipeEnabled = true;

	/** 是否平滑滚动 */
	private boolean smoothScroll = true;

	/** 是否正在自动滚动 */
	private boolean autoRunning = false;

	/** 是否因点击而暂停 */
	private boolean pausedByTouch = false;

	/** 保存上次滑动后手指所在位置 */
	private float lastX = 0;

	/** 保存手指第一次接触屏幕时的坐标 */
	private float downX = 0;

	/** 滚动控制器 */
	private DurationScroller scroller = null;

	public ScrollerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	/**
	 * The Handler is bound to the constructing thread's Looper, so scroll steps run on that
	 * thread.
	 */
	private void init(Context context) {
		// 处理自动滚动的handler
		scrollHandler = new ScrollHandler();

		// 替换ViewPager的滚动器
		replaceScroller();

		// 检测点击事件的手势识别器
		gestureDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// onTouchEvent ignores what the detector returns, so these listener results do not change
		// whether the pager consumes a touch.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// 检测单点点击，回调页面点击监听
		if (tapListener != null) {
			// Reports the page shown at the moment of the tap.
			tapListener.onPageTap(getCurrentItem());
		}

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * 开始自动播放
	 */
	public void startAutoScroll() {
		autoRunning = true;
		// The first step comes after one full interval, not immediately.
		scheduleNext(intervalMillis);
	}

	/**
	 * 停止自动播放
	 */
	public void stopAutoScroll() {
		autoRunning = false;
		// Removes the pending step message.
		scrollHandler.removeMessages(0);
	}

	/**
	 * 与handler绑定，处理自动播放
	 * 
	 * @param delayMillis
	 *            间隔时间
	 */
	private void scheduleNext(long delayMillis) {
		// Removing the pending message first keeps at most one step queued, so repeated starts do
		// not speed up paging.
		scrollHandler.removeMessages(0);
		scrollHandler.sendEmptyMessageDelayed(0, delayMillis);
	}

	/**
	 * 处理自动播放的Handler
	 * 
	 */
	private class ScrollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Each step schedules the next one, so paging continues until stopAutoScroll.
				scrollToNext();
				// 循环发送信息给Handler，处理自动播放
				scheduleNext(intervalMillis);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 替换掉滚动界面的滚动
	 */
	private void replaceScroller() {
		// Depends on ViewPager's private fields mScroller and sInterpolator. If either lookup
		// fails, the stack trace is printed, scroller stays null and the pager keeps its own
		// scroller.
		try {
			// 通过反射替换父类的mScroller
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Field interpolator = ViewPager.class
					.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);

			scroller = new DurationScroller(getContext(),
					(android.view.animation.Interpolator) interpolator.get(null));
			mScroller.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 滚动到下一个界面
	 */
	public void scrollToNext() {
		PagerAdapter adapter = getAdapter();
		int currentItem = getCurrentItem();
		int totalCount;

		// With no adapter, or a single page, there is nothing to page through.
		if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
			// 无需滚动
			return;
		}

		// direction 0 steps backward; any other value steps forward.
		int nextItem = (direction == 0) ? currentItem - 1 : currentItem + 1;

		// 如果左滑到底部
		if (nextItem < 0) {
			// 判断是否启用循环播放
			if (loop) {
				// Past either end, loop wraps to the opposite end; without loop the pager stays
				// where it is.
				setCurrentItem(totalCount - 1, smoothScroll);
			}
		} else if (nextItem == totalCount) {
			if (loop) {
				// Example: with 3 pages, stepping forward from page 2 gives 3, which equals the
				// count, so page 0 is shown.
				setCurrentItem(0, smoothScroll);
			}
		} else {
			// In-range steps always animate, whatever smoothScroll holds.
			setCurrentItem(nextItem, true);
		}

		if (autoListener != null) {
			// Called even when no page changed, such as at an end without loop.
			autoListener.onAutoPage(getCurrentItem() % totalCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector is fed first so taps are seen even when swiping is disabled.
		gestureDetector.onTouchEvent(ev);
		// 若不可以有侧滑翻页，不处理
		if (!swipeEnabled) {
			return super.onTouchEvent(ev);
		}

		// 点击时停止自动播放
		if (pauseOnTouch) {
			// Only ACTION_UP resumes. pausedByTouch limits the resume to gestures that stopped a
			// running loop.
			if (ev.getAction() == MotionEvent.ACTION_DOWN && autoRunning) {
				pausedByTouch = true;
				stopAutoScroll();
			} else if (ev.getAction() == MotionEvent.ACTION_UP && pausedByTouch) {
				pausedByTouch = false;
				startAutoScroll();
			}
		}

		// 针对边界情况的处理
		if (edgeMode == 2 || edgeMode == 1) {
			// Edge handling runs only for edgeMode 1 or 2; the default of 0 skips it.
			lastX = ev.getX();
			// 一旦接触屏幕，保存第一次接触点坐标
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = lastX;
			}
			boolean isEdge = false;
			int i = getCurrentItem();
			PagerAdapter adapter = getAdapter();
			int k = adapter == null ? 0 : adapter.getCount();
			// 手指在dowm的位置与在滑动过程中的位置做比较，判断手滑动的方向
			if ((i == 0 && downX <= lastX) || (i == k - 1 && downX >= lastX)) {
				isEdge = true;
			}
			if (isEdge) {
				// Mode 2 lets the parent intercept, so the parent can take the gesture at either
				// end.
				if (edgeMode == 2) {
					/*
					 * retain mode<br/> 首页，尾页处，viewpager的左滑由本身逻辑来处理，即viewpager本身会在首页停止，尾页停止。<br/>
					 * 因此要禁用掉当前view的父view，这样在尾页和首页就不会继续向上冒泡了
					 */
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					/*
					 * loop mode<br/> 在首页，尾页处，viewpager的逻辑无法进行左滑和右滑了，即在首页不能向右滑动，尾页不能向左滑动.<br/>
					 * 因此判断左滑还是右，并跳到当前页的下一页或前一页。 后续的逻辑由viewpager自己处理。
					 */
					if (k > 1) {
						// Mode 1 jumps to the mirrored page: with 5 pages, page 0 goes to 4 and
						// page 4 goes to 0.
						setCurrentItem(k - i - 1, smoothScroll);
					}
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return super.onTouchEvent(ev);
			}
		}
		// Away from the edges the parent is asked not to intercept, so it does not take the
		// horizontal drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			// With swiping off the pager never intercepts, so child views receive the touches.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setOnAutoPageListener(OnAutoPageListener listener) {
		autoListener = listener;
	}

	public void setOnPageTapListener(OnPageTapListener listener) {
		tapListener = listener;
	}

	/**
	 * 自动播放回调
	 */
	public interface OnAutoPageListener {
		/**
		 * position is the current item modulo the page count.
		 */
		public void onAutoPage(int position);
	}

	/**
	 * 页面点击监听器
	 */
	public interface OnPageTapListener {
		public void onPageTap(int position);
	}

}
