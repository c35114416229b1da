/*
 * Abstract base for the app's screens. onCreate inflates a shared frame holding a header bar, a
 * content area, a progress overlay and a failure overlay, then calls the subclass's
 * addViewIntoContent, which fills the content area, normally through addView. Each instance is
 * added to a static activity list, which closeActivity, getActivity, finishExceptActivity and
 * clearExit operate on, and onDestroy removes it again. Request keys recorded by showProgress,
 * showProgressDialog and addRequestKey are cancelled in NetworkClient.pendingRequests on destroy.
 * A connectivity receiver lives between onResume and onPause and shows a toast or an inline banner
 * as the network drops and returns.
 */
package com.mz.platform.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.mall.R;
import com.mz.mall.account.LoginService;
import com.mz.mall.config.AppState;
import com.mz.mall.main.GuidActivity;
import com.mz.mall.main.MainActivity;
import com.mz.platform.common.activity.NoNetworkGuideActivity;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.dialog.MessageDialog;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.StatusBarHelper;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.database.AppDatabaseHelper;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.view.ViewUtils;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来封装基本的操作,如title的处理
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Child index 1 of this layout is where notifyNetworkInfo inserts the no-network banner.
     */
    protected LinearLayout rootLayout;
    private LinearLayout progressLayout;
    private LinearLayout failedLayout;
    protected FrameLayout rightContainer;
    private FrameLayout contentLayout;
    protected FrameLayout middleLayout;

    private TextView titleText;
    private ImageView leftImage;
    private ImageView titleImage;
    protected TextView rightText;
    protected ImageView rightImage;
    private TextView msgBadge;

    private TextView leftText;
    private TextView middleEditText;
    private TextView retryButton;
    private View headView;
    /**
     * True while the progress overlay or dialog may be closed by the user. onKeyDown reads it for
     * the back key, and the dialog uses it as its cancelable flag.
     */
    private boolean progressShowing = false;
    private MessageDialog progressDialog;
    /**
     * Created in onCreate, so every key method needs onCreate to have run. Adds are unconditional,
     * so the same key can appear more than once.
     */
    private List<String> requestKeys;

    //活动栈,需谨慎使用
    private static List<Activity> activityStack;
    /**
     * True shows a short toast on network loss; false shows the persistent banner through
     * notifyNetworkInfo.
     */
    private boolean showNetDefault = true;
    /**
     * Remembers a loss so that only the first connected broadcast after it shows a reconnect
     * toast.
     */
    private boolean networkLost = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 基类继承固定布局
        setContentView(R.layout.g);
        initStatusBar();
        // 如果不是引导页且用户会话为空，则重新加载登录
        if (!(this instanceof GuidActivity)) {
            if (AppState.UserSession == null) {
                LoginService.loadSavedLogin(this);
            }
        }

        // Created before addViewIntoContent runs, so subclasses may record request keys while
        // building their content.
        requestKeys = new ArrayList<String>();
        rootLayout = (LinearLayout) findViewById(R.id.bp);
        contentLayout = (FrameLayout) findViewById(R.id.bs);
        rightContainer = (FrameLayout) findViewById(R.id.w3);
        middleLayout = (FrameLayout) findViewById(R.id.br);
        progressLayout = (LinearLayout) findViewById(R.id.bt);
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 拦截progress的事件，以免响应其他view的事件
                return true;
            }
        });
        failedLayout = (LinearLayout) findViewById(R.id.bu);
        failedLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 拦截失败视图的事件，以免响应其他view的事件
                return true;
            }
        });
        headView = findViewById(R.id.bq);
        titleText = (TextView) findViewById(R.id.w7);
        leftImage = (ImageView) findViewById(R.id.w1);
        middleEditText = (TextView) findViewById(R.id.w9);
        leftText = (TextView) findViewById(R.id.w2);
        rightImage = (ImageView) findViewById(R.id.w4);
        rightText = (TextView) findViewById(R.id.w5);
        titleImage = (ImageView) findViewById(R.id.w8);
        msgBadge = (TextView) findViewById(R.id.w6);
        retryButton = (TextView) findViewById(R.id.xp);
        // 添加界面
        addViewIntoContent();
        // The list is static and created on the first activity, so it is shared by all screens for
        // the life of the process.
        if (activityStack == null) {
            activityStack = new ArrayList<Activity>();
        }
        // Added after the content is built; onDestroy removes the entry again.
        activityStack.add(this);
        // 统计使用
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }


    /**
     * 子类实现该方法来填入具体布局
     */
    public abstract void addViewIntoContent();

    /**
     * 基类添加布局
     */
    public View addView(int layoutId) {
        // Returns contentLayout rather than the inflated child, because inflate with a root
        // attaches to it and returns the root. An id of 0 or below only prints a stack trace and
        // returns null, leaving the current content in place.
        View layout = null;
        if (layoutId > 0) {
            // Clears the previous content first, so only the most recent layout stays in the
            // content area.
            contentLayout.removeAllViews();
            layout = getLayoutInflater().inflate(layoutId, contentLayout);
            // Runs after inflation, so the views it works on already exist.
            ViewUtils.injectChildAndSelf(this);
        } else {
            try {
                throw new Exception("layout ID can not be 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return layout;
    }

    /**
     * 基类设置内容区背景
     */
    protected void setContentBackground(int bgcolor) {
        // Zero is skipped. Any other int is applied, including colors with the top alpha bit
        // set, such as 0xFF000000, which are negative ints.
        if (bgcolor != 0) {
            contentLayout.setBackgroundColor(bgcolor);
        }
    }

    /**
     * 是否显示头部
     */
    protected final void setHeadVisible(boolean isShown) {
        if (isShown) {
            headView.setVisibility(View.VISIBLE);
        } else {
            headView.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭某个界面
     *
     * @param activityClass Activity class
     */
    public void closeActivity(Class<?> activityClass) {
        // Matching uses exact class equality, so subclasses of activityClass are not closed.
        // Survivors are copied into a new list that replaces the static one, which avoids removing
        // from the list while iterating it.
        if (activityStack != null) {
            List<Activity> stack = new ArrayList<Activity>();
            for (Activity activity : activityStack) {
                if (activity.getClass() == activityClass) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                } else {
                    stack.add(activity);
                }
            }
            activityStack = stack;
        }
    }

    /**
     * 从活动栈中获取某个activity实例
     *
     * @param activityClass Activity class
     * @return 未结束的 Activity 实例，没有则返回 null
     */
    public static Activity getActivity(Class<?> activityClass) {
        // Returns the first instance of exactly that class that is not finishing. Instances that
        // are already finishing are skipped, so the result can be null even while such an instance
        // is still listed.
        Activity act;
        if (activityStack != null) {
            for (Activity activity : activityStack) {
                if (activity.getClass() == activityClass) {
                    if (!activity.isFinishing()) {
                        act = activity;
                        return act;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 关闭除指定类之外的其它 activity
     *
     * @param activityClass Activity class
     */
    public static void finishExceptActivity(Class<?> activityClass) {
        // The inverse of closeActivity: instances of exactly activityClass are kept, even if
        // finishing, and every other activity is finished and dropped from the list.
        if (activityStack != null) {
            List<Activity> stack = new ArrayList<Activity>();
            for (Activity activity : activityStack) {
                if (activity.getClass() != activityClass) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                } else {
                    stack.add(activity);
                }
            }
            activityStack = stack;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // activity结束时要重置这个activity所添加的Request
        clearRequests();
        requestKeys.clear();
        // 统计使用
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        if (activityStack != null) {
            // Does nothing if closeActivity or finishExceptActivity already dropped this entry.
            activityStack.remove(this);
        }
    }

    /**
     * 添加请求key，用于在activity销毁时重置Request状态
     */
    public final void addRequestKey(String key) {
        // Keys are not checked here; null or empty keys are skipped later by clearRequests.
        requestKeys.add(key);
    }

    /**
     * activity 销毁前重置这个activity所添加的Request
     */
    protected void clearRequests() {
        if (requestKeys != null) {
            for (int i = 0; i < requestKeys.size(); i++) {
                String key = requestKeys.get(i);
                if (!TextUtils.isEmpty(key)) {
                    // Keys whose request is no longer in pendingRequests are skipped. Pending ones
                    // are cancelled and removed from the shared map.
                    if (NetworkClient.pendingRequests.get(key) != null) {
                        NetworkClient.pendingRequests.get(key).cancel();
                        NetworkClient.pendingRequests.remove(key);
                    }
                }
            }
        }
    }

    /**
     * 重置并删除指定的请求key
     */
    protected void removeRequestKey(String key) {
        // Acts only when the key belongs to this screen and its request is still pending. It then
        // cancels the request and removes one occurrence of the key from requestKeys; the map
        // entry stays. For example, with key "a" recorded twice, one "a" remains listed
        // afterwards.
        if (!TextUtils.isEmpty(key) && requestKeys.contains(key)) {
            if (NetworkClient.pendingRequests.get(key) != null) {
                NetworkClient.pendingRequests.get(key).cancel();
                requestKeys.remove(key);
            }
        }
    }

    /***
     * 关闭所有 activity
     */
    public static void clearExit() {
        // Finishes every listed activity that is not already finishing, but leaves the list itself
        // unchanged; each entry leaves the list when that activity's onDestroy runs.
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 判断activity是否存在
     *
     * @return false为不存在，true为存在
     */
    public static boolean hasActivityExist() {
        // Counts activities that are finishing but not yet destroyed, so this can be true while
        // the app is shutting down.
        return (activityStack != null && activityStack.size() > 0);
    }

    public final void showProgress(boolean enableCancel) {
        // Records whether the back key may close the overlay, hides the failure view, and makes
        // the overlay's background 100 of 255 opaque.
        progressShowing = enableCancel;
        failedLayout.setVisibility(View.GONE);
        progressLayout.getBackground().setAlpha(100);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 以网络请求标志作为参数的showProgress
     *
     * @param key          请求标志
     * @param enableCancel 是否响应返回键
     */
    public final void showProgress(String key, boolean enableCancel) {
        // Same as the other overload, but also records key so the request is cancelled when this
        // screen is destroyed.
        requestKeys.add(key);
        progressShowing = enableCancel;
        failedLayout.setVisibility(View.GONE);
        progressLayout.getBackground().setAlpha(100);
        progressLayout.setVisibility(View.VISIBLE);
    }

    public final void closeProgress() {
        progressShowing = false;
        progressLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
    }

    public final void showFailedView(View.OnClickListener listener) {
        // Hides the progress overlay and resets progressShowing so back is not swallowed. Each
        // call replaces the retry listener.
        progressShowing = false;
        progressLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(listener);
    }

    @Override
    public final void setTitle(int resId) {
        // An id of 0 or below, or a resource that yields null text, hides the title with
        // INVISIBLE, which keeps its space in the header.
        if (resId > 0 && getResources().getText(resId) != null) {
            titleText.setText(resId);
            // Text title and image title are shown one at a time; showing one hides the other.
            titleText.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.INVISIBLE);
        } else {
            titleText.setVisibility(View.INVISIBLE);
        }
    }

    public void enableMiddleEdit(boolean enable) {
        // Whatever the flag, the text title is hidden and the image title is shown.
        middleEditText.setVisibility(enable ? View.VISIBLE : View.GONE);
        titleText.setVisibility(View.INVISIBLE);
        titleImage.setVisibility(View.VISIBLE);
    }

    public final void setTitle(String titleString) {
        // Null or "" hides the title text instead of setting empty text.
        if (!TextUtils.isEmpty(titleString)) {
            titleText.setText(titleString);
            titleText.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.INVISIBLE);
        } else {
            titleText.setVisibility(View.INVISIBLE);
        }
    }

    public final void setImageTitle(int drawableId) {
        // Mirrors setTitle(int) for the image title: a valid drawable shows it and hides the text,
        // anything else hides it.
        if (drawableId > 0 && getResources().getDrawable(drawableId) != null) {
            titleImage.setImageResource(drawableId);
            titleImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.INVISIBLE);
        } else {
            titleImage.setVisibility(View.INVISIBLE);
        }
    }

    public final void setLeftVisibility(int flag) {
        // flag is one of View's visibility constants: VISIBLE, INVISIBLE or GONE.
        leftImage.setVisibility(flag);
    }

    public final void setRightVisibility(int flag) {
        rightContainer.setVisibility(flag);
    }

    /**
     * 设置右边的文字（R.String）
     */
    public final void setRightTxt(int resId) {
        // Invalid ids hide the right text with INVISIBLE instead of clearing it.
        if (resId > 0 && getResources().getText(resId) != null) {
            rightText.setText(resId);
            rightText.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置右边文字是否可用
     */
    public final void setRightTxtEnable(boolean enable) {
        if (rightText != null) {
            rightText.setEnabled(enable);
        }
    }

    /**
     * 设置左边的drawable
     */
    public final void setLeftDrawable(int resId) {
        // Only MainActivity gets extra left padding from a dimension resource; other screens keep
        // the layout's padding.
        if (this instanceof MainActivity) {
            leftImage.setPadding(ResUtil.getDimen(R.dimen.p), 0, 0, 0);
        }
        leftText.setVisibility(View.GONE);
        leftImage.setImageResource(resId);
        leftImage.setVisibility(View.VISIBLE);
    }

    /**
     * 设置左边的文字（R.String）
     */
    public final void setLeftText(int resId) {
        // An id of 0 changes nothing, so the left image stays as it is.
        if (resId != 0) {
            leftImage.setVisibility(View.GONE);
            leftText.setText(resId);
            leftText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置右边的drawable
     */
    public final void setRightDrawable(int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);
    }

    /**
     * 设置消息红点数字
     *
     * @param msgNum 消息数量
     */
    public final void setMsgText(int msgNum) {
        // For example, 5 shows "5", 99 shows "99", 100 or more shows "···", and 0 or a negative
        // count hides the badge.
        if (msgNum > 0 && msgNum < 100) {
            msgBadge.setText(msgNum + "");
            msgBadge.setVisibility(View.VISIBLE);
        } else if (msgNum > 99) {
            msgBadge.setText("···");
            msgBadge.setVisibility(View.VISIBLE);
        } else {
            msgBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while a cancelable progress overlay is up closes only the overlay and consumes the
        // key; the request itself is not cancelled here. In every other case the normal key
        // handling runs.
        if (progressShowing && keyCode == KeyEvent.KEYCODE_BACK) {
            progressShowing = false;
            closeProgress();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 显示加载对话框
     */
    public final void showProgressDialog(final String key, boolean enableCancel) {
        // The key is recorded for onDestroy; the dialog listeners below may also cancel it early.
        requestKeys.add(key);
        progressShowing = enableCancel;
        // One dialog is reused across calls, and each call replaces its listeners, so a dismiss
        // only handles the key from the latest call.
        if (progressDialog == null) {
            progressDialog = new MessageDialog(this);
        }
        // enableCancel decides whether back or an outside tap may cancel the dialog.
        progressDialog.setCancelable(progressShowing);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // Runs for every dismiss, including the one from closeProgressDialog, so a request
                // still pending at that point is cancelled.
                removeRequestKey(key);
                progressShowing = false;
            }
        });
        // A cancel is followed by a dismiss, so both listeners can run. If the first one cancelled
        // the request and removed the key, the second finds it gone and does nothing.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                removeRequestKey(key);
                progressShowing = false;
            }
        });
        progressDialog.show();
    }

    /**
     * 关闭加载对话框
     */
    public final void closeProgressDialog() {
        progressShowing = false;
        // Does nothing before the first showProgressDialog, or when the dialog is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示一个带提示文字的图片+文字消息对话框
     *
     * @param msg   消息文字字符串
     * @param image 消息展示图标
     */
    public final void showMsg(String msg, int image) {
        // A dialog is not shown once the activity is finishing, because showing one on a closing
        // window fails.
        if (!isFinishing()) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(this, msg, image);
            dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {
                @Override
                public void onClick() {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    /**
     * 显示一个带提示文字的图片+文字消息对话框
     *
     * @param msgId 消息文字资源id
     * @param image 消息展示图标
     */
    public final void showMsg(int msgId, int image) {
        if (!isFinishing()) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(this, msgId, image);
            dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {
                @Override
                public void onClick() {
                    dialog.cancel();

                }
            });
            dialog.show();
        }
    }

    public final void showCancelableMsg(String msg, int image) {
        if (!isFinishing()) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(this, msg, image);
            dialog.setDismissible(false);
            // The button both closes the dialog and finishes this activity.
            dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {
                @Override
                public void onClick() {
                    dialog.cancel();
                    BaseActivity.this.finish();
                }
            });
            dialog.show();
        }
    }

    public final void showCancelableMsg(String msg, int image, int btnResId) {
        if (!isFinishing()) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(this, msg, image);
            dialog.setDismissible(false);
            // Same as the overload above, except the button text comes from btnResId.
            dialog.setPositiveButton(btnResId, new ConfirmDialog2.ButtonListener() {
                @Override
                public void onClick() {
                    dialog.cancel();
                    BaseActivity.this.finish();
                }
            });
            dialog.show();
        }
    }

    public final void setBaseBg(int bgColorId) {
        if (rootLayout != null) {
            // The argument is used directly as an ARGB color value.
            rootLayout.setBackgroundColor(bgColorId);
        }
    }

    // 无网络提示view
    private View networkInfoView;

    public final void notifyNetworkInfo() {
        // The banner is kept at child index 1 of rootLayout. It is added only when that slot does
        // not already hold the current banner, so repeated loss broadcasts do not stack copies.
        View vv = rootLayout.getChildAt(1);
        // 避免重复添加
        if (rootLayout != null && (vv == null || vv != networkInfoView)) {
            // Each add builds a new banner and replaces the field, so removeNetworkInfo only
            // recognises the latest one.
            networkInfoView = new ToastView(this).getView();
            rootLayout.addView(networkInfoView, 1);
            networkInfoView.setClickable(true);
            networkInfoView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(BaseActivity.this,
                            NoNetworkGuideActivity.class);
                    // Tapping the banner opens the no-network guide screen.
                    startActivity(intent);
                }
            });
        }

    }

    public final void removeNetworkInfo() {
        View vv = rootLayout.getChildAt(1);
        // 避免view不存在的时候异常
        if (rootLayout != null && vv != null && vv == networkInfoView) {
            rootLayout.removeView(networkInfoView);
        }
    }

    /**
     * 获取头高度
     */
    public final int getHeadHeight() {
        // Returns 0 until the header has been laid out, for example when called from onCreate.
        return this.headView.getHeight();
    }

    /**
     * 设置无网络时是否只显示默认提示
     */
    public void setShowNetDefault(boolean isNetDefault) {
        showNetDefault = isNetDefault;
    }

    /**
     * 注册网络状态处理Receiver
     */
    private void registerNetworkReceiver() {
        // CONNECTIVITY_ACTION is sticky, so registering delivers the current state at once; each
        // onResume therefore re-checks the network.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or one that is not available, counts as a loss.
            if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                networkLost = true;
                if (showNetDefault) {
                    ToastUtil.show(BaseActivity.this, R.drawable.mx, R.string.oa, Toast.LENGTH_SHORT);
                } else {
                    notifyNetworkInfo();
                }
            } else {
                // The reconnect toast appears only after a recorded loss. Wi-Fi and other network
                // types use different toasts.
                if (networkLost) {
                    networkLost = false;
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        ToastUtil.show(BaseActivity.this, R.drawable.my, R.string.ob, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.show(BaseActivity.this, R.drawable.mw, R.string.oc, Toast.LENGTH_SHORT);
                    }
                }
                // Runs on every connected broadcast, so a banner left from an earlier loss is
                // always cleared.
                removeNetworkInfo();
            }

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        //统计使用
        StatService.onPause(this);
        TCAgent.onPause(this);
        // Pairs with the registration in onResume, so the receiver is active only while this
        // screen is in the foreground.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计使用
        StatService.onResume(this);
        TCAgent.onResume(this);
        registerNetworkReceiver();
    }

    protected void clearCache() {
        // The deletes run on a background thread; the Boolean result is not used. params[0] is
        // this activity, passed to execute below.
        new AsyncTask<Context, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Context... params) {
                // Clears in order: database tables, the external cache directory, the app's
                // internal cache directory, then preferences.
                AppDatabaseHelper.clearAllTables(params[0]);

                StorageUtil.deleteDir(StorageUtil.getCachePath());
                StorageUtil.deleteDir(getCacheDir().getAbsolutePath());
                StorageUtil.clearPreferences(params[0]);

                return true;
            }
        }.execute(this);
    }

    private void initStatusBar() {
        // Applies from API 19 on, to every screen except exactly GuidActivity; a subclass of
        // GuidActivity still gets the tinted bar.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                && getClass() != GuidActivity.class) {
            setStatusBarTranslucent(true);
            StatusBarHelper helper = new StatusBarHelper(this);
            helper.setTranslucent(true);
            helper.setLightMode(true);
            helper.setTintColor(getResources().getColor(R.color.c));
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTranslucent(boolean makeTranslucent) {
        Window window = getWindow();
        android.view.WindowManager.LayoutParams winParams = window.getAttributes();

        // Only this bit is set or cleared; the window's other flag bits are kept.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        if (makeTranslucent) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed flags take effect only once the attributes are written back to the window.
        window.setAttributes(winParams);
    }
}
