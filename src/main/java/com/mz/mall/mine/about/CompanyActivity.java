/*
 * Company-info screen opened from the about screen. Two entries copy the same string resource to
 * the clipboard, one opens a URI from a string resource in whatever app handles ACTION_VIEW, one
 * opens the company web page, and the back control finishes the screen.
 */
package com.mz.mall.mine.about;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.WebViewActivity;
import com.mz.platform.common.webview.WebHashes;
import com.mz.platform.util.ClipboardUtil;
import com.mz.platform.util.view.OnClick;

/**
 * 公司简介：关于界面的下一层
 */
public class CompanyActivity extends BaseActivity {

	@Override
	public void addViewIntoContent() {
		addView(R.layout.r);
		setTitle(R.string.i_);
	}
	@OnClick({R.id.ef,R.id.w0, R.id.eg, R.id.eh, R.id.ej })
	private void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ef:
            ClipboardUtil.copy(this, getString(R.string.h1));
			break;
		case R.id.eg:
			ClipboardUtil.copy(this, getString(R.string.h1));
			break;
		case R.id.eh:
			intent=new Intent(Intent.ACTION_VIEW);
			// The target comes from the k2 string resource, so editing that resource changes where
			// this entry leads.
			intent.setData(Uri.parse(getString(R.string.k2)));
			startActivity(intent);

			break;
		case R.id.ej:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(WebViewActivity.WEB_TYPE_KEY, WebHashes.COMPANY_WEB_PAGE);
			startActivity(intent);
			break;
		case R.id.w0:
			finish();
			break;
		default:
			break;
		}

	}

}
