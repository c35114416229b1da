/*
 * Runs phone verification for the stored user name: the user picks verification type 1 or 2,
 * requests a code for it, then types the code and submits it. The available types, their tip texts
 * and the preselected type come from the SendCodeType dictionary entry whose ItemCode is
 * PhoneVerifiyConfig. authType is shared state: the dictionary default, the radio listener and
 * updateAuthTypeSelection set it, and sendVerifyCode sends it. A successful code request starts a
 * 60-step countdown that keeps the send and type buttons disabled. A successful submit sets the
 * session flag, and initStatusBar then redraws the screen in its verified state.
 */
package com.mz.mall.mine.personal;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import static com.mz.mall.config.AppState.UserSession;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.DictionaryBean;
import com.mz.platform.common.DictionaryHelper;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhoneAuthActivity extends BaseActivity {

    @ViewInject(R.id.qs)
    private RadioButton mPhoneAuthBtn1;
    @ViewInject(R.id.qt)
    private RadioButton mPhoneAuthBtn2;
    @ViewInject(R.id.qv)
    private Button mBtnVoiceCode;
    @ViewInject(R.id.qw)
    private EditTextDel mEtVoiceCode;
    @ViewInject(R.id.qy)
    private Button mBtnSubmit;
    @ViewInject(R.id.qx)
    private TextView mTvAuthTypeTip;
    @ViewInject(R.id.qz)
    private LinearLayout mPassedAuth;
    @ViewInject(R.id.r0)
    private TextView mTvPassed;
    @ViewInject(R.id.qr)
    private RadioGroup mPhoneAuthGroup;
    @ViewInject(R.id.qp)
    private TextView mTvAuthSelectTip;
    @ViewInject(R.id.qo)
    private TextView mTvAuthTip;
    @ViewInject(R.id.qu)
    private TextView mTvAuthOneType;
    @ViewInject(R.id.qq)
    private View mVoiceContent;

    /**
     * Stays null until the dictionary response has been parsed.
     */
    private ArrayList<PhoneAuthBean> authBeans;
    private int authTypeCount;
    /**
     * Either 1 (first radio button) or 2 (second). It starts at 1 until the dictionary or the user
     * changes it.
     */
    private int authType = 1;
    /**
     * Tip texts for the two types. They are reset to string resources before each dictionary
     * request and replaced by the server texts when those arrive.
     */
    private String firstTypeText = "";
    private String secondTypeText = "";
    /**
     * Number of one-second ticks in the resend countdown. countdownRemaining goes back to this
     * value when a countdown ends.
     */
    private final int countdownTotal = 60;
    private int countdownRemaining = countdownTotal;
    /**
     * Message code used for every countdown tick; it is also the code removed on reset and in
     * onDestroy.
     */
    private final int countdownMessage = 101;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.b7);
        // The request starts before initStatusBar runs. When its response arrives it can call
        // updateAuthTypeSelection again, which replaces the initial selection.
        registerNetworkReceiver();
        initStatusBar();
    }

    // Loads the configured verification types from the dictionary service.
    private void registerNetworkReceiver() {
    	// Defaults set first so the tips have text even if the request fails.
    	firstTypeText = ResUtil.getString(R.string.ji);
		secondTypeText = ResUtil.getString(R.string.jh);
        this.showProgress(DictionaryHelper.requestDictionary(this,
                "SendCodeType",
                new ApiHandler<JSONObject>(this) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        closeProgress();
                        try {
                            final List<DictionaryBean> list = DictionaryHelper.parseDictionary(json.toString());
                            // A missing or empty dictionary leaves the default types and texts in
                            // place.
                            if (list == null || list.size() < 1) {
                                return;
                            }
                            for (int i = 0; i < list.size(); i++) {
                                if ("PhoneVerifiyConfig"
                                        .equals(list.get(i).ItemCode)) {
                                    authBeans = PhoneAuthListParser
                                            .parsePhoneAuthList(list.get(i).Value);
                                    if (authBeans == null
                                            || authBeans.size() < 1) {
                                        return;
                                    }
                                    authTypeCount = authBeans.size();
                                    // With one type, the chooser is hidden and the first radio
                                    // button is relabelled for that type. authType and the tip
                                    // text are then set directly for that type.
                                    if (authTypeCount == 1) {
                                        mTvAuthSelectTip.setVisibility(View.GONE);
                                        mPhoneAuthGroup.setVisibility(View.GONE);
                                        mTvAuthOneType.setVisibility(View.VISIBLE);
                                        mPhoneAuthGroup
                                                .check(R.id.qs);
                                        // Type is a string, so a non-numeric value throws here.
                                        // The catch below swallows the exception and leaves the
                                        // screen as it was.
                                        if (Integer.parseInt(authBeans.get(0).Type) == 1) {
                                        	authType = 1;
                                        	firstTypeText = authBeans.get(0).Text;
                                        	mPhoneAuthBtn1.setText(ResUtil.getString(R.string.b3));
                                    		mTvAuthTypeTip.setText(firstTypeText);
                                    		mEtVoiceCode.setHint(ResUtil.getString(R.string.cy));
                                        } else {
                                        	authType = 2;
                                        	secondTypeText = authBeans.get(0).Text;
                                        	mPhoneAuthBtn1.setText(ResUtil.getString(R.string.b4));
                                    		mTvAuthTypeTip.setText(secondTypeText);
                                    		mEtVoiceCode.setHint(ResUtil.getString(R.string.cz));
                                        }
                                    } else {
                                    	mTvAuthOneType.setVisibility(View.GONE);
                                        // Each pass assigns the texts the same way, based on entry
                                        // 0's Type, and reads entry 1; the count check above
                                        // ensures entry 1 exists. authType ends as the Type of the
                                        // last entry with Default 1. Example: [{Type "2", Default
                                        // 0}, {Type "1", Default 1}] gives firstTypeText from
                                        // entry 1, secondTypeText from entry 0, and authType 1.
                                        for (int j = 0; j < authTypeCount; j++) {
                                            if (Integer.parseInt(authBeans.get(0).Type) == 1) {
                                                firstTypeText = authBeans.get(0).Text;
                                                secondTypeText = authBeans.get(1).Text;
                                            } else {
                                                firstTypeText = authBeans.get(1).Text;
                                                secondTypeText = authBeans.get(0).Text;
                                            }
                                            if (authBeans.get(j).Default==1) {
												authType = Integer.parseInt(authBeans.get(j).Type);
											}
                                        }
                                        // Reapplies the listener and the selection so the new
                                        // texts and the default type show.
                                        updateAuthTypeSelection();
                                    }
                                }
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError2(int statusCode, String errorResp) {
                        closeProgress();
                    }
                }), true);
    }

    /**
     * Sets the title and draws either the verified state or the pending state. It runs at creation
     * and again after a successful submit.
     */
    @SuppressWarnings("deprecation")
    private void initStatusBar() {
        setTitle(R.string.jc);

        final String userName = PreferenceStore.getInstance(this)
                .getString("userName", "");

        // Verified: hides the code entry area and the chooser tip, shows the masked number, and
        // swaps the tip icon and text.
        if (UserSession.IsPhoneVerified) {
            mVoiceContent.setVisibility(View.GONE);
            mTvAuthSelectTip.setVisibility(View.GONE);
            mPassedAuth.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(userName)) {
                mTvPassed.setText(MoneyUtil.maskString(userName, 4, 8));
            }

            mTvAuthTip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.l0, 0, 0);
            mTvAuthTip.setText(R.string.jj);
        } else {
            if (!TextUtils.isEmpty(userName)) {
                // The pending tip is an HTML string resource that has the masked user name filled
                // in.
                mTvAuthTip.setText(Html.fromHtml(getString(R.string.jg, MoneyUtil.maskString(userName, 4, 8))));
            }

            mTvAuthTip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.kl, 0, 0);
            // The watcher is added only in the unverified branch. After a successful submit this
            // method runs with the flag already true, so the watcher is not added a second time.
            mEtVoiceCode.addTextChangedListener(voiceCodeWatcher);
        }
        updateAuthTypeSelection();
    }

    /**
     * Installs the listener that maps qs to type 1 and qt to type 2, then checks the button for
     * the current authType. It applies the styling directly because RadioGroup.check does not fire
     * the listener when that button is already checked.
     */
    private void updateAuthTypeSelection() {
    	mPhoneAuthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    		@Override
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			switch (checkedId) {
    				case R.id.qs:
    					authType = 1;
    					selectFirstType();
    				break;
    				case R.id.qt:
    					authType = 2;
    					selectSecondType();
    				break;

    				default:
    				break;
    			}
    		}
		});
    	if (authType == 1) {
    		mPhoneAuthGroup.check(R.id.qs);
    		selectFirstType();
		} else {
			mPhoneAuthGroup.check(R.id.qt);
			selectSecondType();
		}
    }

    /**
     * Swaps the two color resources so the second button stands out, and shows the second type's
     * tip and hint.
     */
    private void selectSecondType() {
    	mPhoneAuthBtn1
				.setTextColor(ResUtil
						.getColor(R.color.p));
		mPhoneAuthBtn2
				.setTextColor(ResUtil
						.getColor(R.color.v));
		mTvAuthTypeTip.setText(secondTypeText);
		mEtVoiceCode.setHint(ResUtil.getString(R.string.cz));
	}

	/**
	 * Mirror of selectSecondType for the first type.
	 */
	private void selectFirstType() {
		mPhoneAuthBtn1
				.setTextColor(ResUtil
						.getColor(R.color.v));
		mPhoneAuthBtn2
				.setTextColor(ResUtil
						.getColor(R.color.p));
		mTvAuthTypeTip.setText(firstTypeText);
		mEtVoiceCode.setHint(ResUtil.getString(R.string.cy));
	}

	@OnClick({R.id.w0, R.id.qy, R.id.qv })
    private void onClick(final View v) {
        final int id = v.getId();
        switch (id) {
        case R.id.w0:
            finish();
            break;
        case R.id.qv:
            // Requests a code for the current authType, with messageType 2 and no code.
            sendVerifyCode(2, null);
            break;
        case R.id.qy:
            // The code is trimmed. Blank input shows a toast and nothing is sent.
            final String code = mEtVoiceCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show(PhoneAuthActivity.this, R.string.cy);
                return;
            }
            submitCode(code);
            break;
        default:
            break;
        }
    }

    /**
     * The mobile number is the stored user name. The numeric arguments are passed through as
     * given, and authType is sent with them.
     */
    private void sendVerifyCode(final int messageType, final String code) {
        final String mobile = PreferenceStore.getInstance(PhoneAuthActivity.this)
                .getString("userName", "");
        showProgressDialog(ApiHelper.sendSmsCodeWithModel(
                PhoneAuthActivity.this, mobile, code, 3,
                messageType, authType, new ApiHandler<JSONObject>(this) {
                    @Override
                    public void onSuccess(final JSONObject json) {
                        closeProgressDialog();

                        // The type buttons are disabled with the send button, so the type cannot
                        // change while the countdown runs.
                        mBtnVoiceCode.setEnabled(false);
                        mPhoneAuthBtn1.setEnabled(false);
						mPhoneAuthBtn2.setEnabled(false);
                        // The first tick is sent with no delay, so the label shows 59 immediately.
                        countdownHandler.sendEmptyMessage(countdownMessage);

                        ToastUtil.show(PhoneAuthActivity.this,
                                ApiHelper.getErrorDesc(json));
                    }

                    @Override
                    public void onError2(final int statusCode,
                            final String errorResp) {
                        closeProgressDialog();

                        // On failure the buttons stay enabled, no countdown starts, and the
                        // server's error text is shown.
                        ToastUtil.show(
                                PhoneAuthActivity.this,
                                ApiHelper.getErrorDesc(errorResp));
                    }
                }), true);
    }

    private void submitCode(final String code) {
        final RequestParams params = new RequestParams();
        params
                .put("ValidateCode", code);
        showProgressDialog(NetworkClient
                .getInstance(PhoneAuthActivity.this).post(
                        ApiUrls.PHONE_VERIFY, params,
                        new ApiHandler<JSONObject>(this) {
                            @Override
                            public void onSuccess(final JSONObject json) {
                                closeProgressDialog();
                                // The flag is set before initStatusBar so that initStatusBar takes
                                // the verified branch.
                                UserSession.IsPhoneVerified = true;
                                initStatusBar();
                            }

                            @Override
                            public void onError2(final int statusCode,
                                    final String errorResp) {
                                closeProgressDialog();

                                ToastUtil.show(
                                        PhoneAuthActivity.this,
                                        ApiHelper
                                                .getErrorDesc(errorResp));
                            }
                        }), true);
    }

    private TextWatcher voiceCodeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start,
                final int before, final int count) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start,
                final int count, final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Submit is enabled only while the trimmed input is non-empty, so whitespace alone
            // keeps it disabled.
            if (s.toString().trim().length() == 0) {
                mBtnSubmit.setEnabled(false);
            } else {
                mBtnSubmit.setEnabled(true);
            }
        }
    };


    // Ticks once per second until the code can be requested again.
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case countdownMessage:
                // Trace: countdownRemaining goes 60 to 59 on the first tick and drops by one each
                // second until it reaches 0. The next message then takes the else branch, which
                // resets the count to 60, re-enables the buttons and restores the label.
                if (countdownRemaining > 0) {
                    countdownRemaining--;
                    mBtnVoiceCode.setText(Html.fromHtml(getString(
                            R.string.dl, countdownRemaining)));
                    countdownHandler.sendEmptyMessageDelayed(
                            countdownMessage, 1000);
                } else {
                    // Clears any other pending tick so a stray message cannot start a second
                    // countdown.
                    countdownHandler.removeMessages(countdownMessage);
                    countdownRemaining = countdownTotal;
                    mBtnVoiceCode.setEnabled(true);
                    mPhoneAuthBtn1.setEnabled(true);
					mPhoneAuthBtn2.setEnabled(true);
                    mBtnVoiceCode.setText(R.string.dp);
                }
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the handler no longer updates views after the screen is
        // destroyed.
        countdownHandler.removeMessages(countdownMessage);
    }

}
