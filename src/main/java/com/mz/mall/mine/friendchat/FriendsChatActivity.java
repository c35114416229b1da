/*
 * Runs a one-to-one chat screen with a single target user on top of the shared ChatApi messaging
 * layer. Startup resolves the target from the launch intent and opens a session whose history
 * pages arrive through historyListener into a FriendsChatAdapter. messageListener routes incoming
 * messages, send results and login-state changes into the list and the error banner. Text and
 * picture sends go out at once when AppState.loginCode counts as logged in; otherwise they are
 * parked, a relogin is requested from GotyeChatService, and onLoginSucceeded replays them. Resends
 * are tracked in sendingMessages so that a successful resend removes the failed original row.
 */
package com.mz.mall.mine.friendchat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.mall.main.mine.MineInfoBean;
import com.mz.mall.main.mine.MineInfoParser;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.crop.CropImageMainActivity;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.im.core.ChatListener;
import com.mz.platform.im.core.ChatListenerAdapter;
import com.mz.platform.im.core.ChatMedia;
import com.mz.platform.im.core.ChatMessage;
import com.mz.platform.im.core.ChatSession;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.core.ChatUserType;
import com.mz.platform.im.core.MessageLoadCallback;
import com.mz.platform.im.core.MessageStatus;
import com.mz.platform.im.core.MessageType;
import com.mz.platform.im.gotye.GotyeChatService;
import com.mz.platform.im.support.ImUtils;
import com.mz.platform.im.support.ImageSendTask;
import com.mz.platform.im.support.MessageCallback;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.Logger;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.RTPullListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * chatType is only ever assigned 0 in this class, so every switch on it takes its case 0 branch.
 */
public class FriendsChatActivity extends BaseActivity {

    /**
     * Log tag used by every Logger call in this class.
     */
    public static final String TAG = "FriendsChatActivity";

    /**
     * Replaced in onNewIntent so that initConversation reads its extras from the latest launch.
     */
    private Intent intent;

    /**
     * Shared ChatApi singleton; messageListener is added to it in addViewIntoContent and removed
     * in onDestroy.
     */
    private ChatApi chatManager;

    /**
     * Set in initConversation; used as the sender of outgoing messages and as the expected
     * receiver in isMessageSendToMe.
     */
    private ChatUser selfUser;

    /**
     * Fallback lookup key from the "target_user_name" extra, used only when no serialized target
     * user was passed.
     */
    private String targetUserName;

    // 目标对象
    private ChatUser targetUser;

    //对话列表
    private FriendsChatAdapter adapter;

    // 下拉加载更多，加载过往记录的头控件
    private TextView headerView;

    //Activity处于暂停可接收消息状态为false
    public static boolean mOnPause = true;

    // 解除好友关系的用户
    private ChatUser deleteTarget;

    /**
     * When true, onResume redoes the session setup. It is cleared before opening details or the
     * picture picker so that returning does not reload, and it is kept across instance state.
     */
    private boolean needResume = true;

    /**
     * Cleared by openCropImage and set again when request 101 returns; an onResume seen while it
     * is false turns needResume back on.
     */
    private boolean canResume = true;

    /**
     * Set by loadData so that the next history result scrolls the list to the bottom once.
     */
    private boolean needLoadHistory;

    /**
     * Read from the "app_start_from_service" extra; makes back navigation open FriendsMainActivity
     * instead of finishing.
     */
    private boolean startFromService;

    /**
     * Ensures the removal notice built by createWelcomeMessage is appended to history at most once
     * per activity.
     */
    private boolean welcomeSent;

    /**
     * Pull-down list; pulling requests an older page of history through refreshHistory.
     */
    @ViewInject(R.id.ia)
    private RTPullListView mPullListView;

    /**
     * Pressing the keyboard action button sends this field's text (see initTitleAndInput).
     */
    @ViewInject(R.id.i5)
    private EditText mEtMessage;

    // 选择图片按钮
    @ViewInject(R.id.i2)
    private ImageView mTvVoice;

    @ViewInject(R.id.i4)
    private Button mBtnPressToVoice;

    // 聊天类型
    private int chatType;

    // 显示更多类型按钮
    @ViewInject(R.id.i3)
    private ImageView mIvShowMoreType;

    @ViewInject(R.id.i0)
    private TextView mTvStopRealTalk;

    // 更多类型布局
    @ViewInject(R.id.i6)
    private LinearLayout mLlMoreTypeLayout;

    /**
     * Session returned by openSession; setSessionPinned on it is how history is requested, with
     * true from refreshHistory and false from loadData.
     */
    private ChatSession chatSession;

