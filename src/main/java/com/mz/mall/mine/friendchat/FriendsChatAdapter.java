/*
 * Backs the chat list with ChatMessage rows, picking one of eight row layouts from each message's
 * type and from whether the current user sent it. Callers change the shared message list through
 * setData, appendData, addMessage or updateMessage, and each asks for a redraw that is skipped
 * while FriendsChatActivity reports it is paused. getView builds or reuses a row, caches its child
 * views in a ViewHolder, binds text, user-data or picture content with send status, then sets the
 * time header and the avatar. The context must be a FriendsChatActivity, because the adapter casts
 * it to read the user's logo and the partner's icon and to hand back resend requests.
 */
package com.mz.mall.mine.friendchat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.mall.main.mine.MineInfoBean;
import com.mz.platform.common.ImageViewActivity;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.im.core.ChatMedia;
import com.mz.platform.im.core.ChatMessage;
import com.mz.platform.im.core.MessageType;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.Logger;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Row views are split by message type and by direction, so a recycled view always matches the
 * layout its cached holder fields were found in.
 */
public class FriendsChatAdapter extends BaseAdapter {

    /**
     * Live list shared with the caller; getList returns it and setList swaps it without a redraw.
     */
    private List<ChatMessage> messages;
    private LayoutInflater inflater;
    private ClipboardManager clipboard;
    private DisplayOptions avatarOptions;
    private DisplayOptions pictureOptions;
    private ImageLoader imageLoader;
    private ChatApi imManager;
    private Context context;
    /**
     * Captured once from ChatApi's current user; getMessageDirection compares every sender name
     * against it.
     */
    private String myName;
    /**
     * Stays null until refreshMineLogo finds a MineInfoBean, and loadAvatar then passes that null
     * on to the image loader.
     */
    private String mineLogo;

