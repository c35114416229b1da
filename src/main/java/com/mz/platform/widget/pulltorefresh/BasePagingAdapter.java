/*
 * Paging list adapter that drives a PullToRefreshSwipeListView: pull-down restarts at page zero,
 * pull-up fetches the next page, and each NetworkClient GET carries pageIndex and pageSize in the
 * params. A response's Data value reaches handler, which clears old rows on a pull-down refresh
 * and hands the JSON text to the subclass's onDataParsed. The subclass is expected to parse it and
 * call addPage, which appends rows and judges from the page size whether the end is reached. Every
 * load outcome passes through setState, which updates the refresh indicator and pull mode and
 * shows the empty or retry view.
 */
package com.mz.platform.widget.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.DownloadTask;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.stickylistheaders.StickyHeaderAdapter;
import com.mz.platform.widget.stickylistheaders.StickyListHeadersListView;
import com.mz.platform.widget.swipelistview.SwipeItemClickListener;
import com.mz.platform.widget.swipelistview.SwipeListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BasePagingAdapter<B, H> extends BaseAdapter implements StickyHeaderAdapter {

    /**
     * Page size used when the supplied params carry no pageSize entry.
     */
    private final int defaultPageSize = 20;

    protected List<B> items = new ArrayList<B>();
    /**
     * Index of the next page to request; loadPage sends it and then increments it, and each path
     * where a page is not consumed steps it back by one.
     */
    protected int pageIndex = 0;
    /**
     * Set once a page comes back short or empty; while true, requestData and loadPage send nothing
     * until a pull-down, reload or clearItems resets it.
     */
    protected boolean reachedEnd = false;
    protected PullToRefreshSwipeListView listView;

    /**
     * Load states handled by setState; most return state to STATE_IDLE straight after their side
     * effects, while REFRESHING, LOADING_MORE, NO_MORE and REFRESH_EMPTY stay current until the
     * next transition.
     */
    private final int STATE_IDLE = 110;
    private final int STATE_REFRESHING = 100;
    private final int STATE_LOADING_MORE = 101;
    private final int STATE_REFRESH_FAILED = 102;
    private final int STATE_LOAD_MORE_FAILED = 103;
    private final int STATE_EMPTY = 104;
    private final int STATE_NO_MORE = 105;
    private final int STATE_NO_URL = 106;
    private final int STATE_REFRESH_EMPTY = 107;
    private final int STATE_ERROR = 108;
    private int state = STATE_IDLE;

    private boolean showActions = false;

    protected Context context;
    protected String url;
    protected RequestParams params;
    protected LayoutInflater inflater;
    /**
     * Key NetworkClient returned for the request in flight, used to find and cancel it in
     * NetworkClient.pendingRequests; cleared once a response or error arrives.
     */
    private String requestKey;
    /**
     * Page size read back from params; a returned page shorter than this marks the end of data.
     */
    private int pageSize = defaultPageSize;
    private boolean swipeMode = false;
    /**
     * Optional filter deciding which rows may be removed through their emptyAction button; with
     * none set, every row may be.
     */
    private ItemFilter itemFilter;

    /**
     * Resource ids for the built-in empty view's image, description and title: a positive id sets
     * that part, -1 hides it, 0 leaves the layout's default.
     */
    private int emptyImageResId;
    private int emptyTextResId;
    private int emptyTitleResId;
    private String emptyMessage;
    /**
     * Shown whenever the list has no rows; inflated on first use unless supplied through
     * setEmptyView, and never rebuilt, so empty-view settings made after it exists have no effect.
     */
    private View emptyView;
    private int emptyViewHeight;
    private int emptyBackgroundColor;

    private View retryView;

    /**
     * Runs on the looper of the thread that builds the adapter and receives each successful page's
     * Data value in msg.obj, or null when the page was empty or missing. During a pull-down
     * refresh the old rows are cleared only here, so they stay visible until the reply arrives; a
     * null payload goes to addPage(null), which records the end of data, and then to the
     * onLoadFailed hook.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (STATE_REFRESHING == state) {
                items.clear();
                notifyDataSetChanged();
            }
            if (msg.obj != null) {
                onDataParsed(msg.obj.toString());
            } else {
                addPage(null);
                onLoadFailed();
            }
        }
    };

    /**
     * Keeps the context and fetches its LayoutInflater, but binds no list view.
     */
    public BasePagingAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Starts from a copy of the given rows; with no url set, bindListView disables pulling and
     * sends no request.
     */
    public BasePagingAdapter(final Context context, PullToRefreshSwipeListView listView,
            List<B> list) {
        this(context);
        if (listView == null) {
            throw new NullPointerException("listview is null");
        }
        if (list == null) {
            throw new NullPointerException("list data is null");
        }
        this.items.addAll(list);
        bindListView(listView);
    }

    /**
     * Binds the list without a url, so bindListView disables pulling and sends no request.
     */
    public BasePagingAdapter(final Context context, PullToRefreshSwipeListView listView) {
        this(context);
        bindListView(listView);
    }

    /**
     * Fills in pageSize 20 when params lack it (or creates params when null), reads pageSize back
     * as an Integer, then binds the list; with a non-empty url that bind also enables both pull
     * directions and starts loading page zero.
     */
    public BasePagingAdapter(final Context context, PullToRefreshSwipeListView listView,
            String url, RequestParams params) {
        this(context);
        if (listView == null) {
            throw new NullPointerException("listview is null");
        }
        this.url = url;
        if (params != null) {
            this.params = params;
            if (this.params.get("pageSize") == null) {
                this.params.put("pageSize", defaultPageSize);
            }
        } else {
            this.params = new RequestParams();
            this.params.put("pageSize", defaultPageSize);
        }
        this.pageSize = (Integer) this.params.get("pageSize");
        bindListView(listView);
    }

    public final void setItemFilter(ItemFilter filter) {
        this.itemFilter = filter;
    }

    /**
     * Replaces the built-in empty view; it must be set before showEmpty first runs, since that
     * inflates the default only when none is set.
     */
    public final void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public final void setEmptyImageResId(int emptyImageResId) {
        this.emptyImageResId = emptyImageResId;
    }

    public final void setEmptyTextResId(int emptyTextResId) {
        this.emptyTextResId = emptyTextResId;
    }

    public final void setEmptyTitleResId(int emptyTitleResId) {
        this.emptyTitleResId = emptyTitleResId;
    }

    /**
     * A layout height for the empty view, e.g. -1 (match parent); 0 keeps the layout's own.
     */
    public final void setEmptyViewHeight(int emptyViewHeight) {
        this.emptyViewHeight = emptyViewHeight;
    }

    /**
     * Background colour of the empty view; 0 keeps the layout's own.
     */
    public final void setEmptyBackgroundColor(int emptyBackgroundColor) {
        this.emptyBackgroundColor = emptyBackgroundColor;
    }

    public final View getEmptyView() {
        return emptyView;
    }

    public final View getRetryView() {
        return retryView;
    }

    public final boolean isSwipeMode() {
        return swipeMode;
    }

    /**
     * Wraps the subclass's row in layout R.layout.ff when swipeMode is set or the list has swiping
     * enabled, otherwise returns the bare row. In the wrapper the row goes into frame R.id.a30
     * inside panel R.id.b2, panel R.id.b1 is hidden in swipe mode, and the check and remove
     * buttons are bound to this position.
     */
    protected View createItemLayout(int position) {
        if (this.swipeMode || (this.listView != null && this.listView.getRefreshableView().isSwipeEnabled())) {
            View item = LayoutInflater.from(this.context).inflate(R.layout.ff, null);

            final LinearLayout leftPanel = (LinearLayout) item.findViewById(R.id.b1);
            LinearLayout rightPanel = (LinearLayout) item.findViewById(R.id.b2);

            if (this.swipeMode) {
                leftPanel.setVisibility(View.GONE);
            }
            FrameLayout coreItem = (FrameLayout) rightPanel.findViewById(R.id.a30);
            coreItem.addView(createItemView(position));

            // Action绑定信息
            final TextView emptyAction = (TextView) item.findViewById(R.id.a8p);
            final ImageView action = (ImageView) item.findViewById(R.id.a8s);
            View divider = item.findViewById(R.id.a8q);
            divider.setVisibility(swipeMode ? View.VISIBLE : View.GONE);
            if (showActions) {
                divider = item.findViewById(R.id.a8r);
                divider.setVisibility(View.VISIBLE);
                divider = item.findViewById(R.id.a8t);
                divider.setVisibility(View.VISIBLE);
            }

            bindActionButton(action, position);
            bindEmptyAction(emptyAction, position);

            // A non-zero getLayoutHeight overrides the row panel's height; 0 keeps the inflated
            // height.
            int height = getLayoutHeight();
            FrameLayout.LayoutParams rightLP = (FrameLayout.LayoutParams) rightPanel.getLayoutParams();
            if (height != 0) {
                rightLP.height = height;
                rightPanel.setLayoutParams(rightLP);
            }
            return item;
        } else {
            return createItemView(position);
        }
    }

    /**
     * Hook for subclasses to fix the swipe-wrapped row height; 0 means no override.
     */
    protected int getLayoutHeight(){
        return 0;
    }

    /**
     * In swipe mode shows the check icon, mirroring and toggling the wrapped list's checked state
     * for this position; otherwise hides the button. A null button or negative position is
     * ignored.
     */
    private void bindActionButton(ImageView action, final int position) {
        if (action != null && position >= 0) {
            if (this.swipeMode) {
                final SwipeListView wrappedList = this.listView.getRefreshableView().getWrappedList();
                action.setVisibility(View.VISIBLE);
                boolean checked = wrappedList.isChecked(position);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wrappedList.toggleChecked(position);
                        setCheckIcon((ImageView) v, wrappedList.isChecked(position));
                    }
                });
                setCheckIcon(action, checked);
            } else {
                action.setVisibility(View.GONE);
            }
        }
    }

    private void setCheckIcon(ImageView imgView, boolean checked) {
        if (checked) {
            imgView.setImageResource(R.drawable.e6);
        } else {
            imgView.setImageResource(R.drawable.e7);
        }
    }

    /**
     * Makes the button remove this row with the dismiss animation, but only when isItemClickable
     * allows it; the listener captures position, which is why getView re-binds it on recycled
     * views.
     */
    private void bindEmptyAction(final TextView action, final int position) {

        if (action != null && position >= 0) {
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isItemClickable(position)) {
                        removeItemAnimated(position);
                    }
                }
            });
            if (!TextUtils.isEmpty(emptyMessage)) {
                action.setText(this.emptyMessage);
            }
        }
    }
    
    /**
     * Defers to itemFilter when one is set; otherwise every row counts as clickable.
     */
    protected boolean isItemClickable(int position){
        if (this.itemFilter != null) {
            return this.itemFilter.accept(position);
        }
        return true;
    }

    /**
     * Builds a fresh row view; getView calls this path only when it has no view to recycle.
     */
    protected abstract View createItemView(int position);

    /**
     * Fills a row from its holder, item and position; called on every getView, for new and
     * recycled views alike.
     */
    protected abstract void bindItemView(H holder, B item, int position);

    /**
     * Receives the JSON text of a page's Data value; implementations parse it and pass the rows to
     * addPage so paging state advances.
     */
    protected abstract void onDataParsed(String json);

    /**
     * 删除Item动画
     *
     * @param position
     */
    public final void removeItemAnimated(final int position) {
        SwipeListView wrappedList = this.listView.getRefreshableView().getWrappedList();
        wrappedList.closeOpenedItems();
        wrappedList.dismissAnimated(position, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeItem(position);
            }
        });
    }

    /**
     * Hook run after a response carried no usable Data and addPage(null) has recorded the end.
     */
    protected void onLoadFailed() {

    }

    /**
     * Hook for a row tap; receives the position as reported by the click and the item at the
     * header-adjusted index.
     */
    protected void onItemClick2(int positon, B item) {
    };

    /**
     * Hook run whenever the empty view is shown.
     */
    protected void onEmptyData() {
    };

    /**
     * Takes effect only for the first list bound. Installs the row click, pull-to-refresh and
     * pull-sound listeners, then enables both pull directions and starts loading when url and
     * params are already set, or disables pulling otherwise.
     */
    private void bindListView(PullToRefreshSwipeListView view) {
        if (listView == null) {
            listView = view;
            final SwipeListView wrappedList = listView.getRefreshableView().getWrappedList();
            if (wrappedList.isSwipeEnabled()) {
                wrappedList.setSwipeItemClickListener(new SwipeItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Header rows shift positions: with one header, a tap at position 3 maps
                        // to items index 2; taps that map outside 0..size-1, such as header or
                        // footer rows, are dropped.
                        int index = wrappedList.getHeaderViewsCount() > 0 || wrappedList.getFooterViewsCount() > 0 ? position
                                - wrappedList.getHeaderViewsCount()
                                : position;
                        if (index >= 0 && index < items.size()) {
                            onItemClick2(position, items.get(index));
                        }
                    }
                });
            } else {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int index = wrappedList.getHeaderViewsCount() > 0 || wrappedList.getFooterViewsCount() > 0 ? position
                                - wrappedList.getHeaderViewsCount()
                                : position;
                        if (index >= 0 && index < items.size()) {
                            onItemClick2(position, items.get(index));
                        }
                    }
                });
            }
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                    // Pull-down restarts at page zero and clears the end flag; old rows stay until
                    // the reply reaches handler.
                    pageIndex = 0;
                    reachedEnd = false;
                    state = STATE_REFRESHING;
                    requestData();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                    // A pull-up arriving while a load-more is already running starts no second
                    // request.
                    if (state != STATE_LOADING_MORE) {
                        state = STATE_LOADING_MORE;
                        requestData();
                    }
                }
            });

            // Plays the refresh sound when the list enters the REFRESHING pull state.
            DrawableLoadingLayout drawableLayout = new DrawableLoadingLayout<StickyListHeadersListView>(context);
            drawableLayout.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refresh);
            listView.setOnPullEventListener(drawableLayout);

            if (!TextUtils.isEmpty(url) && params != null
                    && listView instanceof PullToRefreshSwipeListView) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                requestData();
            } else {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    /**
     * Starts a load after a 500 ms delay posted on handler, or settles to idle at once when the
     * end is reached. With no url the delay ends in STATE_NO_URL; with no rows yet it enters
     * STATE_REFRESH_EMPTY, showing the refreshing indicator over the empty list, before loadPage
     * sends the request.
     */
    private void requestData() {
        if (reachedEnd) {
            setState(STATE_IDLE);
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    setState(STATE_NO_URL);
                } else {
                    if (items == null || items.size() == 0) {
                        setState(STATE_REFRESH_EMPTY);
                    }
                    loadPage();
                }
            }
        }, 500);
    }

    /**
     * Resets paging and moves to STATE_REFRESHING; it sends no request itself, only calling
     * listView.setRefreshing() through setState.
     */
    public void reload() {
        this.pageIndex = 0;
        this.reachedEnd = false;
        this.state = STATE_IDLE;
        setState(STATE_REFRESHING);
    }

    /**
     * Requests page pageIndex and advances pageIndex; does nothing when the end is reached or url
     * is empty.
     */
    protected void loadPage() {
        if (reachedEnd) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        } else {
            // 取消请求
            if (!TextUtils.isEmpty(requestKey)) {
                // A request still in flight is cancelled and dropped from the registry; its page
                // never arrived, so pageIndex steps back: with page 1 pending (pageIndex 2) the
                // new request asks for page 1 again.
                DownloadTask task = NetworkClient.pendingRequests.get(requestKey);
                if (task != null) {
                    task.cancel();
                    NetworkClient.pendingRequests.remove(requestKey);
                    // the cancelled page never arrives: ask for it again
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                }
            }
        }
        // Example: pageIndex 0 sends pageIndex=0 and leaves 1 for the next pull-up.
        params.put("pageIndex", pageIndex);
        pageIndex++;

        requestKey = NetworkClient.getInstance(context).get(url, params, new ApiHandler<JSONObject>(context) {
            @Override
            public void onLoginSuccess() {
                // After a login completes the load restarts through requestData, with its 500 ms
                // delay.
                requestData();
            }

            @Override
            public void onUnauthorized() {
                // An unauthorised reply during a load returns to idle and undoes the page advance
                // made by loadPage.
                if (state == STATE_LOADING_MORE || state == STATE_REFRESHING || state == STATE_REFRESH_EMPTY) {
                    setState(STATE_IDLE);
                    requestKey = null;
                    pageIndex--;
                }
            }

            @Override
            public void onSuccess(JSONObject o) {
                requestKey = null;
                // A non-empty JSONArray or JSONObject under Data is passed on; anything else,
                // including an empty array or object or a missing key, marks the end and sends a
                // message with null obj.
                Object dataObj = o.opt("Data");
                Message msg = Message.obtain();
                if (dataObj instanceof JSONArray) {
                    if (dataObj == null || ((JSONArray) dataObj).length() == 0) {
                        reachedEnd = true;
                    } else {
                        msg.obj = dataObj;
                    }
                } else if (dataObj instanceof JSONObject) {
                    if (dataObj == null || ((JSONObject) dataObj).length() == 0) {
                        reachedEnd = true;
                    } else {
                        msg.obj = dataObj;
                    }
                } else {
                    reachedEnd = true;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
                requestKey = null;
                // Undoes loadPage's advance so the same page is asked for next time; the failure
                // kind follows the current state, and anything other than load-more or refresh
                // becomes a general error that shows the retry view.
                pageIndex--;
                if (state == STATE_LOADING_MORE) {
                    setState(STATE_LOAD_MORE_FAILED);
                } else if (state == STATE_REFRESHING) {
                    setState(STATE_REFRESH_FAILED);
                } else {
                    setState(STATE_ERROR);
                }
                onRequestError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Appends a parsed page. A non-empty page adds its rows, settles to idle and then to
     * STATE_NO_MORE when reached is true; a null or empty page undoes loadPage's advance and ends
     * as the empty state when there are no rows at all, otherwise as STATE_NO_MORE.
     */
    private final void appendItems(List<B> list, boolean reached) {
        if (list != null && list.size() != 0) {
            this.reachedEnd = reached;
            if (!list.isEmpty()) {
                items.addAll(list);
                notifyDataSetChanged();
            }

            if (items.isEmpty()) {
                onEmptyData();
            }

            if (items == null || items.size() == 0) {
                setState(STATE_EMPTY);
            } else {
                setState(STATE_IDLE);
            }
            // A final page follows idle with STATE_NO_MORE, which limits the list to pull-down and
            // may show the end-of-list toast.
            if (reachedEnd && state != STATE_NO_MORE) {
                setState(STATE_NO_MORE);
            }
        } else {
            pageIndex--;
            if (items.isEmpty()) {
                setState(STATE_EMPTY);
            } else {
                setState(STATE_NO_MORE);
            }
        }
    }

    /**
     * Entry point for subclasses after parsing: a page shorter than pageSize marks the end, e.g.
     * 13 rows with pageSize 20 ends paging while 20 rows allows another pull-up; null counts as
     * the end.
     */
    public final void addPage(List<B> items) {
        if (items == null) {
            appendItems(items, true);
        } else {
            appendItems(items, items.size() < pageSize);
        }
    }

    /**
     * Replaces all rows and sets the end flag directly, bypassing setState and pageIndex; a null
     * list changes nothing.
     */
    public final void setItems(List<B> list, boolean reached) {
        if (list != null) {
            items.clear();
            this.reachedEnd = reached;
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Resets rows and paging without notifying the list or calling setState; callers notify on
     * their own.
     */
    public final void clearItems() {
        items.clear();
        pageIndex = 0;
        reachedEnd = false;
        state = STATE_IDLE;
    }

    /**
     * Records the new state and applies its side effects to listView, so a list view must already
     * be bound.
     */
    protected void setState(int state) {
        this.state = state;
        switch (this.state) {
        case STATE_REFRESHING:
            listView.setRefreshing();
            break;
        case STATE_LOADING_MORE:
            break;
        case STATE_REFRESH_FAILED:
            listView.onRefreshComplete();
            ToastUtil.show(context, R.string.a8);
            this.state = STATE_IDLE;
            break;
        case STATE_LOAD_MORE_FAILED:
            listView.onRefreshComplete();
            // Repeated step-backs can take pageIndex below zero; it is clamped here before the
            // next request.
            if (pageIndex < 0) {
                pageIndex = 0;
            }
            ToastUtil.show(context, R.string.a8);
            this.state = STATE_IDLE;
            break;
        case STATE_EMPTY:
            // Empty and no-more both set the end flag and allow only pull-down, so only a
            // pull-down refresh or reload loads again.
            reachedEnd = true;
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            showEmpty();
            this.state = STATE_IDLE;
            break;
        case STATE_NO_MORE:
            reachedEnd = true;
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (items == null || items.size() == 0) {
                showEmpty();
            } else {
                // The end-of-list toast appears only past the first page: with pageSize 20, 25
                // rows shows it and 15 rows does not.
                if (items.size() > pageSize) {
                    ToastUtil.show(context, R.string.o);
                }
            }
            break;
        case STATE_NO_URL:
            listView.onRefreshComplete();
            this.state = STATE_IDLE;
            break;
        case STATE_REFRESH_EMPTY:
            // STATE_REFRESH_EMPTY stays current, which onUnauthorized checks to know a load was
            // running.
            listView.setEmptyRefreshing(true);
            listView.setRefreshing();
            break;
        case STATE_ERROR:
            onRequestFailed();
            listView.onRefreshComplete();
            this.state = STATE_IDLE;
            showRetry();
            break;
        // Idle hides the empty view and gives pull-up back when more data may exist, undoing the
        // pull-down-only mode of the empty and no-more states; a DISABLED list stays disabled.
        case STATE_IDLE:
            listView.onRefreshComplete();
            listView.removeStateView(emptyView);// 刷新时移除
            if (!reachedEnd && listView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Hook run when a request fails outside a refresh or load-more, before the retry view is
     * shown.
     */
    public void onRequestFailed() {

    }
    
    /**
     * Hook run with the error code and message after each failed page request.
     */
    public void onRequestError(int errCode, String errMsg) {

    }

    public final List<B> getItems() {
        return items;
    }

    /**
     * Inflates the retry view once; tapping it calls reload.
     */
    protected void showRetry() {
        if (retryView == null) {
            retryView = this.inflater.inflate(R.layout.c5, null);
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
        }
        listView.showStateView(retryView);

    }

    /**
     * Builds the default empty view on first use from the empty settings, then shows it and runs
     * onEmptyData. With all three parts set to -1 the view is made invisible yet still added, so
     * it keeps its space.
     */
    protected void showEmpty() {
        if (emptyView == null) {
            emptyView = this.inflater.inflate(R.layout.fu, null);            
            ImageView imgView = (ImageView) emptyView.findViewById(R.id.ey);
            TextView descView = (TextView) emptyView.findViewById(R.id.ez);
            TextView titleView = (TextView) emptyView.findViewById(R.id.f0);           

            // 设置图片
            if (this.emptyImageResId > 0) {
                imgView.setImageResource(this.emptyImageResId);
            } else if (this.emptyImageResId == -1) {
                imgView.setVisibility(View.GONE);
            }
            // 设置描述文字
            if (this.emptyTextResId == -1) {
                descView.setVisibility(View.GONE);
            } else if (this.emptyTextResId > 0) {
                descView.setText(this.emptyTextResId);
            }
            // 设置标题
            if (this.emptyTitleResId > 0) {
                titleView.setText(this.emptyTitleResId);
            }else if (this.emptyTitleResId == -1) {
                titleView.setVisibility(View.GONE);
            }
            
            // The height is applied as new layout params with match-parent width, e.g. -1 fills
            // the parent.
            if (this.emptyViewHeight != 0) {
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.emptyViewHeight));
            }
            if (this.emptyBackgroundColor != 0) {
                emptyView.setBackgroundColor(this.emptyBackgroundColor);
            }

            //三项都隐藏时，整个空视图不可见
            if(this.emptyImageResId == -1 && this.emptyTextResId == -1 && this.emptyTitleResId == -1){
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
        listView.showStateView(emptyView);
        onEmptyData();
    }

    /**
     * Starts over with new params on the same url: clears rows, fills in a default pageSize and
     * enters STATE_REFRESHING; params must not be null.
     */
    public final void loadWithParams(RequestParams params) {
        clearItems();
        notifyDataSetChanged();
        state = STATE_IDLE;
        this.params = params;
        if (this.params.get("pageSize") == null) {
            this.params.put("pageSize", defaultPageSize);
        }
        this.pageSize = (Integer) this.params.get("pageSize");
        setState(STATE_REFRESHING);
    }

    /**
     * Like loadWithParams but also switches url; the pull mode chosen at binding is left as it
     * was.
     */
    public void loadUrl(String url, RequestParams params) {
        clearItems();
        notifyDataSetChanged();
        state = STATE_IDLE;
        this.url = url;
        this.params = params;
        if (this.params.get("pageSize") == null) {
            this.params.put("pageSize", defaultPageSize);
        }
        this.pageSize = (Integer) this.params.get("pageSize");
        setState(STATE_REFRESHING);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public B getItem(int position) {
        return items.get(position);
    }

    /**
     * Positions at or past the end are ignored; removing the last row shows the empty view.
     */
    public void removeItem(int position) {
        if (position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
            if (items == null || items.size() == 0) {
                showEmpty();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Creates the row and its holder on first use and keeps the holder in the view's tag; a
     * recycled view reuses its holder but re-binds the action buttons, whose listeners captured
     * the old position, and absent buttons come back null and are skipped.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        H holder = null;
        if (convertView == null) {
            convertView = createItemLayout(position);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();

            // 重新绑定ActionButton数据
            final TextView emptyAction = (TextView) convertView.findViewById(R.id.a8p);
            final ImageView action = (ImageView) convertView.findViewById(R.id.a8s);
            bindEmptyAction(emptyAction, position);
            bindActionButton(action, position);
        }

        bindItemView(holder, getItem(position), position);
        return convertView;
    }

    /**
     * Each row gets a blank header view and header id 0, so the sticky list shows one empty
     * header.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new View(context);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    /**
     * Builds the holder for a newly created row view; getView stores it in the view's tag for
     * reuse.
     */
    protected abstract H createHolder(View view);

    /**
     * Decides per position whether a row's remove action is allowed.
     */
    public interface ItemFilter {
        boolean accept(int position);
    }
}
