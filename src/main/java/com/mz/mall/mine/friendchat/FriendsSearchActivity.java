/*
 * Search entry screen for contacts. It reads the caller's org title, default contact list and
 * search origin from the launching intent, then waits for a keyword from either the search button
 * or the keyboard's search action. Both paths trim the input and show a prompt toast when nothing
 * is left. Otherwise they start the result screen with the keyword, passing the three intent
 * values through unchanged.
 */
package com.mz.mall.mine.friendchat;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.util.ArrayList;

/**
 * 搜索联系人界面
 */
public class FriendsSearchActivity extends BaseActivity {

	@ViewInject(R.id.zs)
	private EditText mSearchEditText;
	
	private int orgTitle;
	
	private int searchFrom;

	private ArrayList<FriendsBean> defaultList;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.cs);
		// Focus goes to the search box first, then the extras are read, and the keyboard listener
		// is installed last by initStatusBar.
		mSearchEditText.requestFocus();
		registerNetworkReceiver();
		setHeadVisible(false);

		initStatusBar();
	}

	@OnClick({R.id.a0o, R.id.a0q})
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.a0o:
			finish();
			break;
			
		case R.id.a0q:
			// Input that is only whitespace trims to empty and gets the same xu toast as empty
			// input.
			String key = mSearchEditText.getEditableText().toString();
			if (!TextUtils.isEmpty(key)) {
				key = key.trim();
				if (TextUtils.isEmpty(key) || key.length() < 1) {
					ToastUtil.show(this, R.string.xu);
				} else {
					startResultActivity(key, true);
				}
			} else {
				ToastUtil.show(this, R.string.xu);
			}
			break;
			
		default:
			break;
		}
	}
	
	private void registerNetworkReceiver() {
        // When the caller omits an extra, the defaults are org title -1, search origin 1 and a
        // null default list.
        Intent intent = getIntent();
        orgTitle = intent.getIntExtra("org_tittle", -1);
        defaultList = (ArrayList<FriendsBean>) intent.getSerializableExtra("key_search_default_list");
        this.searchFrom = intent.getIntExtra("key_search_from", 1);
    }

    /**
     * FriendsSearchResultActivity reads these same extra keys, so a key renamed here must be
     * renamed there too.
     */
    private void startResultActivity(String key, boolean formKeyboard) {
        Intent intent = new Intent();
        intent.setClass(this, FriendsSearchResultActivity.class);
        intent.putExtra("search_key", key);
        intent.putExtra("org_tittle", orgTitle);
        intent.putExtra("key_search_default_list", defaultList);
        intent.putExtra("key_search_from", searchFrom);
        startActivity(intent);
    }
	
    private void initStatusBar() {
    	mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled, and it returns true only when the
                // result screen was started. Every other case returns false, so the editor's own
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = v.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        key = key.trim();
                        if (TextUtils.isEmpty(key) || key.length() < 1) {
                            ToastUtil.show(FriendsSearchActivity.this, R.string.xu);
                            return false;
                        }
                        startResultActivity(key, true);
                        return true;
                    } else {
                        ToastUtil.show(FriendsSearchActivity.this, R.string.xu);
                        return false;
                    }
                }
                return false;
            }
        });
    }
}
