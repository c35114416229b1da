/*
 * Shows a grid of function entries passed in through the launching Intent and opens the screen
 * that matches each tapped entry's Event. init runs after the layout is added, reads the list
 * under ALL_FUNCTION_KEY, hands it to a HomeEntryAdapter and wires grid clicks to openFunction.
 * Both the back button view and the hardware back key set RESULT_OK, so leaving by either path
 * returns an OK result to the caller.
 */
package com.mz.mall.main.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.mz.mall.R;
import com.mz.mall.enterprise.business.BusinessClassifyServerActivity;
import com.mz.mall.main.ranklist.SalseRanklistActivity;
import com.mz.mall.mine.collectads.AdvertCollectActivity;
import com.mz.mall.mine.mailorder.MailOrderHomeActivity;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.WebViewActivity;
import com.mz.platform.common.webview.WebHashes;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.AdapterGirdView;

import java.util.List;

/**
 * 全部功能
 *
 */
public class UserAllFunctionActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller passes a serializable List of ContentItemBean.
     */
    public final static String ALL_FUNCTION_KEY = "all_function_key";
    @ViewInject(R.id.a5b)
    private AdapterGirdView mGridView;
    private List<ContentItemBean> functionItems;
    private HomeEntryAdapter adapter;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.e2);
        init();
    }

    public void init() {
        Intent intent = getIntent();
        if (intent != null) {
            // The cast is unchecked. If the extra is absent, functionItems stays null and is
            // handed to the adapter as it is.
            functionItems = (List<ContentItemBean>) intent.getSerializableExtra(ALL_FUNCTION_KEY);
        }
        setTitle(R.string.ed);
        adapter = new HomeEntryAdapter(this, functionItems);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The click position indexes the same list given to the adapter, so the grid and
                // functionItems must keep the same order.
                openFunction(functionItems.get(position));
            }
        });
    }


    @OnClick(R.id.w0)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.w0:// 返回
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * 开启功能
     */
    private void openFunction(ContentItemBean content) {
        Intent intent = null;
        // Events are matched ignoring case, so "SHOWORDER" and "showOrder" both open the order
        // screen. A null Event matches none of the branches.
        if ("showOrder".equalsIgnoreCase(content.Event)) {// showOrder 
            intent = new Intent(this, MailOrderHomeActivity.class);
        } else if ("showFavorite".equalsIgnoreCase(content.Event)) {// showFavorite
            intent = new Intent(this, AdvertCollectActivity.class);
        } else if ("showProductCategory".equalsIgnoreCase(content.Event)) {// showProductCategory
            ContentParamsBean params = content.Params;
            intent = new Intent(this, BusinessClassifyServerActivity.class);
            if (params != null) {
                // The long Id is cast to int, so the category screen reads product_code as an int.
                intent.putExtra("product_code",
                        (int) params.Id);
            }
            // product_name is put even when Params is null.
            intent.putExtra("product_name", content.Name);
        } else if ("showPlatformDynamics".equalsIgnoreCase(content.Event)) {// showPlatformDynamics
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.WEB_TYPE_KEY, WebHashes.PLATFORM_DYNAMICS);
        } else if ("showRanklist".equalsIgnoreCase(content.Event)) {// 开启排行榜
            intent = new Intent(this, SalseRanklistActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        } else if (!TextUtils.isEmpty(content.Event)) {
            UpdateChecker.checkUpdate(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听到返回键
            // Only the result is set here; super.onKeyDown still handles the key as usual.
            setResult(Activity.RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

}
