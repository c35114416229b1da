/*
 * Shows the friend list in a sticky-header pull-to-refresh list. parseItems turns a JSON array
 * into FriendsBean items, moves entries whose FirstChar is "#" to the end, and marks the first and
 * last item of each run of equal FirstChar. bindItemView uses those flags to show a section letter
 * and to hide the divider under a group's last row. The constructor adds a header, holding the
 * pending-invite badge and an empty-list view, and a footer showing the friend total; parseItems
 * writes to both, so they must exist before data arrives. parseItems also stores the friend count
 * in FriendsBusiness.unsetValue, which FriendsInviteAdapter reads.
 */
package com.mz.mall.mine.friendchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.platform.common.PrivilegeCache;
import com.mz.platform.common.consts.OrgTitleBean;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.widget.RoundedCountView;
import com.mz.platform.widget.pulltorefresh.AdapterConfig;
import com.mz.platform.widget.pulltorefresh.CachedPagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;
import com.mz.platform.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表的Adapter
 */
public class FriendsContactAdapter extends CachedPagingAdapter {

    /**
     * Options are fetched by fixed factory ids: titleOptions for the org title icon, avatarOptions
     * for the avatar.
     */
    private DisplayOptions titleOptions;
    private DisplayOptions avatarOptions;
    private ImageLoader imageLoader;

    /**
     * Told when the header's pending-invites row is tapped; may be null, which the click handler
     * checks.
     */
    private OnEnterListListener listener;

    private View headerView;
    private TextView footerView;
    /**
     * Assigned in createHeaderView; until then updateHeaderCount and hideHeaderCount do nothing.
     */
    private RoundedCountView countView;//待接受列表的邀请的数量
    private View emptyView2;//好友数量为0时显示

    /**
     * super must run first, because initView reads the inherited context and listView fields.
     */
    public FriendsContactAdapter(Context context, PullToRefreshSwipeListView refreshListView, OnEnterListListener listener, AdapterConfig config) {
        super(context, refreshListView, config);
        initView(context, listener);
    }

    /**
     * The base class passes untyped items; the cast means every item in this adapter must be a
     * FriendsBean.
     */
    @Override
    protected void onItemClick2(int position, Object item) {
        onItemClick4(position, (FriendsBean) item);
    }

    @Override
    protected void bindItemView(Object holder, Object item, int position) {
        bindItemView((ContactViewHolder) holder, (FriendsBean) item, position);
    }

    @Override
    protected Object createHolder(View view) {
        return createViewHolder(view);

    }

    /**
     * Runs once from the constructor, so each list gets exactly one header and one footer.
     */
    private void initView(Context context, OnEnterListListener listener) {
        avatarOptions = DisplayOptionsFactory.getOptions(3008);
        titleOptions = DisplayOptionsFactory.getOptions(3025);
        imageLoader = ImageLoader.getInstance(context);
        this.listener = listener;

        //header and footer view
        StickyListHeadersListView listView = this.listView.getRefreshableView();
        // createHeaderView also reads the cached invite count, so the badge shows a value before
        // any list data loads.
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(createFooterView());
    }

    /**
     * titleBean is the bean last bound into this row; the async title callbacks compare against it
     * to detect that the row was reused for another friend.
     */
    class ContactViewHolder {//方便bindItemView()
        public TextView sectionView;
        public ImageView avatarView;
        public TextView nameView;
        public ImageView titleIconView;
        public View divider;
        public FriendsBean titleBean;
    }