    /**
     * The context is cast to FriendsChatActivity in refreshMineLogo, so constructing with any
     * other Context throws ClassCastException.
     */
    public FriendsChatAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(this.context);
        imManager = ChatApi.getInstance();
        myName = imManager.getCurrentUser().getName();
        // Avatar and picture display options are fetched by id from DisplayOptionsFactory and
        // reused for every row.
        avatarOptions = DisplayOptionsFactory.getOptions(3023);
        pictureOptions = DisplayOptionsFactory.getOptions(3024);
        imageLoader = ImageLoader.getInstance(context);
        clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        refreshMineLogo();
    }

    /**
     * A null MineInfoBean leaves the previous logo in place, so a failed lookup never clears an
     * avatar that is already known.
     */
    public void refreshMineLogo() {
        MineInfoBean infoBean = ((FriendsChatActivity) context).getMineInfo();
        if (infoBean != null) {
            mineLogo = infoBean.Logo;
        }
    }

    public void setData(List<ChatMessage> messages) {
        Logger.d("FriendsChatAdapter", "setData");
        this.messages = messages;
        this.notifyDataSetChanged();
    }

    /**
     * The incoming list is modified in place: current messages are appended after the new ones, so
     * the new batch ends up on top. Example: current [C, D] and incoming [A, B] give [A, B, C, D],
     * and the caller's list object becomes the adapter's list.
     */
    public void appendData(List<ChatMessage> messages) {
        Logger.d("FriendsChatAdapter", "appendData");
        messages.addAll(this.messages);
        this.messages = messages;
        this.notifyDataSetChanged();
    }

    /**
     * An incoming message that matches an existing row by database id or equals replaces that row
     * in place; otherwise it is appended at the bottom.
     */
    public void addMessage(ChatMessage message) {
        Logger.d("FriendsChatAdapter", "addMsgToBottom");
        int index = indexOfMessage(message);
        if (index < 0) {
            messages.add(message);
        } else {
            messages.remove(index);
            messages.add(index, message);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Unlike addMessage, a message not already in the list is ignored and no redraw is requested.
     */
    public void updateMessage(ChatMessage message) {
        Logger.d("FriendsChatAdapter", "updateMessage");
        int index = indexOfMessage(message);
        if (index >= 0) {
            messages.remove(index);
            messages.add(index, message);
            this.notifyDataSetChanged();
        }
    }

    /**
     * While the chat screen is paused the ListView is not told about changes, so edits made then
     * only show after a later notify call.
     */
    @Override
    public void notifyDataSetChanged() {
        if (!FriendsChatActivity.isOnPause()) {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        if (!FriendsChatActivity.isOnPause()) {
            super.notifyDataSetInvalidated();
        }
    }

    /**
     * Matches first by getDbId, then falls back to List.indexOf. Any exception, such as a null
     * list or a null message, is logged and -1 is returned.
     */
    private int indexOfMessage(ChatMessage message) {
        int index = -1;
        try {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getDbId() == message.getDbId()) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                index = messages.indexOf(message);
            }
        } catch (Exception e) {
            Logger.d("FriendsChatAdapter", e.getMessage());
        }

        return index;
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public ChatMessage getItem(int index) {
        // Out-of-range positions give null instead of throwing.
        if (index < 0 || index >= messages.size()) {
            return null;
        }
        return messages.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setList(List<ChatMessage> messages) {
        Logger.d("FriendsChatAdapter", "setList");
        this.messages = messages;
    }

    public List<ChatMessage> getList() {
        Logger.d("FriendsChatAdapter", "getList");
        return this.messages;
    }

    /**
     * Matches the eight values 0 through 7 that getItemViewType returns for text, image, audio and
     * user-data rows.
     */
    @Override
    public int getViewTypeCount() {
        return 8;
    }

    /**
     * Received rows use 0, 1 and 2 for text, image and audio; sent rows add 4, giving 4, 5 and 6.
     * User-data rows are 7 for both directions.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        ChatMessage message = getItem(position);
        switch (message.getType()) {
            case MSG_TYPE_TXET:
                if (this.getMessageDirection(message) == 1) {
                    type = 0;
                } else {
                    type = 4;
                }
                break;
            case MSG_TYPE_AUDIO:
                if (this.getMessageDirection(message) == 1) {
                    type = 2;
                } else {
                    type = 6;
                }
                break;
            case MSG_TYPE_IMAGE:
                if (this.getMessageDirection(message) == 1) {
                    type = 1;
                } else {
                    type = 5;
                }
                break;
            case MSG_TYPE_USERDATA:
                type = 7;
                break;
            default:
                type = -1;
                break;
        }
        return type;
    }

    // 0 when the message was sent by the current user, 1 when it was received
    private int getMessageDirection(ChatMessage message) {
        return message.getSender().getName().equals(myName) ? 0 : 1;
    }

    /**
     * Inflates with a null parent, so the row's root layout params come from the ListView when the
     * row is attached.
     */
    @SuppressLint("InflateParams")
    private View createItemView(ChatMessage message, int position) {
        View view = null;
        switch (message.getType()) {
            case MSG_TYPE_TXET:
                if (this.getMessageDirection(message) == 1) {
                    view = inflater.inflate(R.layout.dq, null);
                } else {
                    view = inflater.inflate(R.layout.dt, null);
                }
                break;
            case MSG_TYPE_AUDIO:
                if (this.getMessageDirection(message) == 1) {
                    view = inflater.inflate(R.layout.ds, null);
                } else {
                    view = inflater.inflate(R.layout.dv, null);
                }
                break;
            case MSG_TYPE_IMAGE:
                if (this.getMessageDirection(message) == 1) {
                    view = inflater.inflate(R.layout.dr, null);
                } else {
                    view = inflater.inflate(R.layout.du, null);
                }
                break;
            case MSG_TYPE_USERDATA:
                view = inflater.inflate(R.layout.dw, null);
                break;
            default:
                // Any other message type falls back to the text layout for its direction.
                view = this.getMessageDirection(message) == 1
                        ? inflater.inflate(R.layout.dq, null) : inflater.inflate(R.layout.dt, null);
                break;
        }

        return view;
    }

    // build item view
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder from the tag, which relies on the view type matching the layout.
        ChatMessage message = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemView(message, position);
            holder.timeView = (TextView) convertView.findViewById(R.id.a42);
            if (holder.timeView != null) {
                // Keeps the margin the layout declared, so rows that were once at position 0 can
                // get their normal spacing back later.
                holder.timeTopMargin = ((ViewGroup.MarginLayoutParams) holder.timeView.getLayoutParams()).topMargin;
            }
            switch (message.getType()) {
                case MSG_TYPE_TXET:
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.a4i);
                    holder.errorIcon = (ImageView) convertView.findViewById(R.id.a4e);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.a44);
                    holder.textView = (TextView) convertView.findViewById(R.id.a46);
                    holder.durationView = (TextView) convertView.findViewById(R.id.a45);
                    holder.sendingLabel = (TextView) convertView.findViewById(R.id.a4h);
                    holder.statusText = (TextView) convertView.findViewById(R.id.a4k);
                    holder.resendButton = (TextView) convertView.findViewById(R.id.a4f);
                    break;
                case MSG_TYPE_AUDIO:
                    holder.pictureView = (ImageView) convertView.findViewById(R.id.a4_);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.a44);
                    holder.textView = (TextView) convertView.findViewById(R.id.a4a);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.a4i);
                    holder.errorIcon = (ImageView) convertView.findViewById(R.id.a4e);
                    holder.durationView = (TextView) convertView.findViewById(R.id.a45);
                    holder.audioIcon = (ImageView) convertView.findViewById(R.id.a4b);
                    holder.audioLengthText = (TextView) convertView.findViewById(R.id.a4c);
                    holder.sendingLabel = (TextView) convertView.findViewById(R.id.a4h);
                    holder.statusText = (TextView) convertView.findViewById(R.id.a4k);
                    holder.resendButton = (TextView) convertView.findViewById(R.id.a4f);
                    break;
                case MSG_TYPE_IMAGE:
                    holder.pictureView = (ImageView) convertView.findViewById(R.id.a48);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.a44);
                    holder.textView = (TextView) convertView.findViewById(R.id.a4n);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.a49);
                    holder.errorIcon = (ImageView) convertView.findViewById(R.id.a4e);
                    holder.durationView = (TextView) convertView.findViewById(R.id.a45);
                    holder.sendingLabel = (TextView) convertView.findViewById(R.id.a4h);
                    holder.statusText = (TextView) convertView.findViewById(R.id.a4k);
                    holder.resendButton = (TextView) convertView.findViewById(R.id.a4f);
                    break;
                case MSG_TYPE_USERDATA:
                    holder.textView = (TextView) convertView.findViewById(R.id.a46);
                    break;
                default:
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Audio rows get their views cached above but are not bound here, so they show only the
        // time header and the avatar.
        switch (message.getType()) {
            case MSG_TYPE_TXET:
                bindText(message, holder, position);
                break;
            case MSG_TYPE_USERDATA:
                bindUserData(message, holder, position);
                break;
            case MSG_TYPE_IMAGE:
                bindImage(message, holder, position);
                break;
            default:
                break;
        }

        if (holder.timeView != null) {
            // Message dates are stored in seconds and converted to milliseconds for formatting.
            holder.timeView.setText(DateUtil.formatTime(message.getDate() * 1000L));
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.timeView.getLayoutParams();
            // The first row takes the R.dimen.c spacing; every other row gets the margin cached at
            // inflation, since recycled views may carry the first row's value.
            layoutParams.topMargin = position == 0 ? ResUtil.getDimen(R.dimen.c) : holder.timeTopMargin;
            holder.timeView.setLayoutParams(layoutParams);
            // The header shows on the first row, on every user-data row, and wherever at least two
            // minutes have passed since the previous message; it is hidden otherwise.
            if (position == 0) {
                holder.timeView.setVisibility(View.VISIBLE);
            } else if (message.getType() == MessageType.MSG_TYPE_USERDATA) {
                holder.timeView.setVisibility(View.VISIBLE);
            } else if (isTimeGap(message.getDate(), messages.get(position - 1).getDate())) {
                holder.timeView.setVisibility(View.VISIBLE);
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
        }

        if (holder.avatarView != null) {
            loadAvatar(holder.avatarView, message);
        }

        return convertView;
    }

    /**
     * Works on second timestamps and ignores order. Example: 130 seconds apart gives 2 minutes and
     * true, while 119 seconds gives 1 minute and false.
     */
    private boolean isTimeGap(long time1, long time2) {
        // Only whole minutes count, because the division truncates.
        long sec = Math.abs(time1 - time2);
        // 相隔分钟
        int minute = (int) sec / 60;
        return minute >= 2 ? true : false;
    }

    // listview component
    class ViewHolder {
        // 内容
        TextView textView;
        /**
         * Every field stays null when the inflated layout lacks that id, or when the message
         * type's branch does not look it up.
         */
        ImageView avatarView;
        TextView durationView;
        TextView timeView;
        /**
         * Top margin read from the time view's layout params when the row was first created.
         */
        int timeTopMargin;

        // message status
        ProgressBar progressBar;
        ImageView errorIcon;

        /**
         * Shown only for failed sends of the user's own text or picture messages; a tap routes
         * through resendMessage.
         */
        TextView resendButton;

        TextView sendingLabel;

        // 音频
        ImageView audioIcon;
        TextView audioLengthText;

        // 图片
        ImageView pictureView;
        TextView statusText;
    }

    /**
     * Only text and image messages can be resent; each goes to its own FriendsChatActivity method,
     * and other types are ignored.
     */
    private void resendMessage(ChatMessage message) {
        switch (message.getType()) {
            case MSG_TYPE_TXET:
                ((FriendsChatActivity) context).resendTextMessage(message);
                break;
            case MSG_TYPE_IMAGE:
                ((FriendsChatActivity) context).resendPictureMessage(message);
                break;
            default:
                break;
        }
    }

    /**
     * load text message
     */
    private void bindText(final ChatMessage message, final ViewHolder holder, int position) {
        // 发送者为自己时，显示发送状态
        if (getMessageDirection(message) == 0) {
            // All status views are hidden before the current status is applied, because a recycled
            // row may still show a previous message's failure or progress state.
            holder.sendingLabel.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.errorIcon.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            holder.resendButton.setVisibility(View.GONE);

            // message status
            switch (message.getStatus()) {
                // A failed send shows the error icon, status text and resend button, and the
                // listener captures this row's message.
                case MessageStatusSendingFailed:
                    holder.errorIcon.setVisibility(View.VISIBLE);
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.resendButton.setVisibility(View.VISIBLE);
                    holder.resendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resendMessage(message);
                        }
                    });
                    break;

                // Only the progress bar is shown while a send is in progress; any other status
                // leaves everything hidden.
                case MessageStatusSending:
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        // Received text rows skip the status block, so their layout need not contain the status
        // views.
        holder.textView.setText(message.getText());
        holder.textView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The copied text is trimmed first. Returning false leaves the long press
                // unconsumed, so other long-click handling on the row can still run.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, holder.textView.getText().toString().trim()));
                ToastUtil.show(context, ResUtil.getString(R.string.zq));
                return false;
            }
        });
    }

    /**
     * User-data rows show only the message text, with no status views and no click handling.
     */
    private void bindUserData(ChatMessage message, ViewHolder holder, int position) {
        holder.textView.setText(message.getText());
    }

    /**
     * Same status handling as bindText for the user's own picture messages, then the picture is
     * loaded by bindPicture.
     */
    private void bindImage(final ChatMessage message, final ViewHolder holder, int position) {
        // 发送者为自己时，显示发送状态
        if (getMessageDirection(message) == 0) {
            holder.sendingLabel.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.errorIcon.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            holder.resendButton.setVisibility(View.GONE);

            // message status
            switch (message.getStatus()) {
                case MessageStatusSendingFailed:
                    holder.errorIcon.setVisibility(View.VISIBLE);
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.resendButton.setVisibility(View.VISIBLE);
                    holder.resendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resendMessage(message);
                        }
                    });
                    break;
                case MessageStatusSending:
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        bindPicture(holder, message);
    }

    /**
     * The sender name is parsed as a number and compared with the logged-in user code. A name that
     * is not numeric throws, gets logged, and the avatar is left unchanged.
     */
    private void loadAvatar(ImageView avatarView, ChatMessage message) {

        try {
            String logo = null;
            if (Long.parseLong(message.getSender().getName()) == AppState.UserSession.UserCode) {
                logo = mineLogo;
            } else {
                // Any sender other than the current user is taken to be the chat partner returned
                // by FriendsChatActivity.
                ChatMedia chatMedia = ((FriendsChatActivity) context).getTargetUser().getIcon();
                logo = chatMedia != null ? chatMedia.getName() : null;
            }
            imageLoader.displayImage(logo, avatarView, avatarOptions);
        } catch (Exception e) {
            Logger.d("FriendsChatAdapter", e.getMessage());
        }
    }

    /**
     * An http media name counts as loaded and is shown from the network. Otherwise the local path
     * counts as loaded only if the file exists, and it is shown as a file URI either way.
     */
    private void bindPicture(ViewHolder holder, final ChatMessage message) {
        final boolean isLoaded;
        if (holder != null && holder.pictureView != null) {
            String path = null;
            String thumbURL = null;
            if (message != null && message.getMedia() != null) {
                path = message.getMedia().getPath();
                thumbURL = message.getMedia().getName();
            }
            if (ImageUtil.isHttpUrl(thumbURL)) {
                isLoaded = true;
                // The progress bar is toggled here only for received pictures; for sent ones it
                // stays under bindImage's send-status control.
                if (getMessageDirection(message) == 1) {
                    holder.progressBar.setVisibility(View.GONE);
                }
                imageLoader.displayImage(thumbURL, holder.pictureView, pictureOptions);
            } else {
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    isLoaded = true;
                    if (getMessageDirection(message) == 1) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                } else {
                    isLoaded = false;
                    if (getMessageDirection(message) == 1) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                }
                imageLoader.displayImage(ImageUtil.toFileUri(path), holder.pictureView, pictureOptions);
            }

            // isLoaded is fixed when the row is bound, so a picture that finishes downloading
            // later still asks for a download until the row is bound again.
            holder.pictureView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isLoaded) {
                        openImageViewer(message);
                    } else {
                        // A tap on a picture that is not loaded shows a toast and asks ChatApi to
                        // download the media instead of opening the viewer.
                        ToastUtil.show(context, ResUtil.getString(R.string.zj));
                        // 下载图片资源
                        imManager.downloadMedia(message);
                    }
                }
            });
        }
    }

    /**
     * Collects the pictures of every message whose media is not null and opens ImageViewActivity
     * at the tapped one. Afterwards FriendsChatActivity is told it does not need to resume.
     */
    private void openImageViewer(ChatMessage message) {
        String path = message.getMedia().getPath();
        String url = message.getMedia().getName();
        // 获取列表中所有的图片
        ArrayList<String> pictures = new ArrayList<String>();
        // Each entry uses the media's local path as a file URI when the path is non-empty, or else
        // its http name; media with neither is skipped.
        int len = messages.size();
        int count = 0;
        int position = 0;
        // count grows only for entries that don't match the tapped one, so position ends up as
        // that entry's index. Example: [local a, url b, local c] with b tapped gives position 1.
        for (int i = 0; i < len; i++) {
            ChatMessage msg = messages.get(i);
            if (msg != null && msg.getMedia() != null) {
                String _path = msg.getMedia().getPath();
                String _url = msg.getMedia().getName();
                if (!TextUtils.isEmpty(_path)) {
                    String _pathUri = ImageUtil.toFileUri(_path);
                    pictures.add(_pathUri);

                    if (TextUtils.equals(ImageUtil.toFileUri(path), _pathUri)) {
                        position = count;
                    } else {
                        count++;
                    }
                } else {
                    if (ImageUtil.isHttpUrl(_url)) {
                        pictures.add(_url);
                        if (TextUtils.equals(url, _url)) {
                            position = count;
                        } else {
                            count++;
                        }
                    }
                }
            }
        }

        // 打开展示图片展示页面
        context.startActivity(new Intent(context, ImageViewActivity.class).putStringArrayListExtra(
                "imagePathKey", pictures).putExtra("imagePositionKey", position));
        ((FriendsChatActivity) context).setIsNeedResume(false);
    }
}
