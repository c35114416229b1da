/*
 * Payment-password menu. One view opens ModifyPaymentPwdActivity, and another opens
 * ForgetPaymentPwdActivity only when the global AppState.UserSession exists and reports a verified
 * phone. Otherwise a two-button dialog appears whose positive button starts PhoneAuthActivity, so
 * the phone must be verified before recovery.
 */
package com.mz.mall.mine.setting;

import android.content.Intent;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.mall.mine.personal.PhoneAuthActivity;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.view.OnClick;

public class ManagePaymentPwdActivity extends BaseActivity {

	@Override
	public void addViewIntoContent() {
		addView(R.layout.b4);
		setTitle(R.string.ii);
	}
	
	
	@OnClick({R.id.w0, R.id.pv, R.id.px})
	private void onClick(View view) {
		
		Intent mIntent = null;
		switch (view.getId()) {
		case R.id.pv:
			mIntent = new Intent(this, ModifyPaymentPwdActivity.class);
			break;
		case R.id.px:
			// A null session is handled like an unverified phone, and the null test comes first so
			// the field is never read on a missing session.
			if (AppState.UserSession == null || !AppState.UserSession.IsPhoneVerified) {
				registerNetworkReceiver();
			} else {
				mIntent = new Intent(this, ForgetPaymentPwdActivity.class);
			}
			break;
		case R.id.w0:
			this.finish();
			break;
		default:
			break;
		}
		// Started without a request code, so neither screen's result is read here.
		if(mIntent != null) {
			startActivity(mIntent);
		}
	}

	private void registerNetworkReceiver() {
		final ConfirmDialog2 dialog = new ConfirmDialog2(this, R.string.g2, "");
		dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});

		dialog.setPositiveButton(R.string.g3, new ConfirmDialog2.ButtonListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
				startActivity(new Intent(ManagePaymentPwdActivity.this, PhoneAuthActivity.class));
			}
		});

		dialog.show();
	}
	
}
