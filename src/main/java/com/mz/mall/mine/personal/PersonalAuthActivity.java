/*
 * Shows the user's phone and identity verification status, built from the cached session and the
 * stored user name. On every resume it fetches user info from the server, saves it and redraws the
 * two status views. Clicks open PhoneAuthActivity or NameAuthActivity. The back key and the close
 * control both finish with RESULT_OK.
 */
package com.mz.mall.mine.personal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import static com.mz.mall.config.AppState.UserSession;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import org.json.JSONObject;

public class PersonalAuthActivity extends BaseActivity {

    @ViewInject(R.id.qm)
    private TextView mTvPhone;
    @ViewInject(R.id.qc)
    private TextView mTvNameAuth;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.b6);
        setTitle(R.string.gb);

        // Fills the views from cached state at once, so they are not blank while the server
        // request in onResume is pending.
        initUserStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from either verification screen refetches the user
        // info and picks up a changed status.
        registerNetworkReceiver();
    }

    public void initUserStatus() {
        final String userName = PreferenceStore.getInstance(this)
                .getString("userName", "");

        // The phone row changes only when the phone is verified and a user name is stored;
        // otherwise it keeps its layout text.
        if (UserSession.IsPhoneVerified && !TextUtils.isEmpty(userName)) {
            mTvPhone.setText(MoneyUtil.maskString(userName, 4, 8));
        }

        // The 0 to 3 range guards the index into the string array; any other status leaves the
        // identity text unchanged.
        if (UserSession.IdentityStatus >= 0 && UserSession.IdentityStatus <= 3) {
            mTvNameAuth
                    .setText(ResUtil.getStringArray(R.array.k)[UserSession.IdentityStatus]);
        }
    }

    // Reloads the user info from the server and refreshes the status views.
    private void registerNetworkReceiver() {
        this.showProgressDialog(NetworkClient.getInstance(this).get(
                ApiUrls.USER_INFO, new ApiHandler<JSONObject>(this) {
                    @Override
                    public void onSuccess(final JSONObject json) {
                        closeProgressDialog();
                        final UserInfoBean bean = UserInfoApi
                                .parseUserInfo(json.toString());
                        // A failed parse returns null and leaves the session and the views as they
                        // were.
                        if (bean != null) {
                            UserInfoApi.saveUserInfo(bean);
                            initUserStatus();
                        }
                    }

                    @Override
                    public void onError2(final int statusCode,
                            final String errorResp) {
                        // On failure the views keep showing the cached status.
                        closeProgressDialog();
                    }
                }), true);
    }

    @OnClick({ R.id.ql, R.id.qn, R.id.w0 })
    private void onClick(final View v) {
        final int id = v.getId();
        switch (id) {
        case R.id.w0:
            setResult(Activity.RESULT_OK);
            finish();
            break;
        case R.id.ql:
            startActivity(new Intent(this, PhoneAuthActivity.class));
            break;
        case R.id.qn:
            startActivity(new Intent(this, NameAuthActivity.class));
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back is handled like the close control, so the caller gets RESULT_OK either way.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        setResult(Activity.RESULT_OK);
        finish();
        return true;
    }
      return super.onKeyDown(keyCode, event);
    };

}
