package com.mz.mall.enterprise.productmgr;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.mall.enterprise.business.consultation.BusinessConsultationActivity;
import com.mz.mall.enterprise.directionalmgr.DirectionalBtterGoodsMgrActivity;
import com.mz.mall.enterprise.exchangeorder.ExchangeOrderHomeActivity;
import com.mz.mall.enterprise.postorder.PostOrderActivity;
import com.mz.mall.main.MainActivity;
import com.mz.mall.main.mine.MineInfoBean;
import com.mz.mall.main.mine.MineInfoParser;
import com.mz.mall.mine.friendchat.FriendsBusiness;
import com.mz.mall.mine.friendchat.FriendsMainActivity;
import com.mz.mall.mine.orientedbartermsg.BarterTabConstants;
import com.mz.mall.mine.orientedbartermsg.OrientedBarterTradeActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.PrivilegeCache;
import com.mz.platform.common.consts.OrgTitleBean;
import com.mz.platform.im.core.ChatService;
import com.mz.platform.im.support.ChatNotifier;
import com.mz.platform.im.support.ImUtils;
import com.mz.platform.im.support.RefreshListener;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.RoundedCountView;

import java.util.List;

import org.json.JSONObject;

/**
 * 商家界面
 */
public class BusinessmanActivity extends BaseActivity {
	@ViewInject(R.id.cz)
	private LinearLayout mConsultLayout;
	@ViewInject(R.id.da)
	private View mTempLine;
	@ViewInject(R.id.d9)
	private TextView mOrientedBatterLaunchedItem;
	@ViewInject(R.id.d_)
	private LinearLayout mReceievedOrientedBartterItem;
	@ViewInject(R.id.cv)
	private TextView mOrientedGoodsMgr;
	@ViewInject(R.id.cw)
	private View mOrientedGoodsMgrLine;
	@ViewInject(R.id.d8)
	private View mFriendsLine;
	@ViewInject(R.id.cu)
	private LinearLayout mOrientedGoodsMgrItem;
	@ViewInject(R.id.d4)
	private LinearLayout mFriendsItem;
	@ViewInject(R.id.d7)
	private RoundedCountView mFriendUnreadNum;
	@ViewInject(R.id.d2)
	private RoundedCountView mUnreadNum;
	@ViewInject(R.id.d3)
	private ImageView mConsultLine;
	/** 上次看到的咨询数 */
	public static final String LOOKED_CONSULT_NUM = "looked_consult_num";
	
