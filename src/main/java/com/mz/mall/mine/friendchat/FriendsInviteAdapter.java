/*
 * Lists incoming friend invites page by page and lets the user accept one directly or with a
 * message. Each row's buttons are bound by annotation through ViewUtils.inject, and the clicked
 * row is found from the position tag that bindItemView puts on the button's parent.
 * sendingUserCodes and commentingUserCodes lock an invite's user while an accept is in flight or
 * the message dialog is open; locked invites ignore further accept, message and detail actions.
 * The locks are released on request errors, on cancel, and when a reloaded page arrives:
 * onDataParsed keeps only the codes whose invite no longer appears and clears both lists when no
 * page is parsed. inviteSent tells the hosting Activity that an accept went through.
 */
package com.mz.mall.mine.friendchat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.base.PageBean;
import com.mz.platform.common.PrivilegeCache;
import com.mz.platform.common.consts.OrgTitleBean;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 邀请界面的adapter
 */
public class FriendsInviteAdapter extends BasePagingAdapter {

    /**
     * Limit on the message text; the dialog's text watcher trims input to this many characters.
     */
    private final int maxCommentLength = 50;//留言消息的最大长度

    private DisplayOptions logoOptions;
    private DisplayOptions titleOptions;
    private ImageLoader imageLoader;
    private Dialog inviteDialog;
    /**
     * Holds the invite for the currently open dialog. The dialog's listeners are created once and
     * read this field, so they always act on the latest invite.
     */
    private FriendsInviteConfirmBean commentItem;//当前正在设置留言消息的邀请

    /**
     * Set after any parsed response to the plain accept request, whatever its Code. The comment
     * path sets it only when Code is 100. The Activity reads it through requestData().
     */
    private boolean inviteSent;//是否有接受了邀请：用于刷新界面列表

    /**
     * Both lists hold UserCode values; an invite whose code is in either list cannot be accepted,
     * messaged or opened.
     */
    private List<Long> sendingUserCodes;//正在接受邀请的用户ID
    private List<Long> commentingUserCodes;//正在设置留言消息的邀请的用户ID

    /**
     * super must run first, because initResources needs the inherited context.
     */
    public FriendsInviteAdapter(Context context, PullToRefreshSwipeListView refreshListView, String url, RequestParams params) {
        super(context, refreshListView, url, params);
        initResources(context);
    }

    /**
     * The base class passes untyped items; the cast means every item here must be a
     * FriendsInviteConfirmBean.
     */
    @Override
    protected void onItemClick2(int position, Object item) {
        onItemClick3(position, (FriendsInviteConfirmBean)item);
    }

    @Override
    protected void bindItemView(Object holder, Object item, int position) {
        bindItemView((InviteViewHolder)holder, (FriendsInviteConfirmBean)item, position);
    }

    @Override
    protected Object createHolder(View view) {
        return createViewHolder(view);
    }

    private void initResources(final Context context) {
        logoOptions = DisplayOptionsFactory.getOptions(3008);
        titleOptions = DisplayOptionsFactory.getOptions(3025);
        imageLoader = ImageLoader.getInstance(context);
        this.inviteSent =  false;
        sendingUserCodes = new ArrayList<Long>();
        commentingUserCodes = new ArrayList<Long>();
    }

    class InviteViewHolder {//方便bindItemView()
        public ImageView avatarView;
        public TextView nameView;
        public ImageView titleIconView;
        public TextView inviteMessageView;
        public View divider;
        public LinearLayout container;
        public FriendsInviteConfirmBean titleBean;
    }

    protected void bindItemView(final InviteViewHolder holder, FriendsInviteConfirmBean item, int position) {
        final FriendsInviteConfirmBean inviteBean = item;
        //初始化Logo
        imageLoader.displayImage(inviteBean.Logo, holder.avatarView, logoOptions);
        //初始化OrgName
        holder.nameView.setText(inviteBean.OrgName);

        //初始化OrgTitle
        holder.titleBean = inviteBean;
        if (inviteBean.OrgTitle > 0) {
            holder.titleIconView.setVisibility(View.VISIBLE);
            // titleBean was set just above so the callbacks can tell whether this row still shows
            // the same invite when the title arrives.
            PrivilegeCache.getInstance().loadOrgTitles(this.context, inviteBean.OrgTitle, new PrivilegeCache.OrgTitleCallback() {
                @Override
                public void onOrgTitles(List<OrgTitleBean> orgTitles) {

                }

                @Override
                public void onOrgTitle(OrgTitleBean orgTitle) {
                    // A reference mismatch means the row was reused for another invite, so the
                    // late result is dropped.
                    if (holder.titleBean != inviteBean) {
                        return;
                    }
                    String url = orgTitle != null ? orgTitle.Logo : null;
                    imageLoader.displayImage(url, holder.titleIconView, titleOptions);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    if (holder.titleBean != inviteBean) {
                        return;
                    }
                    imageLoader.displayImage(null, holder.titleIconView, titleOptions);
                }
            });
        } else {
            holder.titleIconView.setVisibility(View.GONE);
        }

        //初始化消息内容
        if (TextUtils.isEmpty(inviteBean.InviteMessage)) {
            holder.divider.setVisibility(View.GONE);
            holder.inviteMessageView.setText(null);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.inviteMessageView.setText(inviteBean.InviteMessage);
        }

        //设置监听者: 已经重写onClick()方法: bindItemView()中不需要重写!!!
        holder.container.setTag(position);//以便获取item索引
    }

