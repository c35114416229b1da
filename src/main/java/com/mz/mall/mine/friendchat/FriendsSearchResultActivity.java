/*
 * Result screen for a contact search, built entirely from the launching intent's extras. The
 * search origin picks both the title and the data source. Any origin other than 0 sends a paged
 * server query through FriendSearchAdapter. Origin 0 filters the caller's default contact list
 * locally and shows only the matches, with pulling disabled. The same adapter class serves both
 * modes: it gets request parameters in the first and a prepared list in the second.
 */
package com.mz.mall.mine.friendchat;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.IndustryBean;
import com.mz.platform.common.area.AreaBean;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.pulltorefresh.PullToRefreshBase;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索结果界面
 */
public class FriendsSearchResultActivity extends BaseActivity {

	@ViewInject(R.id.ex)
	private PullToRefreshSwipeListView mListView;
	@ViewInject(R.id.a0r)
	private TextView mTvSearchResult;
	
	private FriendSearchAdapter resultAdapter;
	
	private int searchFrom;

	private ArrayList<FriendsBean> defaultList;
	private int orgTitle;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.ct);
		registerNetworkReceiver();
	}
	
	@OnClick(R.id.w0)
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.w0:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void registerNetworkReceiver() {
        Intent intent = getIntent();
        AreaBean area = (AreaBean) intent.getSerializableExtra("search_area");
        IndustryBean industry = (IndustryBean) intent.getSerializableExtra("search_industry");
        
        String key = intent.getStringExtra("search_key");
        orgTitle = intent.getIntExtra("org_tittle", -1);
        defaultList = (ArrayList<FriendsBean>) intent.getSerializableExtra("key_search_default_list");
        searchFrom = intent.getIntExtra("key_search_from", 1);
        // Origin 2 gets its own title; every other value, including the default 1, gets the
        // general one.
        if (searchFrom == 2) {
            setTitle(R.string.yf);
        } else {
            setTitle(R.string.xx);
        }
        
        if (searchFrom != 0) {
        	// A missing area or industry becomes code 0 and a missing keyword becomes "", so every
        	// parameter is always sent. Pages hold 10 rows.
        	RequestParams params = new RequestParams();
        	params.put("pageSize", 10);
        	params.put("IndustryCode", industry == null ? 0 : industry.Code);
        	params.put("ProvinceCode", area == null ? 0 : area.ProvinceId);
        	params.put("CityCode", area == null ? 0 : area.CityId);
        	params.put("DistrictCode", area == null ? 0 : area.DistrictId);
        	params.put("KeyWord", key == null ? "" : key);
        	
        	resultAdapter = new FriendSearchAdapter(this, mTvSearchResult, mListView, ApiUrls.SEARCH_FRIENDS, searchFrom, orgTitle, params);
        	mListView.setAdapter(resultAdapter);
            resultAdapter.setEmptyImageResId(-1);
            resultAdapter.setEmptyTextResId(R.string.xv);
            // Mode BOTH lets the server-backed list be pulled from either end.
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
        	// 在本地联系人中按昵称或电话前缀匹配
        	List<FriendSearchBean> firstPageDate = new ArrayList<FriendSearchBean>();
        	boolean findMatch = false;
        	if (defaultList != null && !defaultList.isEmpty()) {
    			for (FriendsBean friend : defaultList) {
    				// indexOf(key) == 0 is a prefix test. For example, key "138" matches the
    				// nickname or phone "13800" but not "013800". The phone is checked only when
    				// the nickname does not match.
    				findMatch = friend.NickName != null && friend.NickName.indexOf(key) == 0;
    				if (!findMatch) {
    					findMatch = friend.OrgTel != null && friend.OrgTel.indexOf(key) == 0;
    				}
    				if (findMatch) {
    					FriendSearchBean search = new FriendSearchBean();
						// Local matches are marked as friends, and the contact's nickname fills
						// OrgName.
						search.IsFriend = true;
						search.Logo = friend.Logo;
						search.OrgCode = friend.OrgCode;
						search.OrgName = friend.NickName;
						search.OrgTel = friend.OrgTel;
						search.OrgTitle = friend.OrgTitle;
						search.UserCode = friend.UserCode;
						firstPageDate.add(search);
    				}
    			}
    		}
        	
            resultAdapter = new FriendSearchAdapter(this, mTvSearchResult, mListView, searchFrom, orgTitle, firstPageDate);
            resultAdapter.setEmptyImageResId(-1);
            resultAdapter.setEmptyTextResId(R.string.xw);
            // With no local match the adapter's requestData is called; otherwise the match count
            // is shown at once.
            if (firstPageDate.isEmpty()) {
            	resultAdapter.requestData();
            } else {
            	resultAdapter.showTotalCount(firstPageDate.size());
            }
            mListView.setAdapter(resultAdapter);
            // The local result is a single fixed list, so pulling is turned off.
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }
	
}
