package com.mz.mall.mine.friendchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.im.core.ChatMessage;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.core.ChatUserType;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.Logger;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.widget.RoundedCountView;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.List;

public class FriendsMessageListAdapter extends BasePagingAdapter {

    private Context context4;

    private ChatApi chatManager;
    private DisplayOptions avatarOptions;
    private ImageLoader imageLoader;

    public FriendsMessageListAdapter(Context context, PullToRefreshSwipeListView refreshListView, List items) {
        super(context, refreshListView, items);
        this.context4 = context;
        this.chatManager = ChatApi.getInstance();
        avatarOptions = DisplayOptionsFactory.getOptions(3023);
        imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    protected void onItemClick2(int position, Object item) {
        onItemClick5(position, (FriendsListBean) item);
    }

    @Override
    protected void bindItemView(Object holder, Object item, int position) {
        bindItemView((MessageViewHolder) holder, (FriendsListBean) item, position);
    }

    @Override
    protected Object createHolder(View view) {
        return createViewHolder(view);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createItemView(int viewType) {
        return LayoutInflater.from(context4).inflate(R.layout.dy, null);
    }

    public class MessageViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView lastMessageView;
        public TextView timeView;
        public RoundedCountView unreadCountView;
        public View divider;
        public View bottomDivider;
    }

    protected MessageViewHolder createViewHolder(final View convertView) {
        MessageViewHolder holder = new MessageViewHolder();
        holder.avatarView = (ImageView) convertView.findViewById(R.id.a4s);
        holder.nameView = (TextView) convertView.findViewById(R.id.a4v);
        holder.lastMessageView = (TextView) convertView.findViewById(R.id.a4y);
        holder.timeView = (TextView) convertView.findViewById(R.id.a4u);
        holder.unreadCountView = (RoundedCountView) convertView.findViewById(R.id.a4x);
        holder.divider = convertView.findViewById(R.id.a4z);
        holder.bottomDivider = convertView.findViewById(R.id.a50);
        return holder;
    }

    /**
     * The last row hides its divider and sets the bottom divider to INVISIBLE, which keeps its
     * space.
     */
    protected void bindItemView(final MessageViewHolder holder, final FriendsListBean item, final int position) {
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }
        ChatUser chatUser = item.chatUser;
        Logger.d("FriendsMessageListAdapter", "getView: chatUser" + chatUser);
        ChatMessage message = chatManager.getLastMessage(chatUser);
        String lastMessageText = "";
        String username = "";
        LastMessageBean lastMessageBean = null;
        // A message from ChatApi takes priority over the stored lastMessageBean. With neither, the
        // method returns before any name, text, time or count is set.
        if (message != null) {//优先：如果有新消息就显示新消息
            lastMessageBean = new LastMessageBean();
            lastMessageBean.type = message.getType();
            lastMessageBean.date = message.getDate();
            lastMessageBean.text = message.getText();
        } else {
            if (item.lastMessageBean == null) {//异常
                return;
            }
            lastMessageBean = item.lastMessageBean;
        }

        // Types other than text and image leave the preview empty. User types other than
        // ChatUserTypeUser leave the name empty and load no avatar.
        switch (lastMessageBean.type) {
            case MSG_TYPE_TXET:
                lastMessageText = lastMessageBean.text;
                break;
            case MSG_TYPE_IMAGE:
                lastMessageText = ResUtil.getString(R.string.yr);
                break;
        }
        switch (chatUser.getType()) {
            case ChatUserTypeUser:
                loadUserIcon(holder.avatarView, chatUser);
                username = TextUtils.isEmpty(chatUser.getNickname()) ? chatUser
                        .getName() : chatUser.getNickname();
                break;
        }

        // date is in seconds. Multiplying by 1000L keeps the product in long arithmetic; an int
        // product would overflow for values above 2,147,483.
        holder.timeView.setText(DateUtil.formatTime(lastMessageBean.date * 1000L));
        holder.nameView.setText(username);
        holder.lastMessageView.setText(lastMessageText);

        // 未读消息数量
        int unReadMsgCount = chatManager.getUnreadCount(chatUser);
        holder.unreadCountView.setCount(unReadMsgCount);
        holder.unreadCountView.setIconResource(R.drawable.h0);

        // filterType 2 replaces the count with an icon and no text, and forces the badge visible.
        if (item.filterType == 2) {
            //显示图标而不显示数量
            holder.unreadCountView.setVisibility(View.VISIBLE);
            holder.unreadCountView.setText("");//去除文字
            holder.unreadCountView.setIconResource(R.drawable.gx);
        }
    }

    /**
     * Items are supplied through the constructor, so there is nothing to parse.
     */
    @Override
    protected void onDataParsed(String response) {
    }

    private void loadUserIcon(ImageView target, ChatUser user) {

        // Any exception while reading the icon is logged and does not stop the row from binding.
        // Types other than ChatUserTypeUser display a null URL.
        try {
            String url = null;
            switch (user.getType()) {
                case ChatUserTypeUser:
                    url = user.getIcon().getName();
                    break;
            }

            imageLoader.displayImage(url, target, avatarOptions);
        } catch (Exception e) {
            Logger.e("FriendsMessageListAdapter", e.getMessage());
        }
    }

    /**
     * 重写"onItemClick"实现点击
     *
     * @param position
     * @param item
     */
    protected void onItemClick5(int position, FriendsListBean item) {
        // Only ChatUserTypeUser rows open the chat screen, and item.chatUser must be non-null.
        if (item != null && item.chatUser.getType() == ChatUserType.ChatUserTypeUser) {
            context4.startActivity(new Intent(context4, FriendsChatActivity.class).putExtra("target_user", item.chatUser));
        }
    }

    /**
     * 删除该项的会话记录并从列表中移除
     *
     * @return
     */
    @Override
    protected boolean isItemClickable(int position) {
        // Calling this deletes the row's chat history and removes the row with an animation, and
        // it always returns false.
        FriendsListBean bean = (FriendsListBean) items.get(position);
        if (bean != null) {
            FriendsBusiness.removeChatHistory(context4, bean.chatUser);
            removeItemAnimated(position);
        }
        return false;
    }
}
