/*
 * Shows organizations found by a friend search in a paging list. The rows come either from a use
 * case with request parameters or from a local list. Each row shows a logo, a name and a title
 * badge. Non-friends also get an invite button or a status text, chosen from title pairs that
 * initFields loads asynchronously. The invite button carries its row's bean as a tag, which the
 * shared click handler and the async title-logo callbacks both read. Parsed pages also update an
 * external total-count label.
 */
package com.mz.mall.mine.friendchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.platform.base.PageBean;
import com.mz.platform.common.DictionaryHelper;
import com.mz.platform.common.PrivilegeCache;
import com.mz.platform.common.PrivilegeCache.OrgTitleCallback;
import com.mz.platform.common.PrivilegeCache.PofCallback;
import com.mz.platform.common.consts.OrgTitleBean;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.List;

public class FriendSearchAdapter
    extends BasePagingAdapter<FriendSearchBean, FriendSearchAdapter.FriendSearchViewHolder>
    implements View.OnClickListener {

  private Context mContext;
  private TextView mTvCount;

  /**
   * Pairs loaded under "BarterFriend". This stays null until that load succeeds, and while it is
   * null no non-friend row shows an invite button or a status.
   */
  private List<Integer[]> mBarterTitles;
  private DisplayOptions mLogoOptions;
  private DisplayOptions mTitleLogoOptions;
  private ImageLoader mImageLoader;

  /**
   * With mMode 0, rows of existing friends show no status; any other value shows a status text for
   * them.
   */
  private int mMode;
  private int mTitleType;

  /**
   * Hands the use case and request parameters to the base class, which pages from them.
   */
  public FriendSearchAdapter(Context context, TextView tvCount,
      PullToRefreshSwipeListView pullToRefreshList, String useCase, int mode, int titleType,
      RequestParams requestParams) {
    super(context, pullToRefreshList, useCase, requestParams);
    initFields(context, tvCount, mode, titleType);
  }

  /**
   * Builds the adapter over a list that is already loaded, with no use case or request parameters.
   */
  public FriendSearchAdapter(Context context, TextView tvCount,
      PullToRefreshSwipeListView pullToRefreshList, int mode, int titleType,
      List<FriendSearchBean> localData) {
    super(context, pullToRefreshList, localData);
    initFields(context, tvCount, mode, titleType);

  }

  private void initFields(Context context, TextView tvCount, int mode, int titleType) {
    mContext = context;
    mMode = mode;
    mTitleType = titleType;
    mTvCount = tvCount;
    mLogoOptions = DisplayOptionsFactory.getOptions(3008);
    mTitleLogoOptions = DisplayOptionsFactory.getOptions(3025);
    mImageLoader = ImageLoader.getInstance(mContext);

    // The result arrives later, so notifyDataSetChanged rebinds the rows drawn while mBarterTitles
    // was still null. A failure leaves it null.
    PrivilegeCache.getInstance().loadPof(mContext, "BarterFriend", false,
        new PofCallback() {

          @Override
          public void onLoaded(List<Integer[]> result, int resultSource) {
            mBarterTitles = result;
            notifyDataSetChanged();
          }

          @Override
          public void onFailure(int code, String errorMsg) {}
        });
  }

  /**
   * Friends are handled by mMode. For a non-friend, if mTitleType and the row's OrgTitle form a
   * pair in mBarterTitles, the invite button shows; otherwise a status text shows.
   */
  @Override
  protected void bindItemView(FriendSearchViewHolder holder, FriendSearchBean data, int position) {
    mImageLoader.displayImage(data.Logo, holder.ivLogo, mLogoOptions);
    holder.tvOrgName.setText(data.OrgName);

    if (data.IsFriend) {
      if (mMode == 0) {
        holder.btnInvite.setVisibility(View.GONE);
        holder.tvStatus.setVisibility(View.GONE);
      } else {
        holder.btnInvite.setVisibility(View.GONE);
        holder.tvStatus.setVisibility(View.VISIBLE);
        holder.tvStatus.setText(mContext.getString(R.string.xs));
      }
    } else {
      // 邀请的人群
      if (mBarterTitles == null) {
        holder.btnInvite.setVisibility(View.GONE);
        holder.tvStatus.setVisibility(View.GONE);
      } else {
        if (DictionaryHelper.containsPair(mTitleType, data.OrgTitle, mBarterTitles)) {
          holder.btnInvite.setVisibility(View.VISIBLE);
          holder.tvStatus.setVisibility(View.GONE);
        } else {
          holder.btnInvite.setVisibility(View.GONE);
          holder.tvStatus.setVisibility(View.VISIBLE);
          holder.tvStatus.setText(mContext.getString(R.string.xr));
        }
      }
    }

    // Tagging the button with this bean lets onClick find the row's data. It also lets the async
    // title callbacks detect that the holder has been rebound.
    holder.btnInvite.setTag(data);
    List<FriendSearchBean> datas = getItems();
    int size = datas == null ? 0 : datas.size();
    // Hides the divider on the last row. With 3 items, position 2 equals the pre-decremented size
    // 2, so it is hidden; an empty or null list also hides it.
    if (size == 0 || --size == position) {
      holder.dividerView.setVisibility(View.GONE);
    } else {
      holder.dividerView.setVisibility(View.VISIBLE);
    }

    // A positive OrgTitle shows a logo image fetched through PrivilegeCache; zero or a negative
    // value shows a fixed text instead.
    if (data.OrgTitle > 0) {
      holder.tvTitle.setVisibility(View.GONE);
      holder.ivTitleLogo.setVisibility(View.VISIBLE);
      PrivilegeCache.getInstance().loadOrgTitles(mContext, data.OrgTitle, new OrgTitleCallback() {

        @Override
        public void onOrgTitles(List<OrgTitleBean> result) {}

        @Override
        public void onOrgTitle(OrgTitleBean result) {
          // Holders are reused. If the row was rebound to another bean before this callback ran,
          // the result is dropped rather than drawn over the new row.
          if (holder.btnInvite.getTag() != data) {
            return;
          }
          String titleLogo = null;
          if (result != null) {
            titleLogo = result.Logo;
          }
          mImageLoader.displayImage(titleLogo, holder.ivTitleLogo, mTitleLogoOptions);
        }

        @Override
        public void onFailure(int code, String errorMsg) {
          if (holder.btnInvite.getTag() != data) {
            return;
          }
          mImageLoader.displayImage(null, holder.ivTitleLogo, mTitleLogoOptions);
        }
      });
    } else {
      holder.tvTitle.setText(mContext.getString(R.string.xt));
      holder.tvTitle.setVisibility(View.VISIBLE);
      holder.ivTitleLogo.setVisibility(View.GONE);
    }

  }

  @Override
  @SuppressLint("InflateParams")
  protected View createItemView(int viewType) {
    View itemView = LayoutInflater.from(mContext).inflate(R.layout.cu, null);
    ViewUtils.inject(this, itemView);
    return itemView;
  }

  @Override
  protected void onItemClick2(int position, FriendSearchBean data) {
    super.onItemClick2(position, data);
    // Tapping a row runs the base handling, then opens the merchant shop for the row's OrgCode.
    FriendsBusiness.openMerchantShop(mContext, data.OrgCode);
  }

  @Override
  protected FriendSearchViewHolder createHolder(View itemView) {
    FriendSearchViewHolder holder = new FriendSearchViewHolder();
    holder.ivLogo = (ImageView) itemView.findViewById(R.id.a05);
    holder.tvOrgName = (TextView) itemView.findViewById(R.id.g1);
    holder.tvTitle = (TextView) itemView.findViewById(R.id.a0t);
    holder.ivTitleLogo = (ImageView) itemView.findViewById(R.id.a0b);
    holder.tvStatus = (TextView) itemView.findViewById(R.id.a0u);
    holder.btnInvite = (Button) itemView.findViewById(R.id.a0v);
    holder.dividerView = itemView.findViewById(R.id.a0w);
    // 设置按钮点击事件
    holder.btnInvite.setOnClickListener(this);
    return holder;
  }

  /**
   * Parses one page of FriendSearchBean from the JSON and passes ExtraData to showTotalCount as
   * the total. A null parse or any exception hands null to addPage.
   */
  @Override
  protected void onDataParsed(String result) {
    try {
      PageBean<FriendSearchBean> data =
          new Gson().fromJson(result, new TypeToken<PageBean<FriendSearchBean>>() {}.getType());
      if (data != null) {
        addPage(data.PageData);
        showTotalCount(data.ExtraData);
      } else {
        addPage(null);
      }

    } catch (Exception e) {
      e.printStackTrace();
      addPage(null);
    }
  }

  /**
   * Accepts the count as a Double, Integer or Long; any other type leaves it at 0. A Double such
   * as 12.0 prints as "12.0", and the text before the point parses to 12. Only a positive count
   * fills and shows the label, zero leaves its visibility unchanged, and an exception hides it.
   */
  public void showTotalCount(Object count) {
    try {
      int result = 0;
      if (count instanceof Double) {
        String countParam = String.valueOf(count);
        int pointIndex = countParam.indexOf(".");
        result = Integer.parseInt(countParam.substring(0, pointIndex));
      } else if (count instanceof Integer) {
        result = (Integer) count;
      } else if (count instanceof Long) {
        result = ((Long) count).intValue();
      }
      if (result > 0) {
        mTvCount.setVisibility(View.VISIBLE);
        String countStr = String.format(mContext.getString(R.string.xy), result);
        mTvCount.setText(countStr);
      }
    } catch (Exception e) {
      mTvCount.setVisibility(View.GONE);
    }
  }

  public void requestData() {
    // Only shows the empty state; no request is made here.
    showEmpty();
  }

  @Override
  public void onClick(View v) {
    // The tag holds the bean set in bindItemView. It is sent as an intent extra, so
    // FriendSearchBean has to be serializable or parcelable for this call to compile.
    FriendSearchBean searchBean = (FriendSearchBean) v.getTag();
    Intent intent = new Intent();
    intent.setClass(mContext, FriendsSendInvitationActivity.class);
    intent.putExtra("key_friend_search_bean", searchBean);
    mContext.startActivity(intent);
  }

  /**
   * Keeps the row views found once in createHolder, so binding does not look them up again.
   */
  class FriendSearchViewHolder {
    public ImageView ivLogo;
    public TextView tvOrgName;
    public TextView tvTitle;
    public ImageView ivTitleLogo;
    public TextView tvStatus;
    public Button btnInvite;
    public View dividerView;
  }
}