	/** 入口来源 (where_from) */
	private int whereFrom = -1;
	private long orgCode = -1;
	private boolean appStartFromService;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.l);
		Intent intent = getIntent();
		if (intent != null) {
			// where_from 1 shows consultation and friends and loads privileges, 2 hides them and
			// reads org_code; any other value leaves the inflated layout untouched.
			whereFrom = intent.getIntExtra("where_from", -1);
			appStartFromService = getIntent().getBooleanExtra(
					"app_start_from_service", false);
			//组织身份
			orgTitle = intent.getIntExtra("org_tittle", -1);
		}
		
		if (whereFrom == 1) {
			initStatusBar();
			mConsultLayout.setVisibility(View.VISIBLE);
			mFriendsItem.setVisibility(View.VISIBLE);
			setTitle(R.string.pz);
			
			if (orgTitle == -1) {
				loadMineOrgTitle();
			}else {
				//加载数据
				loadOrgTitleList();
			}
			
		} else if (whereFrom == 2) {
			mConsultLayout.setVisibility(View.GONE);
			mFriendsItem.setVisibility(View.GONE);
			registerNetworkReceiver();
			setTitle(R.string.o7);
			orgCode = intent.getLongExtra("org_code", -1);
			// The extra may have been stored as an int, in which case getLongExtra returns the -1
			// default, so read it again as an int.
			if (orgCode == -1) {
				orgCode = intent.getIntExtra("org_code", -1);
			}
		}
	}

	/**
	 * 隐藏定向易货相关入口及分割线
	 */
	private void registerNetworkReceiver() {
		mOrientedGoodsMgr.setVisibility(View.GONE);
		mOrientedGoodsMgrLine.setVisibility(View.GONE);
		mOrientedBatterLaunchedItem.setVisibility(View.GONE);
		mReceievedOrientedBartterItem.setVisibility(View.GONE);
		mFriendsLine.setVisibility(View.GONE);
		mConsultLine.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// Back opens MainActivity on tab 2 with SINGLE_TOP instead of the default back handling;
		// this activity is not finished here.
		if (appStartFromService) {
			startActivity(new Intent(BusinessmanActivity.this,
					MainActivity.class).putExtra("tabPosition", 2).setFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}else {
			super.onBackPressed();
		}
	}
	
	@OnClick({R.id.ct, R.id.cv, R.id.cx, R.id.cy,
		// 商务合作
		R.id.d0,
		// 我的好友
		R.id.d5,
		//定向易货发起记录
		R.id.d9,
		//定向换货接收记录
		R.id.db,R.id.w0 // 返回
	})
	private void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.ct:
			intent = new Intent(BusinessmanActivity.this,
					CommodityManagementActivity.class);
			intent.putExtra("org_code", orgCode);
			intent.putExtra("where_from", whereFrom);
			break;
			
		case R.id.cv:
			intent = new Intent(BusinessmanActivity.this,
					DirectionalBtterGoodsMgrActivity.class);
			intent.putExtra("org_code", orgCode);
			intent.putExtra("where_from", whereFrom);
			break;
			
		// Passed under the upper-case key ORG_CODE, unlike the other targets.
		case R.id.cx:
			intent = new Intent(BusinessmanActivity.this,
					PostOrderActivity.class)
					.putExtra("where_from", whereFrom).putExtra("ORG_CODE",
							orgCode);
			break;
			
		case R.id.cy:
			intent = new Intent(BusinessmanActivity.this,
					ExchangeOrderHomeActivity.class);
			intent.putExtra("org_code", orgCode);
			break;
			
		case R.id.d0:// 商务合作
			intent = new Intent(new Intent(BusinessmanActivity.this,
					BusinessConsultationActivity.class));
			mUnreadNum.setVisibility(View.GONE);
			break;
		case R.id.d5:// 我的好友
			mFriendUnreadNum.setVisibility(View.GONE);
			intent = new Intent(BusinessmanActivity.this,
					FriendsMainActivity.class);
			break;
		case R.id.d9:
			//定向易货发起记录
			intent = new Intent(BusinessmanActivity.this,
					OrientedBarterTradeActivity.class);
			intent.putExtra("key_trade_type",
					BarterTabConstants.TAB_TYPE_SENT);
			break;
		case R.id.db:
			//定向换货接收记录
			intent = new Intent(BusinessmanActivity.this,
					OrientedBarterTradeActivity.class);
			intent.putExtra("key_trade_type",
					BarterTabConstants.TAB_TYPE_RECEIVED);
			break;
		
		case R.id.w0:
			onBackPressed();
			break;
		}
		// Every launched screen gets where_from and org_tittle; the key spelling matches the one
		// read in addViewIntoContent.
		if (intent != null) {
			intent.putExtra("where_from", whereFrom);
			intent.putExtra("org_tittle", orgTitle);
			startActivity(intent);
		}
	}
	
	private void initStatusBar() {
		//商务合作咨询状态
		if (!ImUtils.isServiceRunning(BusinessmanActivity.this,
				ChatService.class.getName())) {
			// Progress stays up until the chat notifier's first refresh; the listener removes
			// itself so it closes the progress only once.
			showProgress(false);
			ImUtils.startLoginService(BusinessmanActivity.this,
					Long.toString(AppState.UserSession.UserCode), "");
			final ChatNotifier chatNotifier = ChatNotifier.getInstance();
			chatNotifier.addRefreshListener(new RefreshListener() {
				@Override
				public void refresh() {
					closeProgress();
					chatNotifier.removeRefreshListener(this);
				}
			});
		}
		
		addRequestKey(NetworkClient.getInstance(this).get(ApiUrls.CONSULT_UNREAD_NUM,
				new ApiHandler<JSONObject>(this) {
					@Override
					public void onSuccess(JSONObject data) {
						UserConsultUnreadNumBean bean = ProductJsonParser
								.parseUnreadCount(data.toString());
						if (bean != null) {
							mUnreadNum.setCount(bean.UnreadCount);
						}
					}
					// Errors are ignored; the badge keeps whatever it showed before.
					@Override
					public void onError2(int errCode, String errDesc) {
					}
				}));
	}
	
	/** 查询好友未读消息数量 */
	private void loadFriendUnreadNum() {
		// The counts are loaded off the UI thread; the badge is updated in onPostExecute, which
		// runs on the UI thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				//刷出最新的未读数
				FriendsBusiness.loadMessageCounts();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				int unreadInt = FriendsBusiness.syncUnreadMessages(BusinessmanActivity.this);
				mFriendUnreadNum.setCount(unreadInt);
			}

		}.execute();
	}
	
	private int orgTitle = -1;
	
	/**
	 * 根据组织权限显示入口
	 */
	private void applyOrgTitle(OrgTitleBean osBean) {
		// 关联组织权限
		if (osBean != null) {
			if (osBean.Cmp) {
				mOrientedGoodsMgrItem.setVisibility(View.VISIBLE);
			}else {
				mOrientedGoodsMgrItem.setVisibility(View.GONE);
			}
			
			if (osBean.Csd) {
				mOrientedBatterLaunchedItem.setVisibility(View.VISIBLE);
			}else {
				mOrientedBatterLaunchedItem.setVisibility(View.GONE);
				// The separator mTempLine is hidden only when the launched entry is hidden and Cmf
				// is set or Crd is not.
				if (osBean.Cmf || !osBean.Crd) {
					mTempLine.setVisibility(View.GONE);
				}
			}
			
			// The friend unread count is only loaded when Crd is set; otherwise the badge keeps
			// its previous count.
			if (osBean.Crd) {
				mReceievedOrientedBartterItem.setVisibility(View.VISIBLE);
				//加载好友未读数量
				loadFriendUnreadNum();
			}else {
				mReceievedOrientedBartterItem.setVisibility(View.GONE);
				if (osBean.Cmf) {
					mTempLine.setVisibility(View.GONE);
				}
			}
			
		}else {
			// No privilege data: hide the barter entries but keep the consultation separator
			// visible.
			registerNetworkReceiver();
			mConsultLine.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取当前用户的组织身份，再加载组织权限
	 */
	private void loadMineOrgTitle() {
		showProgress(NetworkClient.getInstance(this).get(ApiUrls.MINE_INFO,
				new ApiHandler<JSONObject>(this) {
					@Override
					public void onSuccess(JSONObject data) {
						MineInfoBean bean = MineInfoParser
								.parseMineInfo(data.toString());
						// If the info is missing or the request fails, orgTitle stays -1 and
						// privileges are still loaded with it.
						if (bean != null) {
							orgTitle = bean.OrgTitle;
						}
						loadOrgTitleList();
					}
					@Override
					public void onError2(int errCode, String errDesc) {
						loadOrgTitleList();
					}
				}), false);
	}
	
	/**
	 * 获取组织权限
	 */
	private void loadOrgTitleList() {
			PrivilegeCache.getInstance().loadOrgTitles(this, orgTitle, true,
					new PrivilegeCache.OrgTitleCallback() {
						@Override
						public void onOrgTitles(List<OrgTitleBean> mBeans) {
						}
						@Override
						public void onOrgTitle(OrgTitleBean osBean) {
							closeProgress();
							applyOrgTitle(osBean);
						}
						@Override
						public void onFailure(int code, String errDesc) {
							closeProgress();
							// Codes 1001 and 1002 are handled like having no privileges; any other
							// failure only shows a toast and leaves the entries as they are.
							if (code == 1002 || code == 1001) {
								applyOrgTitle(null);
							} else {
								ToastUtil.show(BusinessmanActivity.this,
										ApiHelper.getErrorDesc(errDesc));
							}
						}
					});
	}
}