    /**
     * 每项的数据绑定函数
     *
     * @param holder
     * @param item
     * @param position
     */
    protected void bindItemView(final ContactViewHolder holder, FriendsBean item, int position) {
        // Section label and divider follow the flags set in parseItems. For FirstChar A,A,B: the
        // first A shows "A" and keeps its divider, the second A hides its divider as the last of
        // its group, and B shows "B" with no divider.
        FriendsBean bean = item;

        holder.sectionView.setVisibility(bean.isFirstInGroup ? View.VISIBLE : View.GONE);
        //关键
        if (bean.isFirstInGroup) {
            holder.sectionView.setVisibility(View.VISIBLE);
            holder.sectionView.setText(bean.FirstChar);
        } else {
            holder.sectionView.setVisibility(View.GONE);
        }

        holder.divider.setVisibility(bean.isLastInGroup ? View.GONE : View.VISIBLE);

        //初始化Logo
        imageLoader.displayImage(bean.Logo, holder.avatarView, avatarOptions);
        //初始化NickName
        holder.nameView.setText(bean.NickName);
        // Recorded before the async load so the callbacks below can drop results for a row that
        // was rebound meanwhile.
        holder.titleBean = bean;
        // An OrgTitle of 0 or less means no title, so the icon is hidden and no lookup runs.
        if (bean.OrgTitle > 0) {
            holder.titleIconView.setVisibility(View.VISIBLE);
            PrivilegeCache.getInstance().loadOrgTitles(context, bean.OrgTitle, new PrivilegeCache.OrgTitleCallback() {
                @Override
                public void onOrgTitles(List<OrgTitleBean> orgTitles) {

                }

                @Override
                public void onOrgTitle(OrgTitleBean orgTitle) {
                    // Reference comparison: a rebound row holds a different bean, so a late result
                    // must not overwrite its icon.
                    if (holder.titleBean != bean) {
                        return;
                    }
                    // A null title reaches the loader as a null URL, leaving the outcome to
                    // titleOptions.
                    String url = orgTitle != null ? orgTitle.Logo : null;
                    imageLoader.displayImage(url, holder.titleIconView, titleOptions);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    if (holder.titleBean != bean) {
                        return;
                    }
                    imageLoader.displayImage(null, holder.titleIconView, titleOptions);
                }
            });
        } else {
            holder.titleIconView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createItemView(int position) {
        final LayoutInflater lInflater = LayoutInflater.from(context);
        return lInflater.inflate(R.layout.cq, null);
    }

    /**
     * 创建ViewHolder：方便bindItemView()
     *
     * @param convertView
     * @return
     */
    protected ContactViewHolder createViewHolder(final View convertView) {
        // Each id must exist in the layout from createItemView; bindItemView uses every field
        // except titleBean without a null check.
        ContactViewHolder holder = new ContactViewHolder();
        holder.sectionView = (TextView) convertView.findViewById(R.id.a0j);
        holder.avatarView = (ImageView) convertView.findViewById(R.id.a05);
        holder.nameView = (TextView) convertView.findViewById(R.id.g1);
        holder.titleIconView = (ImageView) convertView.findViewById(R.id.a07);
        holder.divider = convertView.findViewById(R.id.a0k);
        return holder;
    }

    /**
     * 重写"onItemClick"实现点击
     *
     * @param position
     * @param item
     */
    protected void onItemClick4(int position, FriendsBean item) {
        FriendsBean bean = item;
        // Friends are identified to the detail screen by OrgCode.
        FriendsBusiness.openFriendDetail(context, bean.OrgCode);
    }

    /**
     * 加载数据失败后
     *
     * @param errorCode
     * @param errorMessage
     */
    @Override
    public void onRequestError(int errorCode, String errorMessage) {
        super.onRequestError(errorCode, errorMessage);
    }

    @SuppressLint("InflateParams")
    private View createFooterView() {
        // Inflated once and cached; applyCachedItems later writes the friend total into this same
        // TextView.
        if (footerView == null) {
            footerView = (TextView) LayoutInflater.from(context).inflate(R.layout.co, null);
        }
        return footerView;
    }

    @SuppressLint("InflateParams")
    private View createHeaderView() {
        // The view is cached, but the lines below run on every call, re-reading the stored count
        // and re-attaching the click listener.
        if (headerView == null) {
            headerView = LayoutInflater.from(context).inflate(R.layout.cp, null);
        }

        countView = (RoundedCountView) headerView.findViewById(R.id.a0h);
        emptyView2 = headerView.findViewById(R.id.a0i);

        //从缓存中读取待接受邀请的数量
        int count = PreferenceStore.getInstance(context).getInt(
                FriendsBusiness.newInviteCountKey(), 0);
        updateHeaderCount(count);

        //添加待接受邀请项的监听者
        headerView.findViewById(R.id.a0f).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEnterList();
                }
            }
        });

        return headerView;
    }

    /**
     * 在底部显示好友数量
     *
     * @param cachedList
     */
    private void applyCachedItems(List<FriendsBean> cachedList) {
        // The total is the size of the parsed list, inserted into the yb format string.
        String tip = String.format(context.getString(R.string.yb), cachedList.size());
        footerView.setText(tip);
    }

    /**
     * 解析数据为列表: 要求UI线程调用
     *
     * @param response
     */
    @Override
    public List<FriendsBean> parseItems(String response) {
        List<FriendsBean> all;
        // Gson can yield null, e.g. for an empty response; the count then becomes 0, the empty
        // view shows, and null is returned.
        all = (ArrayList<FriendsBean>) new Gson().fromJson(
                response, new TypeToken<ArrayList<FriendsBean>>() {
                }.getType());
        //记录好友数量
        FriendsBusiness.unsetValue = all != null ? all.size() : 0;
        if (FriendsBusiness.unsetValue > 0) {
            emptyView2.setVisibility(View.GONE);
            //显示好友数量
            applyCachedItems(all);
            //首字母为"#"的项移到列表末尾
            int pos = all.size() - 1;
            for (int i = all.size() - 1; i >= 0; i--) {
                if ("#".equals(all.get(i).FirstChar)) {
                    moveItemToEnd(all, pos, i);
                    --pos;
                }
            }

            // Index 0 always opens a group. Example: FirstChar A,A,B,# flags item 0 first, item 1
            // last, item 2 first and last, and item 3 first and last.
            int index = 0;
            FriendsBean bean = all.get(index);
            bean.isFirstInGroup = true;
            String lastStr = bean.FirstChar;
            while (++index < all.size()) {
                // A new group starts wherever FirstChar differs from the letter of the current
                // group.
                if (lastStr != null && !lastStr.equals(all.get(index).FirstChar)) {
                    all.get(index - 1).isLastInGroup = true;
                    all.get(index).isFirstInGroup = true;
                    lastStr = all.get(index).FirstChar;
                }
            }
            // This branch only runs with at least one item, so the final item can always close the
            // last group.
            all.get(all.size() - 1).isLastInGroup = true;
        } else {
            emptyView2.setVisibility(View.VISIBLE);
        }

        return all;
    }

    /**
     * Shifts items index+1..itemsSize left by one and puts the item from index at itemsSize.
     * Requires index ≤ itemsSize < items.size(). For index 1 and itemsSize 3, [a,b,c,d] becomes
     * [a,c,d,b].
     */
    private static <T> void moveItemToEnd(List<T> items, int itemsSize, int index) {
        //将第index个元素移动到itemsSize位置, 中间的元素依次前移
        final T item = items.get(index);
        for (int i = index; i < itemsSize; ++i) {
            items.set(i, items.get(i + 1));
        }
        items.set(itemsSize, item);
    }

    /**
     * 更新待接受邀请的数量
     *
     * @param count
     */
    public void updateHeaderCount(int count) {
        if (countView != null) {
            // The count is still set when it is 0 or less; only visibility depends on it being
            // positive.
            countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            countView.setCount(count);
        }
    }

    /**
     * 隐藏待接受邀请的数量
     */
    public void hideHeaderCount() {
        // Only hides the badge; the stored count is left as is.
        if (countView != null) {
            countView.setVisibility(View.GONE);
        }
    }

    /**
     * 进入待接受列表
     */
    public interface OnEnterListListener {
        /**
         * Fired from the header row's click listener in createHeaderView.
         */
        void onEnterList();
    }
}
