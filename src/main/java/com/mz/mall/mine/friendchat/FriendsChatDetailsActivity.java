/*
 * Settings screen for one chat contact, passed in as the gotye_user extra. It shows a fixed phone
 * text and lets the user mute or unmute the contact's messages, clear its chat history and delete
 * the friend. Muting rebuilds the whole filter list from FriendsBusiness.getUnreadCounts, sends it
 * to the server, and then updates that shared map and a per-user cache file. Deleting calls the
 * server and then relies on chatListener, registered on the ChatApi singleton, to end the flow
 * once a message event arrives. resultCode is handed back on each exit that goes through
 * registerNetworkReceiver.
 */
package com.mz.mall.mine.friendchat;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.im.core.ChatListener;
import com.mz.platform.im.core.ChatListenerAdapter;
import com.mz.platform.im.core.ChatMessage;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.support.ChatNotifier;
import com.mz.platform.util.ClipboardUtil;
import com.mz.platform.util.Logger;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FriendsChatDetailsActivity extends BaseActivity {
    public static final String TAG = "FriendsChatDetailsActivity";
    private ChatUser chatUser;
    public ChatApi mChatApi;
    private String phoneText;

    @ViewInject(R.id.ie)
    private ToggleButton mTbTip;
    @ViewInject(R.id.ih)
    private TextView mTvPhone;
    private ChatMessage lastMessage;
    /**
     * Counts resend attempts in chatListener. It starts at 1, and a successful deleteFriend also
     * advances it.
     */
    private int retryCount = 1;
    /**
     * Returned through setResult: 200 by default, 202 after addToBlacklist, and 201 once the
     * delete flow ends either way.
     */
    private int resultCode = 200;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.a7);
        setTitle(R.string.zu);
        initStatusBar();
    }
    @Override
    public void onBackPressed() {
        registerNetworkReceiver();
    }
    private void registerNetworkReceiver(){
        setResult(resultCode);
        finish();
    }
    /**
     * Stays registered on the ChatApi singleton until onDestroy, so it receives every message
     * event while this screen lives.
     */
    private ChatListener chatListener = new ChatListenerAdapter() {
        @Override
        public void onMessageAdded(int id, ChatMessage chatMessage) {
            Logger.d(TAG, "onSendMessage: code= " + id + "message = " + chatMessage);
            // On the success path, addToBlacklist sets 202, but the later assignment leaves 201 as
            // the final result.
            if (mChatApi.isFeatureEnabled(id)) {
                closeProgress();
                retryCount = 1;
                addToBlacklist(false);
                ToastUtil.show(FriendsChatDetailsActivity.this,
                        ResUtil.formatString(R.string.a01, chatUser.getNickname()));
                mChatApi.clearMessages(chatUser);
                resultCode = 201;
                registerNetworkReceiver();
            } else {
                // Each failing event resends the message while retryCount is below 10, then
                // increments it. Starting from 2 after a delete, events seen at 2 through 9
                // resend, and the one seen at 10 gives up.
                if(retryCount < 10){
                    lastMessage = chatMessage;
                    mChatApi.sendMessage(lastMessage);
                } else {
                    closeProgress();
                    ToastUtil.show(FriendsChatDetailsActivity.this,
                            ResUtil.formatString(R.string.a02, chatUser.getNickname()));
                    mChatApi.clearMessages(chatUser);
                    resultCode = 201;
                    registerNetworkReceiver();
                }
                retryCount++;
            }
        }
    };

    private void initStatusBar() {
        mChatApi = ChatApi.getInstance();
        mChatApi.addListener(chatListener);
        chatUser = (ChatUser) getIntent().getSerializableExtra("gotye_user");
        if (chatUser != null) {
            phoneText = ResUtil.getString(R.string.zy);
            mTvPhone.setText(phoneText);
            // A stored value of 2 means the contact is muted, which is shown as the toggle
            // unchecked; any other value shows it checked.
            int type = FriendsBusiness.getUnreadCountByUserCode(chatUser.getName());
            switch (type) {
                case 2:
                    mTbTip.setChecked(false);
                    break;
                default:
                    mTbTip.setChecked(true);
                    break;

            }
        } else {
            registerNetworkReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches from the singleton so the listener stops receiving events once the screen is
        // gone.
        mChatApi.removeListener(chatListener);
        super.onDestroy();
    }

    @OnClick({R.id.w0, R.id.ii, R.id.ib, R.id.ig, R.id.ic, R.id.ie})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.w0:
                registerNetworkReceiver();
                break;
            case R.id.ic:
                // Clicking the row flips the toggle in code, whereas for ie the ToggleButton has
                // already flipped its own state before the click arrives.
                mTbTip.setChecked(!mTbTip.isChecked());
                setStatusBarTranslucent(mTbTip.isChecked());
                break;
            case R.id.ie:
                setStatusBarTranslucent(mTbTip.isChecked());
                break;
            case R.id.ib:
                addToBlacklist(true);
                break;
            case R.id.ig:
                if (!TextUtils.isEmpty(phoneText))
                    ClipboardUtil.copy(this, phoneText);
                break;
            case R.id.ii:
                confirmDelete();
                break;
            default:
                break;
        }
    }

    private void setStatusBarTranslucent(boolean checked) {
        // 保存消息过滤设置
        saveMsgFilter(checked, false);
    }

    private void saveMsgFilter(final boolean checked, final boolean silent) {
        // The contact name must be a decimal long, or parseLong throws. Checked means messages are
        // shown (type 0); unchecked means they are muted (type 2).
        final long orgCode = Long.parseLong(chatUser.getName());
        final int filterType = checked ? 0 : 2;

        // Copies every known setting and remembers where this contact sits, so the request
        // callback can later update the same slot.
        List<FriendsMsgFilterBean> filters = new ArrayList<FriendsMsgFilterBean>();
        LongSparseArray<Integer> counts = FriendsBusiness.getUnreadCounts();
        int index = -1;
        for (int i = 0; i < counts.size(); i++) {
            long key = counts.keyAt(i);
            int value = counts.valueAt(i);
            if (key == orgCode) {
                index = i;
            }
            filters.add(new FriendsMsgFilterBean(key, value));
        }
        FriendsMsgFilterBean filter = new FriendsMsgFilterBean(orgCode, filterType);
        // Example: for counts {100:2, 200:0}, unmuting 100 gives index 0; the slot is replaced and
        // then removed, and the pass below drops 200's 0, so an empty list is sent. Muting 200
        // instead sends [(100,2),(200,2)].
        if (index == -1) {
            if (filter.FilterType == 2) {
                filters.add(filter);
            }
        } else {
            filters.set(index, filter);
            if (filter.FilterType != 2) {
                filters.remove(index);
            }
        }
        // 移除 FilterType 不为 2 的过滤项
        for (int i = 0; i < filters.size(); i++) {
            Iterator<FriendsMsgFilterBean> it = filters.iterator();
            if (it != null) {
                while (it.hasNext()) {
                    FriendsMsgFilterBean f = it.next();
                    if (f != null && f.FilterType != 2) {
                        it.remove();
                    }
                }
            }
        }
        Gson g = new Gson();
        // The server receives only muted entries, nested as a JSON string inside the setting
        // bean's own JSON body.
        FriendsSettingBean bean = new FriendsSettingBean("BarterMall_FriendMsgFilter", g.toJson(filters));
        RequestParams params = new RequestParams();
        params.setBody((Object) g.toJson(bean));
        // silent skips both the progress dialog here and any user feedback on failure.
        String sequence = requestMsgFilter(params, silent, bean, orgCode, index, filterType);
        if (!silent) {
            showProgress(sequence, false);
        }
    }

    /**
     * Sends through FriendsBusiness.requestFriendDelete. index, orgCode and filterType are
     * captured so that the shared map is changed only after the server accepts.
     */
    private String requestMsgFilter(RequestParams params, final boolean silent, final FriendsSettingBean bean, final long orgCode, final int index, final int filterType) {
        return FriendsBusiness.requestFriendDelete(this, params, new ApiHandler<JSONObject>(FriendsChatDetailsActivity.this) {
            @Override
            public void onSuccess(JSONObject response) {
                if (!silent) {
                    closeProgress();
                }
                // 更新本地会话过滤设置
                if (index != -1) {
                    // Unlike the request body, the local map also keeps type 0 entries.
                    FriendsBusiness.getUnreadCounts().setValueAt(index, filterType);
                } else {
                    FriendsBusiness.getUnreadCounts().put(orgCode, filterType);
                }
                cacheMsgFilter(bean);
            }

            @Override
            public void onError2(int errorCode, String result) {
                try {
                    // 联网失败，将状态回滚
                    if (!silent) {
                        // Flips the toggle back, since it was already changed before the request
                        // went out.
                        mTbTip.setChecked(!mTbTip.isChecked());
                        closeProgress();
                        ToastUtil.show(FriendsChatDetailsActivity.this, ApiHelper.getErrorDesc(result));
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
            }
        });
    }

    private void cacheMsgFilter(FriendsSettingBean bean) {
        // Uses one file per logged-in user, overwritten each time with a response-shaped wrapper
        // that holds just this setting bean.
        String cachePath = StorageUtil.getCachePath();
        cachePath += "cache_friend_msg_filter"
                + AppState.UserSession.UserCode;
        List<FriendsSettingBean> taskList = new ArrayList<FriendsSettingBean>();
        taskList.add(bean);
        BaseResponseBean<List<FriendsSettingBean>> resp = new BaseResponseBean<List<FriendsSettingBean>>();
        resp.Data = taskList;
        Gson gson = new Gson();
        StorageUtil.writeFile(gson.toJson(resp), cachePath);
    }

    private void addToBlacklist(boolean doToast) {
        // Removes the stored chat history. Setting resultCode to 202 reports a change to the
        // caller even if the screen stays open.
        FriendsBusiness.removeChatHistory(this, chatUser);
        if (doToast) {
            ToastUtil.show(FriendsChatDetailsActivity.this, ResUtil.getString(R.string.a03));
        }
        resultCode = 202;
    }

    private void confirmDelete() {
        final ConfirmDialog2 dialog = new ConfirmDialog2(FriendsChatDetailsActivity.this,
                ResUtil.formatString(R.string.a00, chatUser.getNickname()),
                0);
        dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                deleteFriend();
            }
        });
        dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteFriend() { // 删除好友
        RequestParams params = new RequestParams();
        params.put("UserCode", chatUser.getName());
        String sequence = FriendsBusiness.requestFriendRemark(this, params, new ApiHandler<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject response) {
                // Success leaves the progress dialog open; closeProgress is next called from
                // chatListener when a message event arrives.
                mChatApi.onLogout2(chatUser.getName(), "");
                retryCount++;
                FriendsBusiness.removeMessageCount(chatUser.getName(), mChatApi.getCurrentUser().getName());
                ChatNotifier.getInstance().handleEvent(2);
                // Silently clears any mute on the removed contact, so a failure here is not shown
                // to the user.
                saveMsgFilter(true, true);
            }

            @Override
            public void onError2(int errorCode, String result) {
                closeProgress();
                ToastUtil.show(FriendsChatDetailsActivity.this, ApiHelper.getErrorDesc(result));
            }
        });
        showProgress(sequence, false);
    }
}