    /**
     * 创建Item视图
     * @param viewType
     * @return
     */
    @SuppressLint("InflateParams")
    @Override
    protected View createItemView(int viewType) {
        final LayoutInflater lInflater=LayoutInflater.from(this.context);
        View userConvertView = lInflater.inflate(R.layout.cm,null);
        // Binds the @OnClick handler to this row's buttons; every created row routes its clicks to
        // onClick below.
        ViewUtils.inject(this, userConvertView);
        return userConvertView;
    }

    /**
     * 创建ViewHolder: 方便bindItemView()
     * @param convertView
     * @return
     */
    protected InviteViewHolder createViewHolder(final View convertView){
        InviteViewHolder holder = new InviteViewHolder();
        holder.avatarView = (ImageView) convertView.findViewById(R.id.a05);
        holder.nameView = (TextView) convertView.findViewById(R.id.g1);
        holder.titleIconView = (ImageView) convertView.findViewById(R.id.a0b);
        holder.inviteMessageView = (TextView) convertView.findViewById(R.id.a0e);
        holder.divider = convertView.findViewById(R.id.a0d);
        // container is the parent whose tag getPositionForView reads, so the clickable buttons
        // must be its direct children.
        holder.container = (LinearLayout) convertView.findViewById(R.id.a0a);

        return holder;
    }

    /**
     * 数据加载成功调用
     * @param response
     */
    @Override
    protected void onDataParsed(String response) {
        PageBean<FriendsInviteConfirmBean> dataSet;
        try {
            // The response is a PageBean whose PageData holds one page of invites.
            dataSet = new Gson().fromJson(response,
                    new TypeToken<PageBean<FriendsInviteConfirmBean>>() {
                    }.getType());
            if (dataSet != null) {
                // addPage runs on every path, including null pages and parse failures, so the
                // paging state always receives a result.
                addPage(dataSet.PageData);//非常关键：添加到分页列表中
                if (dataSet.PageData == null) {
                    clearPending();
                } else {
                    // Codes whose invite still appears in the fresh page are unlocked so it can be
                    // acted on again; codes whose invite is gone stay in the lists.
                    removeMatchedIds(dataSet.PageData, sendingUserCodes);
                    removeMatchedIds(dataSet.PageData, commentingUserCodes);
                }
            } else {
                addPage((List<FriendsInviteConfirmBean>) null);//非常关键：添加到分页列表中
                clearPending();
            }
        } catch (Exception e) {
            e.printStackTrace();
            addPage((List<FriendsInviteConfirmBean>) null);//非常关键：添加到分页列表中
            clearPending();
        }
    }

    @Override
    public void onRequestError(int errorCode, String errorMessage) {
        super.onRequestError(errorCode, errorMessage);
        // After a failed load no request is pending, so every locked invite is released.
        clearPending();
    }

    /**
     * 重写"onItemClick"实现点击
     *
     * @param position
     * @param item
     */
    protected void onItemClick3(int position, FriendsInviteConfirmBean item) {
        openDetail(item);//查看邀请详情
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @OnClick({R.id.a09, R.id.a0c})
    private void onClick(View view) {
        // The position comes from the tag bindItemView set on the button's parent, not from the
        // list view.
        final int position = getPositionForView(view);
        switch (view.getId()) {
            case R.id.a09://接受邀请
                tryAcceptInvite(position);
                break;
            case R.id.a0c://添加留言
                showCommentDialog(position);
                break;
        }
    }

    /**
     * Returns -1 when the parent is not a LinearLayout; otherwise returns the Integer tag set in
     * bindItemView.
     */
    private int getPositionForView(View view) {
        int index = -1;
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof LinearLayout) {
            LinearLayout container = (LinearLayout) viewParent;
            index = (int) container.getTag();
        }
        return index;
    }