    @ViewInject(R.id.hy)
    private View mViewRealTalk;

    // 错误和状态视图
    @ViewInject(R.id.hx)
    private View mViewError;

    // 错误和状态的loading
    @ViewInject(R.id.a52)
    private ProgressBar mPbErrorLoading;

    // 错误和状态的错误图标
    @ViewInject(R.id.a53)
    private ImageView mIvErrorIcon;

    // 错误和状态的tv文字
    @ViewInject(R.id.a54)
    private TextView mTvErrorText;

    @ViewInject(R.id.hz)
    private TextView mTvRealTalkName;

    // 缓存重发消息
    private LongSparseArray<Long> sendingMessages = new LongSparseArray<Long>();

    /**
     * Database id of the message being resent, or -1 when no resend is in flight; only a positive
     * value triggers the id swap in sendTextNow and callBackSendImageMessage.
     */
    private long resendDbId = -1;

    // 等待重新登录后初始化会话
    private boolean waitingLogin;

    // 缓存重发文字
    private String pendingText;

    // 缓存重发图片
    private String pendingPicturePath;

    /**
     * Registers the listener before initStatusBar, so login callbacks produced by a relogin
     * started there reach this screen.
     */
    @Override
    public void addViewIntoContent() {
        Logger.d(TAG, "addViewIntoContent");
        addView(R.layout.a6);
        setRightDrawable(R.drawable.fr);

        intent = getIntent();
        chatManager = ChatApi.getInstance();
        chatManager.addListener(messageListener);
        initStatusBar();
    }

    /**
     * Swaps in the new intent before initStatusBar so the new target extras are used; while
     * waitingLogin is set, initStatusBar does nothing.
     */
    @Override
    protected void onNewIntent(Intent onNewIntent) {
        Logger.d(TAG, "onNewIntent");
        intent = onNewIntent;
        setIntent(onNewIntent);
        initStatusBar();
        super.onNewIntent(onNewIntent);
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "onResume");
        // Cleared first because onLoginSucceeded only replays pending work while this flag is
        // false.
        mOnPause = false;

