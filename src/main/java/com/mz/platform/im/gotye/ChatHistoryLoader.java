/*
 * Pages one peer conversation's history for a MessageLoadCallback, drawing first on the list the
 * chat SDK holds in memory, then on the local database, then on the server. open() loads the first
 * page and close() the next; both compute on the caller's thread or an AsyncTask worker and post
 * the result to the handler, whose cases 0, 1 and 3 record the first message's time and call the
 * listener. useLocalPaging, initialCount, pageNumber and reachedEnd carry the switch from SDK
 * lists to database offsets across calls. Once the database runs out, case 2 asks the server,
 * whose replies are saved locally and posted back as case 3.
 */
package com.mz.platform.im.gotye;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mz.mall.mine.friendchat.FriendsBusiness;
import com.mz.mall.mine.friendchat.FriendsMessageBean;
import com.mz.mall.mine.friendchat.FriendsMessageRequestBean;
import com.mz.mall.mine.friendchat.ImageUtil;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.im.core.ChatMessage;
import com.mz.platform.im.core.ChatSession;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.core.MessageLoadCallback;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.Logger;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * load chat history
 */
public class ChatHistoryLoader extends ChatSession
{
    /** context */
    private Context             context;
    /** the current logged user */
    private ChatUser            selfUser;
    /** the other side user */
    private ChatUser            peerUser;
    /** get messages by page */
    private int                 pageSize;
    /** result callback */
    private MessageLoadCallback listener;
    /** current paged data */
    private int                 pageIndex;
    /** record the whole messages */
    private List<ChatMessage>   messages;
    /** true; use local paging */
    private boolean             useLocalPaging;
    /** use local paging record */
    private int                 pageNumber;
    /** use local page size count */
    private int                 initialCount;
    /** reached end flag */
    private boolean             reachedEnd;
    /** last message time */
    private long                lastMessageTime;
    /** record not downloaded message */
    private List<ChatMessage>   pendingMediaMessages;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the loader, so
     * listener callbacks and server requests start there. msg.what picks the action and arg2
     * carries the end flag or page state passed on to onResult. In case 1, arg1 tells whether the
     * page came from database paging (1) or from the SDK-backed list (0).
     */
    @SuppressLint("HandlerLeak")
    private Handler             handler = new Handler() {

                                            @Override
                                            public void handleMessage(Message msg) {
                                                switch (msg.what)
                                                {
                                                    // initialize the message list
                                                    case 0: {
                                                        @SuppressWarnings("unchecked")
                                                        List<ChatMessage> firstPage = (List<ChatMessage>)msg.obj;
                                                        // The first message's time becomes the upper bound
                                                        // for the next server request in case 2; an empty or
                                                        // null page resets it to 0.
                                                        recordLastMessageTime(firstPage);
                                                        // Only cases 0 and 1 scan pages for media files
                                                        // missing on disk; server pages posted as case 3 are
                                                        // not scanned.
                                                        downloadMissingMedia(firstPage);
                                                        if (listener != null) {
                                                            // The third argument is always true for the first
                                                            // page.
                                                            listener.onResult(firstPage, msg.arg2, true);
                                                        }
                                                        break;
                                                    }
                                                    // load the next page
                                                    case 1: {
                                                        @SuppressWarnings("unchecked")
                                                        List<ChatMessage> nextPage = (List<ChatMessage>)msg.obj;
                                                        recordLastMessageTime(nextPage);
                                                        downloadMissingMedia(nextPage);
                                                        if (listener != null) {
                                                            // arg1 is 1 only when close() paged from the
                                                            // database, so the third argument is true for
                                                            // SDK-backed pages and false for database pages.
                                                            listener.onResult(nextPage, msg.arg2, msg.arg1 != 1);
                                                        }
                                                        break;
                                                    }
                                                    // request more history from the server
                                                    case 2: {
                                                        if (peerUser != null)
                                                        {
                                                            // With no recorded time, for example after an empty
                                                            // page, the request asks for history up to now.
                                                            if (lastMessageTime == 0) {
                                                                lastMessageTime = System.currentTimeMillis();
                                                            }
                                                            // The peer's name is used as the numeric user code;
                                                            // Long.parseLong throws NumberFormatException if it
                                                            // is not a decimal number.
                                                            long i = Long.parseLong(peerUser.getName());
                                                            // The request is built from that code, 1, the page
                                                            // size and lastMessageTime formatted with a literal
                                                            // T between date and time.
                                                            FriendsMessageRequestBean requestBean = new FriendsMessageRequestBean(i, 1,
                                                                    pageSize, DateUtil.format(lastMessageTime, "yyyy-MM-dd'T'HH:mm:ss"));
                                                            requestHistory(requestBean);
                                                        }
                                                        break;
                                                    }
                                                    // add messages to list
                                                    case 3: {
                                                        @SuppressWarnings("unchecked")
                                                        List<ChatMessage> firstPage = (List<ChatMessage>)msg.obj;
                                                        // Server pages update the time bound too, so a
                                                        // further case 2 continues from this page's first
                                                        // message.
                                                        recordLastMessageTime(firstPage);
                                                        if (listener != null) {
                                                            // arg2 is requestHistory's page state: 1 for a full
                                                            // page or a failed request, 2 for a short or
                                                            // unparsable reply.
                                                            listener.onResult(firstPage, msg.arg2, false);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        };

    public ChatHistoryLoader(Context context, ChatUser user, int pageCount, MessageLoadCallback listener) {
        this.context = context;
        this.peerUser = user;
        this.pageSize = pageCount;
        this.listener = listener;
        // The logged-in user is read once here; if it is null the SDK list is never consulted and
        // every database query returns null.
        this.selfUser = ChatApi.getInstance().getCurrentUser();
    }

    @Override
    public void open() {
        // Resetting pageIndex to 1 and dropping the held list makes refreshMessageList rebuild the
        // first pageSize messages from scratch.
        pageIndex = 1;
        messages = null;
        // Runs synchronously on the caller's thread; only the hand-off to the handler goes through
        // the AsyncTask.
        refreshMessageList();
        new AsyncTask<Integer, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Integer... params) {
                return loadFirstPage(params);
            }

            protected Boolean loadFirstPage(Integer... params) {
                List<ChatMessage> firstPage;
                boolean end;
                // When no list is held, the first page comes straight from database paging at page
                // 1.
                if (messages == null)
                {
                    pageNumber = 1;
                    firstPage = queryCurrentPage();
                    // A null database result is treated as an empty, final page.
                    if (firstPage == null) {
                        firstPage = new ArrayList<ChatMessage>();
                        end = true;
                    } else {
                        // A page shorter than pageSize means nothing older remains locally.
                        end = firstPage.size() < pageSize;
                    }
                } else {
                    // Otherwise the whole list refreshMessageList built is the first page; with
                    // pageSize 20, a list of 12 is flagged as the end.
                    end = messages.size() < pageSize;
                    firstPage = messages;
                }
                // Posted as case 0 with the end flag in arg2, where 1 means no more data.
                handler.obtainMessage(0, 0, end ? 1 : 0, firstPage).sendToTarget();
                return null;
            }
        }.execute(0);
    }

    @Override
    public void close() {
        // While paging still uses the SDK list, the next page is served by growing pageIndex and
        // re-slicing that list on the caller's thread.
        if (!useLocalPaging) {
            pageIndex++;
            refreshMessageList();
            // The listener gets the whole cumulative list, not just the new page; with pageSize
            // 20, pageIndex 2 and 35 messages, 35 < 40 sets the end flag.
            boolean end = messages.size() < pageIndex * pageSize;
            handler.obtainMessage(1, 0, end ? 1 : 0, messages).sendToTarget();
        } else {
            // Once paging has moved to the database, each call reads the next pageSize rows on an
            // AsyncTask worker.
            new AsyncTask<Integer, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(Integer... params) {
                    return loadNextPage(params);
                }

                protected Boolean loadNextPage(Integer... params) {
                    if (!reachedEnd)
                    {
                        List<ChatMessage> nextPage;
                        boolean end;
                        // pageNumber rises before the query, so the database offset moves one page
                        // further on each call.
                        pageNumber++;
                        nextPage = queryCurrentPage();
                        // set reached end flag
                        if (nextPage == null) {
                            nextPage = new ArrayList<ChatMessage>();
                            reachedEnd = true;
                            end = true;
                        } else if (nextPage.size() < pageSize) {
                            // A short page marks the database as exhausted, so the next close()
                            // goes to the server instead.
                            reachedEnd = true;
                            end = true;
                        } else {
                            end = false;
                        }
                        // arg1 = 1 tells case 1 that this page came from the database.
                        handler.obtainMessage(1, 1, end ? 1 : 0, nextPage).sendToTarget();
                    }
                    else
                    {
                        // if reached end, send server request message
                        handler.obtainMessage(2).sendToTarget();
                    }
                    return null;
                }
            }.execute(0);
        }
    }

    /**
     * refresh the list
     */
    private void refreshMessageList() {
        // Brings messages up to pageIndex * pageSize entries, preferring the SDK's in-memory list
        // and topping up from the database once that list has no more; it sets useLocalPaging, and
        // sets reachedEnd when the database returns fewer rows than asked.
        int size;
        List<ChatMessage> chatmessages = null;
        // Without a logged-in user the SDK list stays null, which forces the database branch
        // below.
        if (selfUser != null) {
            // The true flag is passed to getMessageList as its download flag.
            chatmessages = ChatApi.getInstance().getMessages(peerUser, true);
        }

        if (messages == null) {
            messages = new ArrayList<ChatMessage>();
        }

        // Target count for the current page index: pageIndex 2 with pageSize 20 gives 40.
        size = pageIndex * pageSize;
        // If the held list is already longer than the SDK list, or equal to it and not short of
        // the target, nothing changes.
        if (chatmessages != null)
        {
            // all sdk messages already loaded
            if (messages.size() == chatmessages.size())
            {
                // no more data
                if (chatmessages.size() < size)
                {
                    // The SDK list is fully consumed and shorter than the target, so the remainder
                    // comes from the database from now on.
                    useLocalPaging = true;
                    // With target 40 and 30 messages held, the database is asked for 10 rows from
                    // offset 0, placed before the held 30; queryPage also records 10 as
                    // initialCount, the offset later pages start from.
                    int newSize = size - messages.size();
                    List<ChatMessage> newMessages = queryPage(newSize);
                    if (newMessages != null) {
                        newMessages.addAll(messages);
                        this.messages = newMessages;
                        if (newMessages.size() < size) {
                            reachedEnd = true;
                        }
                    } else {
                        reachedEnd = true;
                    }
                }
            } else if (messages.size() < chatmessages.size()) {
                // The SDK has more messages than are held, so its list is taken whole or cut to
                // the target.
                if (chatmessages.size() < size)
                {
                    // The sizes now match, so the second pass falls into the database top-up above
                    // and the recursion stops there.
                    messages = chatmessages;
                    // check again whether sdk paging is still usable
                    refreshMessageList();
                }
                // new query now result page over require size
                else if (chatmessages.size() > size) {
                    // Keeps only the first size entries; subList returns a view backed by the SDK
                    // list.
                    messages = chatmessages.subList(0, size);
                }
                // new query result page exactly as page size
                else {
                    messages = chatmessages;
                }
            }
        }
        else
        {
            // With no SDK list at all, the whole target is loaded from the database from offset 0.
            useLocalPaging = true;
            List<ChatMessage> newMessages = queryPage(size);
            if (newMessages != null) {
                messages = newMessages;
                if (newMessages.size() < size) {
                    reachedEnd = true;
                }
            } else {
                reachedEnd = true;
            }
        }
    }

    /**
     * use the local db query method
     */
    private List<ChatMessage> queryPage(int size) {
        List<ChatMessage> fm = null;
        if (selfUser != null && peerUser != null)
        {
            // Recorded only when the query runs, so queryCurrentPage skips exactly the rows loaded
            // here.
            initialCount = size;
            // Reads size rows from offset 0 for this pair of users, identified by name.
            fm = FriendsBusiness.loadChatMessages(context, selfUser.getName(), peerUser.getName(), 0, size);
        }
        return fm;
    }

    /**
     * use local db paging to load more messages
     */
    private List<ChatMessage> queryCurrentPage() {
        List<ChatMessage> fm = null;
        if (selfUser != null && peerUser != null) {
            // skip the initially loaded messages and the pages before
            int messageCount = initialCount + (pageNumber - 1) * pageSize;
            // With initialCount 10, pageSize 20 and pageNumber 2, the value passed is 10 + 1 * 20
            // = 30.
            fm = FriendsBusiness.loadChatMessages(context, selfUser.getName(), peerUser.getName(), messageCount, pageSize);
        }
        return fm;
    }

    /**
     * request server to grab more info
     */
    private void requestHistory(final FriendsMessageRequestBean request) {
        // Sends the request bean's four fields as parameters; each shown callback of the
        // ApiHandler ends by posting case 2 or case 3 to the handler.
        RequestParams params = new RequestParams();
        params.put("UserCode", request.UserCode);
        params.put("PageIndex", request.PageIndex);
        params.put("PageSize", request.PageSize);
        params.put("EndTime", request.EndTime);
        Logger.d("GotyeChatHistory", request.toString());
        FriendsBusiness.requestFriendPage(context, params, new ApiHandler<JSONObject>(context) {

            @Override
            public void onSuccess(JSONObject t) {
                final ArrayList<FriendsMessageBean> list = FriendsBusiness.parseFriendsMessages(t.toString());
                if (list != null)
                {
                    // 1: a full page was returned, 2: fewer messages than requested
                    final int pageState = list.size() >= request.PageSize ? 1 : 2;
                    // Saving and converting run on a new thread; results return through the
                    // handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<ChatMessage> messages = null;
                            if (selfUser != null) {
                                // Messages are stored before conversion, so later database paging
                                // can find them.
                                FriendsBusiness.saveFriendMessages(context, selfUser.getName(), list);
                            }
                            if (list != null) {
                                // Reversed in place before conversion, so afterwards index 0 holds
                                // the entry the server returned last.
                                Collections.reverse(list);
                                messages = FriendsBusiness.toChatMessages(list);
                                // If entries arrived but none converted into chat messages,
                                // nothing is shown; the time bound moves to the first reversed
                                // entry and case 2 asks the server again.
                                if (list.size() > 0 && (messages == null || messages.size() == 0)) {
                                    // use the time of the first message for the next request
                                    String time = DateUtil.format(list.get(0).SendTime, "yyyy-MM-dd HH:mm:ss");
                                    // Formatting and then parsing with the same pattern turns
                                    // SendTime into the long value lastMessageTime holds.
                                    lastMessageTime = DateUtil.parse(time, "yyyy-MM-dd HH:mm:ss");
                                    handler.obtainMessage(2).sendToTarget();
                                    return;
                                }
                            }
                            // Converted messages, possibly null or empty, go to case 3 with the
                            // page state in arg2.
                            handler.obtainMessage(3, 0, pageState, messages).sendToTarget();
                        }
                    }).start();
                }
                else
                {
                    // no messages parsed
                    handler.obtainMessage(3, 0, 2, list).sendToTarget();
                }
            }

            @Override
            public void onError2(int errorCode, String errorDesc) {
                // The error text is shown to the user, then case 3 reports a null result with page
                // state 1.
                ToastUtil.show(context, ApiHelper.getErrorDesc(errorDesc));
                handler.obtainMessage(3, 0, 1, null).sendToTarget();
            }
        });
    }

    /**
     * record last message time
     */
    private void recordLastMessageTime(List<ChatMessage> messages) {
        // getDate() is multiplied by 1000, so it is taken as seconds: a value of 5 becomes 5000
        // ms.
        if (messages != null && messages.size() > 0)
        {
            // use the first message's time in milliseconds
            lastMessageTime = messages.get(0).getDate() * 1000L;
        }
        else
        {
            // Zero makes the next case 2 request use the current time.
            lastMessageTime = 0;
        }
    }

    /**
     * check if attachment file not exist
     */
    private void downloadMissingMedia(List<ChatMessage> messages) {
        if (messages == null)
            return;

        // Created on first use; entries are only ever added, so each missing path is requested at
        // most once per loader.
        if (pendingMediaMessages == null) {
            pendingMediaMessages = new ArrayList<ChatMessage>();
        }

        for (int i = 0; i < messages.size(); i++) {
            ChatMessage message = messages.get(i);
            // Only messages with media are checked; for the Gotye adapter the media name is its
            // URL, and http URLs are skipped.
            if (message != null && message.getMedia() != null) {
                // not url path
                if (!ImageUtil.isHttpUrl(message.getMedia().getName())) {
                    String path = message.getMedia().getPath();
                    // A missing file is queued only when a non-empty local path is known.
                    if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
                        // not exist, add to missing download list
                        boolean added = true;
                        // The duplicate check compares local paths, not message identity.
                        for (int j = 0; j < pendingMediaMessages.size(); j++) {
                            ChatMessage m = pendingMediaMessages.get(j);
                            if (m != null && m.getMedia() != null && TextUtils.equals(m.getMedia().getPath(), path)) {
                                added = false;
                                break;
                            }
                        }
                        // For the Gotye adapter, ChatApi.deleteMessage forwards to
                        // downloadMediaInMessage, whose completion reaches listeners as
                        // onMessageRemoved.
                        if (added) {
                            pendingMediaMessages.add(message);
                            // gotye downloaded method
                            ChatApi.getInstance().deleteMessage(message);
                        }
                    }
                }
            }
        }

    }
}