    //尝试接受邀请: 此处需要权限检测!!!
    private void tryAcceptInvite(final int position) {
        // The privilege lookup runs first; the accept itself starts only inside onLoaded, after
        // the limit check passes.
        PrivilegeCache.getInstance().loadPof(context, "BarterFriend",
                true, new PrivilegeCache.PofCallback() {
                    @Override
                    public void onLoaded(List<Integer[]> pofList, int maxValue) {
                        // FriendsBusiness.unsetValue holds the friend count recorded by
                        // FriendsContactAdapter.parseItems(). When it reaches maxValue, the accept
                        // is refused with a toast and nothing is marked pending.
                        if (FriendsBusiness.unsetValue >= maxValue) {//好友数量已达上限
                            ToastUtil.show(context, R.string.yc);
                        } else {
                            // The item is looked up when the callback runs, using the position
                            // captured at click time.
                            FriendsInviteConfirmBean item = (FriendsInviteConfirmBean) getItems().get(position);
                            // Both lists are checked, so an invite cannot be accepted twice or
                            // accepted while its message dialog is open.
                            if (!sendingUserCodes.contains(item.UserCode) && !commentingUserCodes.contains(item.UserCode)) {
                                //如果该邀请是可接受的
                                sendingUserCodes.add(item.UserCode);
                                sendAcceptRequest(item);//发起接受邀请请求
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // On privilege failure nothing is locked, so the user can tap again.
                        ToastUtil.show(context, ApiHelper.getErrorDesc(errorMessage));
                    }
                });
    }

    //显示对话框: 用于输入要发送给好友的留言消息
    @SuppressLint("InflateParams")
    private void showCommentDialog(final int position) {
        // The invite is locked here and stays locked until cancel, a send error, or a reload
        // releases it.
        final FriendsInviteConfirmBean item = (FriendsInviteConfirmBean) getItems().get(position);
        if (!sendingUserCodes.contains(item.UserCode) && !commentingUserCodes.contains(item.UserCode)) {
            //如果该邀请是可操作的
            commentingUserCodes.add(item.UserCode);
            commentItem = item;

            // The dialog and its listeners are built only once and reused for every invite.
            if (inviteDialog == null) {
                View view = LayoutInflater.from(context).inflate(R.layout.cr, null);
                inviteDialog = new ConfirmDialog2(context, view);

                final EditText editText = (EditText) view.findViewById(R.id.a0l);
                final TextView countView = (TextView) view.findViewById(R.id.hr);
                countView.setText(Html.fromHtml(context.getString(R.string.k0, maxCommentLength)));
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {
                            // Example: pasting 52 characters cuts the text to 50, puts the cursor
                            // at the end and shows 0. setText re-enters this watcher with length
                            // 50, which also shows 50 − 50 = 0.
                            if (s.length() > maxCommentLength) {//已经超出了最大长度限制
                                //重置为0
                                countView.setText(Html.fromHtml(context.getString(R.string.k0, 0)));
                                //截取从开始到剩余的最大可能文字
                                editText.setText(s.subSequence(0, maxCommentLength));
                                //将光标移到最后去
                                editText.setSelection(maxCommentLength);
                            } else {
                                // Shows the characters left; 12 typed characters show 50 − 12 =
                                // 38.
                                countView.setText(Html.fromHtml(context.getString(R.string.k0, maxCommentLength - s.length())));
                            }
                        }
                    }
                });

                view.findViewById(R.id.a0m).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //获取输入的内容并进行判断
                        String comment = editText.getEditableText().toString();
                        if (comment != null) {
                            comment = comment.trim();
                        }
                        // Whitespace-only input counts as empty: a toast shows, and the dialog
                        // stays open with the invite still locked.
                        if (TextUtils.isEmpty(comment)) {
                            ToastUtil.show(context, R.string.ya);
                        } else {
                            // The invite stays in commentingUserCodes after sending; the error
                            // callback or the next reload releases it.
                            inviteDialog.dismiss();
                            //发送留言并接受邀请
                            sendInviteWithComment(commentItem, comment);
                        }
                    }
                });

                view.findViewById(R.id.x_).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        inviteDialog.dismiss();
                        // Cancelling releases the lock, so the invite can be accepted or messaged
                        // again.
                        commentingUserCodes.remove(commentItem.UserCode);
                    }
                });
            }
            if (!inviteDialog.isShowing()) {
                inviteDialog.show();
            }
        }
    }

    //打开Detail页面: 好友的邀请信息
    private void openDetail(FriendsInviteConfirmBean item) {
        // Detail opens only for invites with no pending action. The context must be an Activity;
        // the result arrives there under request code 1024.
        if (!sendingUserCodes.contains(item.UserCode) && !commentingUserCodes.contains(item.UserCode)) {
            //如果该邀请是可操作的
            Intent intent = new Intent();
            intent.setClass(context, FriendsInviteDetailActivity.class);
            intent.putExtra("key_invite_bean", item);
            ((Activity) context).startActivityForResult(intent, 1024);
        }
    }

    //发送接受邀请请求
    private void sendAcceptRequest(final FriendsInviteConfirmBean item) {
        if (item != null) {
            RequestParams params = new RequestParams();
            params.put("UserCode", item.UserCode);
            params.put("InviteId", item.InviteId);

            // Without a session the org name is empty, giving a notice without a name.
            String orgName = AppState.UserSession == null ? "" : AppState.UserSession.OrgInfo.OrgName;
            final String notice = String.format(context.getString(R.string.y_), orgName);
            FriendsBusiness.acceptInvite(context, params, new ApiHandler<JSONObject>(
                    context) {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    BaseResponseBean responseBean = FriendsBusiness.parseResponse(jsonObject.toString());
                    if (responseBean != null) {
                        // Code 100 is the success value; any other code shows the server's Desc.
                        if (responseBean.Code == 100) {//成功
                            ToastUtil.show(context, responseBean.Desc);
                            //更新聊天状态
                            ChatApi.getInstance().onDisconnected(String.valueOf(item.UserCode), notice);
                            // The sending lock stays in place; onDataParsed releases it after the
                            // reload only if the invite is still listed.
                            reloadList();
                        } else {//失败
                            ToastUtil.show(context, responseBean.Desc);
                        }
                        inviteSent = true;
                    }
                }

                @Override
                public void onError2(int errorCode, String s) {
                    // A transport error unlocks the invite so the user can retry.
                    sendingUserCodes.remove(item.UserCode);
                    final String errorMsg = FriendsBusiness
                            .getErrorMessage(s);
                    ToastUtil.show(context, errorMsg);
                }
            });
        }
    }

    //发送带留言消息的接受邀请请求
    private void sendInviteWithComment(final FriendsInviteConfirmBean item, final String comment) {
        if (item != null) {
            RequestParams params = new RequestParams();
            params.put("UserCode", item.UserCode);
            params.put("InviteId", item.InviteId);
            // The trimmed text from the dialog is sent as the Comment parameter.
            params.put("Comment", comment);

            FriendsBusiness.acceptInviteWithComment(
                    context, params, new ApiHandler<JSONObject>(context) {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            BaseResponseBean responseBean = FriendsBusiness.parseResponse(jsonObject.toString());
                            if (responseBean != null) {
                                if (responseBean.Code == 100) {//成功
                                    ToastUtil.show(context, responseBean.Desc);
                                    //更新聊天状态
                                    ChatApi.getInstance().onConnected(String.valueOf(item.UserCode), comment);
                                    // Set only on Code 100, so a rejected accept with a message
                                    // does not ask the Activity to refresh.
                                    inviteSent = true;
                                    reloadList();
                                } else {//失败
                                    ToastUtil.show(context, responseBean.Desc);
                                }
                            }
                        }

                        @Override
                        public void onError2(int errorCode, String s) {
                            // A transport error unlocks the invite so the message can be sent
                            // again.
                            commentingUserCodes.remove(item.UserCode);
                            final String errorMsg = FriendsBusiness
                                    .getErrorMessage(s);
                            ToastUtil.show(context, errorMsg);
                        }
                    });
        }
    }

    private void reloadList() {
        // Triggers a fresh load, whose result passes through onDataParsed and updates the pending
        // lists.
        reload();
    }

    /**
     * 是否需要刷新列表
     * Activity通过该方法判别是否需要刷新列表
     * @return
     */
    public boolean requestData() {
        return inviteSent;
    }

    /**
     * Removes through the iterator, so the list can shrink while it is being walked.
     */
    private void removeMatchedIds(List<FriendsInviteConfirmBean> all, List<Long> needToDel) {
        Iterator<Long> it = needToDel.iterator();
        long value;
        while (it.hasNext()) {
            value = it.next();
            if (containsUserCode(all, value)) {
                it.remove();
            }
        }
    }

    //清空待处理的邀请
    private void clearPending() {
        // Used when no page could be read, because it is then unknown which invites remain.
        sendingUserCodes.clear();
        commentingUserCodes.clear();
    }

    /**
     * Linear scan by UserCode; a null page counts as not containing any code.
     */
    private boolean containsUserCode(List<FriendsInviteConfirmBean> all, long userCode) {
        if (all != null) {
            for (FriendsInviteConfirmBean item : all) {
                if (item.UserCode == userCode) {
                    return true;
                }
            }
        }
        return false;
    }
}
