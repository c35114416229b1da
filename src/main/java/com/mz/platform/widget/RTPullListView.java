/*
 * A list view with pull-to-refresh. A header above the first row is hidden by a negative top
 * padding, and a downward drag starting at the top reveals it by a third of the finger travel.
 * onTouchEvent runs a state machine through hidden (DONE), pulling (PULL_To_REFRESH), past the
 * threshold (0) and REFRESHING, and updateHeader sets the arrow, text, padding and animation for
 * each state. Releasing past the threshold calls the refresh listener, and the caller must then
 * call finishRefresh to hide the header. Setting a refresh listener turns pulling on.
 */
package com.mz.platform.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.Logger;
import com.mz.platform.util.ResUtil;

@SuppressLint("InflateParams")
public class RTPullListView extends ListView implements AbsListView.OnScrollListener {


    public interface RefreshListener {

        public void onRefresh();

    }

    public interface PullStartListener {

        void onPullStart();
    }

    private final static String TAG = "RTPullListView";

    /**
     * State 0 has no named constant; it is set once a pull passes the threshold.
     */
    private final static int PULL_To_REFRESH = 1;
    private final static int REFRESHING = 2;
    private final static int DONE = 3;

    /**
     * pullEnabled gates all pull handling. headerActive turns false after a pull is pushed back to
     * its start, and onScroll then uses it.
     */
    private boolean pullEnabled;
    private boolean headerActive;
    private RefreshListener refreshListener;
    private PullStartListener pullListener;
    private LayoutInflater inflater;

    private LinearLayout headerView;

    private TextView headerText;
    private ImageView arrowImage;
    private ProgressBar progressBar;

    private RotateAnimation rotateUp;
    private RotateAnimation rotateDown;
    private RotateAnimation rotateLoop;

    /**
     * The touch y where the current pull started. All pull distances are measured from it.
     */
    private int startY;
    private int state;

    private int firstVisibleItem;
    private int lastVisibleItem;
    private int visibleCount;

    /**
     * dragging marks a pull in progress. readyToRefresh records that the threshold was passed, so
     * dropping back plays the reverse arrow turn. pullCallbackSent limits onPullStart to once per
     * gesture.
     */
    private boolean dragging;
    private int headerHeight;
    private boolean readyToRefresh;
    private boolean pullCallbackSent;