        // When logged in, setStatusBarTranslucent(true) reloads history; otherwise initStatusBar
        // may start a relogin.
        if (needResume) {
            if (chatManager.isFeatureEnabled(AppState.loginCode) || chatManager.isTypeEnabled(AppState.loginCode)) {
                setStatusBarTranslucent(true);
            } else {
                initStatusBar();
            }
        } else if (!canResume) {
            needResume = true;
        }
        super.onResume();
    }

    /**
     * Marks the screen paused so that replays wait, and while logged in clears the target's
     * messages from the manager.
     */
    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause");
        mOnPause = true;
        if (chatManager.isFeatureEnabled(AppState.loginCode) || chatManager.isTypeEnabled(AppState.loginCode)) {
            setStatusBarTranslucent(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Messages for the target are cleared from the manager on exit only for the one-to-one
        // chat type.
        chatManager.removeListener(messageListener);
        if (chatType == 0 && targetUser != null) {
            chatManager.clearMessages(targetUser);
        }
        super.onDestroy();
    }

    /**
     * The keyboard is hidden first so it does not stay up over the next screen.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (startFromService) {
            startActivity(new Intent(FriendsChatActivity.this, FriendsMainActivity.class).putExtra("app_start_from_service", startFromService));
        } else {
            // Any exception from the default back handling falls back to finish().
            try {
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
        }
    }

    /**
     * Saves needResume and the row count so that a restored screen can tell whether it lost rows.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d(TAG, "onSaveInstanceState");
        if (outState != null) {
            outState.putBoolean("need_resume", needResume);
            if (adapter != null) {
                outState.putInt("data_count", adapter.getCount());
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.d(TAG, "onRestoreInstanceState");
        if (savedInstanceState != null) {
            needResume = savedInstanceState.getBoolean("need_resume");
            int count = savedInstanceState.getInt("data_count");
            // For example, if 40 rows were saved and the adapter now holds 10, history is
            // requested again.
            if ((adapter != null) && (adapter.getCount() < count)) {
                refreshHistory();
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    // 监听及处理SDK回调的多种下行消息
    private ChatListener messageListener = new ChatListenerAdapter() {

        /**
         * 解码消息回调
         */
        @Override
        public void onMessageUpdated(int conflict, ChatMessage updatedMessage) {
            // Only logs the conflict code and delegates to the adapter base class.
            Logger.d(TAG, "onDecodeMessage: code = " + conflict);
            super.onMessageUpdated(conflict, updatedMessage);
        }

        /**
         * 接收消息回调
         */
        @Override
        public void onMessageReceived(ChatMessage receivedMessage) {
            Logger.d(TAG, "onReceiveMessage: message = " + receivedMessage);
            boolean refreshUI = false;
            // Only messages from targetUser to selfUser are handled here. Text and image messages
            // are shown, user-data messages go to handleSystemMessage, and other types, as well as
            // messages for other chats, are handed back through onMessageArrived.
            switch (chatType) {
                case 0:
                    if (isMessageSendToMe(receivedMessage)) {
                        switch (receivedMessage.getType()) {
                            case MSG_TYPE_TXET:
                            case MSG_TYPE_IMAGE:
                                refreshUI = true;
                                break;
                            case MSG_TYPE_USERDATA:
                                handleSystemMessage(receivedMessage);
                                break;
                            default:
                                chatManager.onMessageArrived(receivedMessage);
                                break;
                        }
                    }
                    break;
                default:
                    chatManager.onMessageArrived(receivedMessage);
                    break;
            }

            // A shown message is appended, the list is scrolled to the end, and the message is
            // deleted from the manager so it is not delivered again.
            if (refreshUI) {
                adapter.addMessage(receivedMessage);
                mPullListView.setSelection(adapter.getCount());
                chatManager.deleteMessage(receivedMessage);
            }
        }

        /**
         * 发送消息回调
         */
        @Override
        public void onMessageAdded(int sent, ChatMessage sentMessage) {
            // Reports a send result; the list is then scrolled to the end.
            Logger.d(TAG,
                    "onSendMessage: code= " + sent + " date = " + sentMessage.getDate() + " messageId = "
                            + sentMessage.getId());
            List<ChatMessage> resendMessages = null;
            // While resends are pending, removeSentMessage may return the adapter list minus the
            // failed original, which is reloaded before the sent row is updated.
            if (sendingMessages.size() > 0) {
                resendMessages = removeSentMessage(sentMessage);
            }
            if (resendMessages != null && resendMessages.size() > 0) {
                adapter.setData(resendMessages);
            }
            adapter.updateMessage(sentMessage);

            mPullListView.setSelection(adapter.getCount());
        }

        /**
         * 获取用户详情回调
         */
        @Override
        public void onUserAdded(int conflict, ChatUser statusedUser) {
            Logger.d(TAG, "onGetUserDetail: code = " + conflict);
            // Keeps the newer user object whenever the updated user has the target's name.
            if (chatType == 0 && statusedUser.getName().equals(targetUser.getName())) {
                targetUser = statusedUser;
            }
        }

        /**
         * 登录回调
         */
        @Override
        public void onUserRemoved(int conflict, ChatUser removedUser) {
            // Login result. The code is stored unless it is 700 while ImUtils reports a network
            // type other than 0; a success hides the banner, and pending work is replayed if the
            // login was awaited.
            Logger.d(TAG, "onLogin: code = " + conflict);
            if (ImUtils.getNetworkType(FriendsChatActivity.this) == 0 || conflict != 700) {
                AppState.loginCode = conflict;
            }

            if (chatManager.isFeatureEnabled(AppState.loginCode)
                    || chatManager.isTypeEnabled(AppState.loginCode)) {
                updateErrorView(1);
            }

            if (AppState.pendingLoginSuccess) {
                onLoginSucceeded();
            }
        }

        /**
         * 登出回调
         */
        @Override
        public void onCountChanged(int code) {
            // Logout result. A code for which isStatusValid is true shows the kicked dialog. A
            // code for which isSoundEnabled is true either replays pending work or shows the
            // offline banner when the network type is 0.
            Logger.d(TAG, "onLogout: code = " + code);
            AppState.loginCode = code;
            if (chatManager.isStatusValid(AppState.loginCode)) {
                showKickedDialog();
            } else if (chatManager.isSoundEnabled(AppState.loginCode)) {
                if (AppState.pendingLoginSuccess) {
                    onLoginSucceeded();
                } else if (ImUtils.getNetworkType(FriendsChatActivity.this) == 0) {
                    updateErrorView(0);
                }
            }
        }

        /**
         * 重连回调
         */
        @Override
        public void onUserUpdated(int event, ChatUser event2) {
            // Shows the reconnecting banner with its spinner.
            Logger.d(TAG, "onReconnecting: code = " + event);
            updateErrorView(-1);
        }

        /**
         * 下载媒体回调
         */
        @Override
        public void onMediaChanged(int code, ChatMedia message) {
            // Redraws all rows so that newly downloaded media appears.
            Logger.d(TAG, "onDownloadMedia: code = " + code);
            adapter.notifyDataSetChanged();
        }

        /**
         * 下载消息内媒体回调
         */
        @Override
        public void onMessageRemoved(int code, ChatMessage arg1) {
            // Refreshes only the row of the message whose media finished downloading.
            Logger.d(TAG, "onDownloadMediaInMessage: code = " + code + " date = " + arg1.getDate());
            adapter.updateMessage(arg1);
        }

    };

    // 获取历史消息回调
    private MessageLoadCallback historyListener = new MessageLoadCallback() {
        @Override
        public void onResult(List<ChatMessage> result, int loaded, boolean refresh) {
            Logger.d(TAG, "OnGetHistoryListener getHistory");
            // User-data messages are stripped out before display, and each one is handed back
            // through onMessageArrived.
            result = removeUserDataMessages(result);
            if (result == null) {
                result = new ArrayList<ChatMessage>();
            }
            // Once a removal target is known, the notice is added to the first history result
            // only, and input is disabled.
            if (deleteTarget != null && !welcomeSent) {
                ChatMessage welcomeMsg = createWelcomeMessage();
                if (welcomeMsg != null) {
                    result.add(welcomeMsg);
                    welcomeSent = true;
                }
                setEnabled(false);
                hideKeyboard();
            }
            closeProgress();
            mPullListView.finishRefresh();
            updateHeaderState(loaded);
            if (result == null) {
                result = new ArrayList<ChatMessage>();
            }
            // A refresh result is the whole list loaded so far and replaces the rows; otherwise it
            // is a page of older history and goes above them.
            if (refresh) {
                adapter.setData(result);
            } else {
                adapter.appendData(result);
            }

            // The first result after loadData, and any empty result, scroll the list to the
            // bottom.
            if (needLoadHistory) {
                needLoadHistory = false;
                refreshToBottom();
            }
            if (result.size() == 0) {
                refreshToBottom();
            }
        }
    };

    /**
     * Forwards only image results from ImageSendTask; other message types are ignored.
     */
    private MessageCallback sendImageListener = new MessageCallback() {

        @Override
        public void onMessage(MessageType type, int retcode, ChatMessage message) {
            switch (type) {
                case MSG_TYPE_IMAGE:
                    callBackSendImageMessage(retcode, message);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Acts only with a target in the one-to-one chat. True removes the target from the manager and
     * reloads history through loadData; false clears the target's messages.
     */
    private void setStatusBarTranslucent(boolean translucent) {
        if (targetUser != null && chatType == 0) {
            if (translucent) {
                chatManager.deleteUser(targetUser);
                loadData();
            } else {
                chatManager.clearMessages(targetUser);
            }
        }
    }

    /**
     * Copies the logo and nickname from the cached friend list onto targetUser. The target's name
     * must parse as a long to be compared with UserCode.
     */
    private void registerNetworkReceiver() {
        if (targetUser != null) {
            ArrayList<FriendsBean> friends = FriendsBusiness.loadFriends();
            if (friends != null) {
                long name = Long.parseLong(targetUser.getName());
                for (int i = 0; i < friends.size(); i++) {
                    FriendsBean bean = friends.get(i);
                    // The first matching friend wins, and the loop stops there.
                    if (bean != null && bean.UserCode == name) {
                        ChatMedia icon = chatManager.getMedia();
                        icon.setName(bean.Logo);
                        targetUser.setIcon(icon);
                        targetUser.setNickname(bean.NickName);
                        break;
                    }
                }
            }
        }
    }

    public ChatUser getTargetUser() {
        return targetUser;
    }

    /**
     * Opens the conversation when logged in. Otherwise it sets waitingLogin, shows progress and
     * requests a relogin, and repeated calls do nothing until onLoginSucceeded clears the flag.
     */
    private void initStatusBar() {
        if (!waitingLogin) {
            if (chatManager.isFeatureEnabled(AppState.loginCode) || chatManager.isTypeEnabled(AppState.loginCode)) {
                initConversation();
            } else {
                waitingLogin = true;
                showProgress(false);
                startRelogin();
            }
        }
    }

    /**
     * The target comes from the serialized "target_user" extra, or from findUser with
     * "target_user_name" if that extra is absent. Without a target the screen backs out.
     */
    private void initConversation() {
        selfUser = chatManager.getCurrentUser();
        targetUser = (ChatUser) intent.getSerializableExtra("target_user");

        if (targetUser == null) {
            targetUserName = intent.getStringExtra("target_user_name");
            targetUser = chatManager.findUser(targetUserName);
        }

        if (targetUser != null) {
            // The resolved target is registered or fetched in the manager and muted before the
            // session opens with historyListener as its result sink.
            targetUser = chatManager.getUserOrCreate(targetUser, false);
            chatManager.setUserMuted(targetUser, true);
            chatSession = chatManager.openSession(this, targetUser, 30, historyListener);

            registerNetworkReceiver();

            startFromService = intent.getBooleanExtra("app_start_from_service", false);

            deleteTarget = FriendsBusiness.findNeedDelete(targetUser);

            // A user count of exactly 1 hides the banner; any other count, including 0, shows the
            // offline state.
            if (chatManager.getUserCount() != 1) {
                updateErrorView(0);
            } else {
                updateErrorView(1);
            }

            initTitleAndInput();
            requestMineInfo();
        } else {
            onBackPressed();
        }
    }

    /**
     * Besides the title and the send action, this builds the list adapter, so it must run before
     * any history result or send reaches the adapter.
     */
    private void initTitleAndInput() {
        if (targetUser != null) {
            chatType = 0;
            setTitle(targetUser.getNickname());
        }

        // With chatType 0 this takes the first ChatUserType constant.
        chatManager.setTypeVisible(ChatUserType.values()[chatType], true);

        mEtMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int event, KeyEvent paramKeyEvent) {
                String chatcontent = v.getText().toString();
                sendTextMessage(chatcontent);
                mEtMessage.setText("");
                return true;
            }
        });
        initListView();
    }

    /**
     * Registers the original message's database id with a value of 0; the send path then replaces
     * the 0 with the new message's id.
     */
    public void resendTextMessage(ChatMessage message) {
        if (canResend(message)) {
            resendDbId = message.getDbId();
            sendingMessages.put(resendDbId, 0L);
            sendTextMessage(message.getText());
        }
    }

    /**
     * Returns false for null, or when the message's database id is already a key in
     * sendingMessages, so the same message cannot be resent twice at once.
     */
    private boolean canResend(final ChatMessage msg) {
        boolean bCanResend = true;
        if (msg != null) {
            if (sendingMessages.size() > 0) {
                for (int i = 0; i < sendingMessages.size(); i++) {
                    long dbId = sendingMessages.keyAt(i);
                    if (msg.getDbId() == dbId) {
                        bCanResend = false;
                        break;
                    }
                }
            }
        } else {
            bCanResend = false;
        }

        return bCanResend;
    }

    /**
     * Null or empty text is ignored. When logged out, only the latest text is parked, and an
     * earlier parked text is overwritten.
     */
    private void sendTextMessage(String chatcontent) {
        if (!TextUtils.isEmpty(chatcontent)) {
            if (chatManager.isFeatureEnabled(AppState.loginCode) || chatManager.isTypeEnabled(AppState.loginCode)) {
                sendTextNow(chatcontent);
            } else {
                pendingText = chatcontent;
                showProgress(false);
                startRelogin();
            }
        }
    }

    private void sendTextNow(String chatContent) {
        // Nothing is sent once a removal target is known.
        if (deleteTarget == null) {
            ChatMessage msg = null;
            switch (chatType) {
                case 0:
                    msg = chatManager.createNotifyMessage(selfUser, targetUser, chatContent);
                    break;
                default:
                    break;
            }
            int retCode = chatManager.sendMessage(msg);
            // Links the resend to its original: for example, an entry (12, 0) becomes (12, 15)
            // when the new message gets database id 15, so onMessageAdded can match result 15 back
            // to row 12.
            if (resendDbId > 0) {
                int index = sendingMessages.indexOfKey(resendDbId);
                sendingMessages.setValueAt(index, msg.getDbId());
                resendDbId = -1;
            }
            Logger.info(TAG, "sendTextMessage: code = " + Integer.toString(retCode) + " date = " + msg.getDate()
                    + " messageId = " + msg.getId());

            // The row is added at once; onMessageAdded later updates its status.
            adapter.addMessage(msg);
            refreshToBottom();
        }
    }

    /**
     * Opens the details screen as request 102 and clears needResume, so returning reloads only if
     * the result sets it again.
     */
    public void gotoDetails() {
        switch (chatType) {
            case 0:
                startActivityForResult(new Intent(this, FriendsChatDetailsActivity.class).putExtra(
                        "gotye_user", targetUser), 102);
                break;
            default:
                break;
        }
        needResume = false;
    }

    /**
     * Shows progress and asks the session for history; the result arrives in historyListener with
     * needLoadHistory set.
     */
    private void loadData() {
        Logger.d(TAG, "loadData");
        showProgress(false);
        needLoadHistory = true;
        chatManager.setSessionPinned(chatSession, false);
    }

    /**
     * The adapter starts empty and fills from historyListener. headerView is inflated here but is
     * added to the list only by updateHeaderState(2).
     */
    private void initListView() {
        adapter = new FriendsChatAdapter(this, new ArrayList<ChatMessage>());
        mPullListView.applyAdapter(adapter);
        headerView = (TextView) View.inflate(this, R.layout.a8, null);

        mPullListView.setRefreshListener(new RTPullListView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshHistory();
            }
        });

        mPullListView.setPullListener(new RTPullListView.PullStartListener() {
            @Override
            public void onPullStart() {
                hideKeyboard();
            }
        });
    }

    /**
     * 获取历史消息
     */
    private void refreshHistory() {
        // Requests an older page by pinning the session; the page arrives in historyListener and
        // is placed above the current rows.
        Logger.d(TAG, "onRefresh");
        chatManager.setSessionPinned(chatSession, true);
    }

    /**
     * States 0 and 1 remove the header and keep pulling enabled, and state 2 shows the header text
     * and disables pulling. Any other value changes nothing.
     */
    private void updateHeaderState(int result) {
        switch (result) {
            case 0:
                headerView.setEnabled(false);
                mPullListView.setPullEnabled(true);
                mPullListView.removeHeaderView(headerView);
                break;
            case 1:
                headerView.setEnabled(true);
                mPullListView.setPullEnabled(true);
                mPullListView.removeHeaderView(headerView);
                break;
            case 2:
                headerView.setText(ResUtil.getString(R.string.zr));
                headerView.setEnabled(false);
                mPullListView.setPullEnabled(false);
                mPullListView.addHeaderView(headerView);
                break;
            default:
                break;
        }
    }

    /**
     * Only three ids have a case in the switch; clicks on any other listed view do nothing.
     */
    @OnClick({ 2131297093, 2131297097, 2131296580, 2131296581, 2131296585, 2131296586, 2131296587, 2131296588,
            2131296578 })
    private void onClick(View v) {
        switch (v.getId()) {
            // 后退
            case R.id.w0:
                onBackPressed();
                break;
            case R.id.w4:
                gotoDetails();
                break;
            case R.id.i2:
                openCropImage();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the editor's window token, so it works whichever view has focus in this window.
     */
    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        manager.hideSoftInputFromWindow(mEtMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Clears both resume flags so that returning from the picker does not reload history, and asks
     * the picker to skip cropping.
     */
    private void openCropImage() {
        canResume = false;
        needResume = false;
        startActivityForResult(
                new Intent(this, CropImageMainActivity.class).putExtra("donotCrop", true),
                101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult");
        switch (requestCode) {
            // The picked path is sent through handleCropResult.
            case 101:
                canResume = true;
                handleCropResult(data);
                break;
            case 102:

                switch (resultCode) {
                    // 目标用户被删除，返回列表
                    case 201:
                        setResult(201);
                        onBackPressed();
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    // A 202 result re-arms needResume so that the next onResume reloads the
                    // conversation.
                    case 202:
                        needResume = true;
                        // These cases return early after calling super, so super runs exactly once
                        // for every result.
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends only when the result carries a non-empty "cropImagePath" extra.
     */
    private void handleCropResult(Intent data) {
        if (data != null) {

            if (data.hasExtra("cropImagePath")) {
                String cropImagePath = data.getStringExtra("cropImagePath");
                if (!TextUtils.isEmpty(cropImagePath)) {
                    sendPicture(cropImagePath);
                }

            }
        }
    }

    /**
     * Follows the same resend registration as text, resending the original's local media path.
     */
    public void resendPictureMessage(ChatMessage message) {
        if (canResend(message)) {
            resendDbId = message.getDbId();
            sendingMessages.put(resendDbId, 0L);
            sendPicture(message.getMedia().getPath());
        }
    }

    /**
     * Parks only the latest picture path while logged out, overwriting an earlier one.
     */
    private void sendPicture(String cropImagePath) {
        if (chatManager.isFeatureEnabled(AppState.loginCode) || chatManager.isTypeEnabled(AppState.loginCode)) {
            sendPictureNow(cropImagePath);
        } else {
            pendingPicturePath = cropImagePath;
            showProgress(false);
            startRelogin();
        }
    }

    /**
     * The upload runs in ImageSendTask, and its result returns through sendImageListener to
     * callBackSendImageMessage.
     */
    private void sendPictureNow(String cropImagePath) {
        Logger.d(TAG, "sendPicture : " + "path = " + cropImagePath);
        if (deleteTarget == null) {
            ImageSendTask imageSendTask = null;
            switch (chatType) {
                case 0:
                    imageSendTask = new ImageSendTask(this, selfUser, targetUser, sendImageListener);
                    break;
                default:
                    break;
            }
            imageSendTask.execute(cropImagePath);
        }
    }

    /**
     * Performs the same original-to-new id swap as sendTextNow, then appends the row and scrolls.
     */
    public void callBackSendImageMessage(int retCode, ChatMessage message) {
        Logger.d(TAG,
                "callBackSendImageMessage: code = " + Integer.toString(retCode) + " date = " + message.getDate()
                        + " path = " + message.getMedia().getPath());
        if (resendDbId > 0) {
            int index = sendingMessages.indexOfKey(resendDbId);
            sendingMessages.setValueAt(index, message.getDbId());
            resendDbId = -1;
        }
        adapter.addMessage(message);
        refreshToBottom();
    }

    /**
     * Returns true only when the sender is present, the sender's name equals the target's, and the
     * receiver's name equals the self user's.
     */
    public boolean isMessageSendToMe(ChatMessage message) {
        if (message.getSender() != null && targetUser.getName().equals(message.getSender().getName())
                && selfUser.getName().equals(message.getReceiver().getName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 1 hides the banner and enables input. Any other state shows the banner only while
     * isStatusValid is false for loginCode: -1 adds the spinner, other states omit it, and the
     * error icon stays hidden in both.
     */
    private void updateErrorView(int loginState) {
        if (loginState == 1) {
            mViewError.setVisibility(View.GONE);
            setEnabled(true);
        } else {
            if (!chatManager.isStatusValid(AppState.loginCode)) {
                mViewError.setVisibility(View.VISIBLE);

                setEnabled(false);
                if (loginState == -1) {
                    mPbErrorLoading.setVisibility(View.VISIBLE);
                    mTvErrorText.setText(ResUtil.getString(R.string.x5));
                    mIvErrorIcon.setVisibility(View.GONE);
                } else {
                    mPbErrorLoading.setVisibility(View.GONE);
                    mTvErrorText.setText(ResUtil.getString(R.string.x4));
                    mIvErrorIcon.setVisibility(View.GONE);
                }
            } else {
                mViewError.setVisibility(View.GONE);
                setEnabled(true);
            }
        }
    }

    /**
     * Example: with the first visible row 0, the last visible row 9 and a count of 20, 9 is less
     * than or equal to 20, so stack-from-bottom is off. The selection then goes to 20 rows + 1
     * header - 1 = position 20, the last row.
     */
    public void refreshToBottom() {
        if (adapter != null) {
            if (mPullListView.getLastVisiblePosition() - mPullListView.getFirstVisiblePosition() <= mPullListView
                    .getCount()) {
                mPullListView.setStackFromBottom(false);
            } else {
                mPullListView.setStackFromBottom(true);
            }
            mPullListView.setSelection(adapter.getCount() + mPullListView.getHeaderViewsCount() - 1);
        }
    }

    /**
     * Looks for the entry whose value equals the sent message's id. The result is the adapter's
     * list only when that entry matched and the status is Sent; otherwise it is null.
     */
    private List<ChatMessage> removeSentMessage(ChatMessage sentMessage) {
        List<ChatMessage> removeAndSent = null;
        long messageDbId = sentMessage.getDbId();
        for (int i = 0; i < sendingMessages.size(); i++) {
            long sendDbId = sendingMessages.keyAt(i);
            // This local variable shadows the field of the same name; it holds the new message id
            // stored for this original.
            long resendDbId = sendingMessages.valueAt(i);
            if (resendDbId == messageDbId) {
                if (sentMessage.getStatus() == MessageStatus.MessageStatusSent) {
                    // 重发成功，从列表移除原来发送失败的消息
                    removeAndSent = adapter.getList();
                    for (int index = 0; index < removeAndSent.size(); index++) {
                        ChatMessage removeMessage = removeAndSent.get(index);
                        if (removeMessage.getDbId() == sendDbId) {
                            // The failed original is handed back to the manager and removed from
                            // the adapter's list, so only the successful copy remains.
                            chatManager.onMessageArrived(removeMessage);
                            removeAndSent.remove(index);
                            break;
                        }
                    }
                }
                // The entry is dropped whatever the status, so a failed resend frees the original
                // for another try.
                sendingMessages.removeAt(i);
                break;
            }
        }
        return removeAndSent;
    }

    /**
     * Clears the flag first. While paused, the pending conversation and sends stay parked until
     * another call.
     */
    private void onLoginSucceeded() {
        AppState.pendingLoginSuccess = false;
        closeProgress();
        if (waitingLogin && !mOnPause) {
            // The conversation is set up before the parked sends because those sends need
            // targetUser and the adapter.
            initConversation();
            setStatusBarTranslucent(true);
            waitingLogin = false;
        }
        if (!TextUtils.isEmpty(pendingText) && !mOnPause) {
            sendTextNow(pendingText);
            pendingText = null;
        }
        if (!TextUtils.isEmpty(pendingPicturePath) && !mOnPause) {
            sendPictureNow(pendingPicturePath);
            pendingPicturePath = null;
        }
    }

    /**
     * The dialog cannot be cancelled; its only button closes it and leaves the screen.
     */
    private void showKickedDialog() {
        final ConfirmDialog2 dialog = new ConfirmDialog2(this, ResUtil.getString(R.string.x6), 0);
        dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                onBackPressed();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The message is always handed back to the manager first. A rosterType of 4 makes its sender
     * the removal target and changes the message text; it also disables and blocks input, reports
     * result 201 and leaves the screen.
     */
    private void handleSystemMessage(ChatMessage message) {
        if (message != null) {
            chatManager.onMessageArrived(message);
            UserDataBean userData = FriendsBusiness.parseUserData(message.getText());
            if (userData != null) {
                switch (userData.rosterType) {
                    case 4:
                        ToastUtil.show(this, R.string.zt, 1);
                        deleteTarget = message.getSender();
                        message.setText(ResUtil.getString(R.string.zs));
                        hideKeyboard();
                        setEnabled(false);
                        chatManager.setUserBlocked(deleteTarget, true);
                        setResult(201);
                        onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public ChatUser getDeleteTarget() {
        return deleteTarget;
    }

    /**
     * Toggles the picture button and the editor together, and hides the keyboard when disabling.
     */
    public void setEnabled(boolean isLogined) {
        mTvVoice.setEnabled(isLogined);
        mEtMessage.setEnabled(isLogined);
        if (!isLogined) {
            hideKeyboard();
        }
    }

    /**
     * Lets other code decide whether the next onResume reloads the conversation.
     */
    public void setIsNeedResume(boolean needResume) {
        this.needResume = needResume;
    }

    /**
     * Static, so the value reflects the most recent instance to resume or pause.
     */
    public static boolean isOnPause() {
        return mOnPause;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the JSON cached by requestMineInfo and parses it with MineInfoParser.
     */
    public MineInfoBean getMineInfo() {
        String cacheValue = StorageUtil.readFile(getMineInfoCacheKey());
        return MineInfoParser.parseMineInfo(cacheValue);
    }

    /**
     * Appends the user code, so each logged-in user has a separate cache file.
     */
    private String getMineInfoCacheKey() {
        return StorageUtil.getCachePath() + "cache_mine_info" + AppState.UserSession.UserCode;
    }

    /**
     * On success the raw JSON is cached and the adapter refreshes its own logo; errors are
     * ignored.
     */
    private void requestMineInfo() {
        NetworkClient.getInstance(this).get(ApiUrls.MINE_INFO, new ApiHandler<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject result) {
                StorageUtil.writeFile(result.toString(), getMineInfoCacheKey());
                if (adapter != null) {
                    adapter.refreshMineLogo();
                }
            }

            @Override
            public void onError2(int errType, String msg) {
            }
        });
    }

    /**
     * Asks GotyeChatService for a relogin; the outcome comes back through the messageListener
     * login and logout callbacks.
     */
    private void startRelogin() {
        startService(new Intent(this, GotyeChatService.class)
                .setAction("com.mz.platform.im.action.RELOGIN"));
    }

    /**
     * Builds a media message from the target to self whose payload is the UTF-8 bytes of the
     * notice text, with its date set to the removal target's id. Any exception is logged and null
     * is returned, and the caller skips null.
     */
    private ChatMessage createWelcomeMessage() {
        ChatMessage msg = null;
        try {
            String text = ResUtil.getString(R.string.zs);
            byte[] data = text.getBytes("UTF-8");
            msg = chatManager.createMediaMessage(targetUser, selfUser, data, data.length);
            msg.setText(text);
            msg.setDate(deleteTarget.getId());
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
        return msg;
    }

    /**
     * Removes user-data messages from the caller's list in place through the iterator and hands
     * each one to onMessageArrived. A null list is returned as null.
     */
    private List<ChatMessage> removeUserDataMessages(List<ChatMessage> result) {
        if (result != null) {
            Iterator<ChatMessage> it = result.iterator();
            if (it != null) {
                while (it.hasNext()) {
                    ChatMessage msg = it.next();
                    if (msg.getType() == MessageType.MSG_TYPE_USERDATA) {
                        chatManager.onMessageArrived(msg);
                        it.remove();
                    }
                }
            }
        }
        return result;
    }
}