    public RTPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    private void initHeader(Context context) {
        this.inflater = LayoutInflater.from(context);
        headerView = (LinearLayout) inflater.inflate(R.layout.e0, null);
        arrowImage = (ImageView) headerView.findViewById(R.id.a57);
        progressBar = (ProgressBar) headerView.findViewById(R.id.a58);
        headerText = (TextView) headerView.findViewById(R.id.a59);
        // The header is measured before layout so its height is known. The same height, used as
        // negative top padding, hides it above the list.
        measureHeader(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();
        // Added as a non-selectable header, so it is adapter position 0 and the first data row is
        // 1.
        this.addHeaderView(headerView, null, false);
        this.setOnScrollListener(this);

        LinearInterpolator interpolator = new LinearInterpolator();
        int duration = 250;

        // Each rotation pivots on the arrow's own centre (type 1 is relative to self). The
        // refreshing loop turns once per 400 ms and repeats 100 times.
        rotateUp = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        rotateUp.setInterpolator(interpolator);
        rotateUp.setDuration(duration);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(360.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        rotateDown.setInterpolator(interpolator);
        rotateDown.setDuration(duration);
        rotateDown.setFillAfter(true);
        rotateLoop = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        rotateLoop.setInterpolator(interpolator);
        rotateLoop.setDuration(400);
        rotateLoop.setFillAfter(true);
        rotateLoop.setRepeatCount(100);

        state = DONE;
        pullEnabled = false;
        headerActive = true;

    }

    /**
     * Records the visible window; with 3 first and 5 visible, lastVisibleItem is 7. While
     * headerActive is false and row 1 is first visible, the list is set back to position 0.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisible, int visible, int total) {
        this.firstVisibleItem = firstVisible;
        this.lastVisibleItem = firstVisibleItem + visible - 1;
        this.visibleCount = visible;
        if (this.firstVisibleItem == 1 && !headerActive) {
            setSelection(0);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {


    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Runs whether pulling is enabled or not. The first move of each gesture reports a pull
        // start, and the up re-arms it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                pullCallbackSent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pullCallbackSent) {
                    pullCallbackSent = true;
                    notifyPullStart();
                }
                break;
        }

        if (pullEnabled) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // A release short of the threshold collapses the header. A release past it
                    // enters REFRESHING and notifies the listener. A refresh already running is
                    // left alone.
                    if (state != REFRESHING && state != 4) {
                        if (state == DONE) {
                        }
                        if (state == PULL_To_REFRESH) {
                            state = DONE;
                            updateHeader();
                            Logger.e(TAG, "由下拉刷新状态，到done状态");
                        }
                        if (state == 0) {
                            state = REFRESHING;
                            updateHeader();
                            notifyRefresh();
                            Logger.e(TAG, "由松开刷新状态，到done状态");
                        }
                    }
                    dragging = false;
                    readyToRefresh = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    // A pull can begin only while the header is the first visible item.
                    if (firstVisibleItem == 0) {
                        if (!dragging) {
                            dragging = true;
                            headerActive = true;
                            startY = (int) event.getY();
                            Logger.e(TAG, "在down时候记录当前位置‘");
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    int tempY = (int) event.getY();
                    // If the list reaches the top mid-gesture, the pull starts from the current y
                    // instead of the down position.
                    if (!dragging) {
                        if (firstVisibleItem == 0) {
                            Logger.e(TAG, "在move时候记录下位置");
                            dragging = true;
                            startY = tempY;
                        }
                    }
                    // Travel divided by 3 is compared with headerHeight. With headerHeight 60, the
                    // threshold is passed at 180 px of travel, and moving back to or above startY
                    // ends the pull.
                    if (state != REFRESHING && dragging && state != 4) {
                        if (state == 0) {
                            setSelection(0);
                            // 往上推了推
                            if (((tempY - startY) / 3 < headerHeight) && (tempY - startY) > 0) {
                                state = PULL_To_REFRESH;
                                updateHeader();
                                Logger.e(TAG, "由松开刷新状态转变到下拉刷新状态");
                            } else if (tempY - startY <= 0) {
                                state = DONE;
                                updateHeader();
                                Logger.e(TAG, "由松开刷新状态转变到done状态");

                            }
                        }
                        if (state == PULL_To_REFRESH) {
                            setSelection(0);
                            // 往下拉了
                            if ((tempY - startY) / 3 >= headerHeight) {
                                state = 0;
                                readyToRefresh = true;
                                updateHeader();
                                Logger.e(TAG, "由done或者下拉刷新状态转变到松开刷新");
                            } else if (tempY - startY <= 0) {// 上推到顶了
                                state = DONE;
                                updateHeader();
                                // Pushing a pull back to its start also clears headerActive.
                                headerActive = false;
                                Logger.e(TAG, "由DOne或者下拉刷新状态转变到done状态");
                            }
                        }
                        // 还没有到达显示松开刷新的时候,DONE或者是下拉刷新状态
                        if (state == DONE) {
                            if (tempY - startY > 0) {
                                state = PULL_To_REFRESH;
                                updateHeader();
                            }
                        }
                        // The header shows a third of the travel. With headerHeight 60 and 150 px
                        // of travel, the padding is -60 + 50 = -10, so 50 px are visible. Past the
                        // threshold the padding turns positive.
                        if (state == PULL_To_REFRESH) {
                            headerView.setPadding(0, -1 * headerHeight + (tempY - startY) / 3, 0, 0);
                        }

                        if (state == 0) {
                            headerView.setPadding(0, (tempY - startY) / 3 - headerHeight, 0, 0);
                        }
                    }
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * DONE and REFRESHING also set the padding, hiding the header or showing it in full. In the
     * two pulling states, onTouchEvent sets it instead.
     */
    private void updateHeader() {
        switch (state) {
            case 0:
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                headerText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                this.arrowImage.startAnimation(rotateUp);
                headerText.setText(ResUtil.getString(R.string.xd));
                Logger.e(TAG, "当前状态，松开刷新");
                break;
            case 1:
                progressBar.setVisibility(View.GONE);
                headerText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);
                // The reverse turn plays only on coming back from past the threshold, and clearing
                // the flag makes it play once.
                if (readyToRefresh) {
                    readyToRefresh = false;
                    this.arrowImage.clearAnimation();
                    this.arrowImage.startAnimation(rotateDown);
                    headerText.setText(ResUtil.getString(R.string.xc));
                } else {
                    headerText.setText(ResUtil.getString(R.string.xc));
                }
                break;
            case 3:
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.en);
                headerText.setText("pull_to_refresh");
                Logger.e(TAG, "当前状态，done");
                break;
            case 2:
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImage.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateLoop);
                headerText.setText(ResUtil.getString(R.string.xe));
                Logger.e(TAG, "当前状态,正在刷新...");
                break;

            default:
                break;
        }

    }

    /**
     * Also enables pulling; setPullEnabled can switch it off again.
     */
    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
        pullEnabled = true;
    }

    public void setPullListener(PullStartListener listener) {
        this.pullListener = listener;
    }

    /**
     * Ends a refresh by hiding the header and redrawing the rows.
     */
    public void finishRefresh() {
        state = DONE;
        updateHeader();
        this.invalidateViews();
    }

    private void notifyRefresh() {
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    private void notifyPullStart() {
        if (pullListener != null) {
            pullListener.onPullStart();
        }
    }

    /**
     * Measures a view that has no parent yet. Width comes from its layout params against a parent
     * size of 0. Height is exact when the params give a positive height, and unspecified
     * otherwise.
     */
    private void measureHeader(View child) {

        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Without params, defaults to match-parent width and wrap-content height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public void applyAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }


    public void setPullEnabled(boolean pullEnabled) {
        this.pullEnabled = pullEnabled;
    }
}
