/*
 * Drives the phone registration screen: the user enters a phone number, an image code, an SMS or
 * voice code and a password, and the screen submits them to the server. Setup loads the image code
 * and a dictionary entry that decides which code delivery modes are offered. Typing an
 * 11-character phone number checks it with the server, and the server's reply is kept for the
 * share step after registration. A successful registration stores the login in preferences, loads
 * it, and either shares or goes straight to the personal-info screen. The pendingShareLogin flag
 * carries that last step across onResume.
 */
package com.mz.mall.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.DictionaryBean;
import com.mz.platform.common.DictionaryHelper;
import com.mz.platform.common.WebViewActivity;
import com.mz.platform.common.webview.WebHashes;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.DeviceInfo;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.download.DownloadResult;
import com.mz.platform.util.download.ResponseCallback;
import com.mz.platform.util.sharesdk.PropertyBean;
import com.mz.platform.util.sharesdk.ShareCallback2;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Injected views and the mode fields below are shared by the network callbacks, the countdown
 * handler and the radio listener, all of which run on the main thread.
 */
public class RegistActivity extends BaseActivity {

    @ViewInject(R.id.ts)
    private EditText mImgVerifCodeTxt;
    @ViewInject(R.id.u0)
    private TextView mGetVerifCode;
    @ViewInject(R.id.tq)
    private TextView mPhoneNum;

    @ViewInject(R.id.u3)
    private EditText mRegPwd;
    @ViewInject(R.id.u4)
    private ImageView mHidePwdBtn;
    @ViewInject(R.id.u6)
    private TextView mRegProtocol;
    @ViewInject(R.id.tt)
    private ImageView mImgVerifCode;

    @ViewInject(R.id.qu)
    private TextView mVerifCodeDesc;//验证码描述
    @ViewInject(R.id.tv)
    private RadioGroup mVerifModeGroup;//请确认短信或者语音验证码发送
    @ViewInject(R.id.u1)
    private TextView mVerifTips;//请确认短信或者语音验证码发送
    @ViewInject(R.id.tr)
    private View mImgVerifDivideLayout;
    @ViewInject(R.id.ty)
    private View mSMSVoiceVerifCodeLayout;

    @ViewInject(R.id.tz)
    private EditText mSMSVoiceVerifCode;
    @ViewInject(R.id.tw)
    private RadioButton mSmsVerifBtn;
    @ViewInject(R.id.tx)
    private RadioButton mVoiceVerifBtn;

    /**
     * Server result code that all three duplicate-account paths compare against: phone check
     * success, phone check error and register error.
     */
    private final int accountExistsCode = 1501;//手机号已经存在
    /**
     * Initial value of countdownLeft after a code is sent. It yields a display of 59 down to 0,
     * with the button re-enabled on the 60th tick.
     */
    private final int resendWaitSeconds = 60;
    private final String dictCodeSendType = "SendCodeType";
    private final String dictItemVerifyConfig = "PhoneVerifiyConfig";
    private final int regCodeType = 12;

    /**
     * Raw JSON of the last phone check that did not report an existing account. Null means
     * shareAfterRegist skips sharing.
     */
    private String sendCodeResult;
    /**
     * Parsed delivery modes from the dictionary. It stays null if the request fails or the value
     * does not parse, and then neither the tips nor the radio group are configured.
     */
    private List<PhoneVerifiyBean> phoneVerifyList;
    private final int smsModeType = 1;
    private final int voiceModeType = 2;
    /**
     * Delivery mode sent with the code request, 1 for SMS and 2 for voice. It stays 1 unless the
     * radio listener or a single voice-only config changes it.
     */
    private int verifMode = 1;

    /**
     * Seconds left before another code can be requested. Only the countdown handler decrements it.
     */
    private int countdownLeft = 0;
    private boolean pwdHidden = true;
    /**
     * Guards against overlapping image-code reloads on tap. Every completion path sets it back to
     * true.
     */
    private boolean imgVerifReady = true;
    /**
     * Set when a share is started or completes, and consumed by onResume to move on to the
     * personal-info screen.
     */
    private boolean pendingShareLogin = false;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.bc);
        setTitle(R.string.cj);

        // Installs the phone-number watcher that triggers the account-exists check.
        registerNetworkReceiver();
        setupProtocolLink();
        // The first load does not check imgVerifReady, which starts true, so an early tap can
        // start a second concurrent load.
        loadImgVerifCode();

        // The dictionary request shows progress, and its callback wires the delivery-mode UI.
        // Until it returns, verifMode is the SMS default.
        loadVerifConfig(this);
        // Cleared here so a fresh screen never jumps to personal info on its first onResume.
        pendingShareLogin = false;
    }

    @OnClick({R.id.w0, R.id.u0, R.id.u5, R.id.u4, R.id.tt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.u0:
                this.requestSendCode();
                break;
            case R.id.u5:
                this.submitRegister();
                break;
            case R.id.u4:
                this.togglePwdVisibility();
                break;
            case R.id.tt:
                // Ignores taps while a reload is still in flight. The flag is cleared here and
                // restored by the load callbacks.
                if (imgVerifReady) {
                    imgVerifReady = false;
                    loadImgVerifCode();
                }
                break;
            case R.id.w0:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the share flow lands here. The flag is reset before navigating so a later
        // resume does not navigate again.
        if (pendingShareLogin) {
            pendingShareLogin = false;
            this.goToPersonalInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so the handler stops touching views once the activity is
        // gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Despite its name, this only attaches a text watcher to the phone field.
     */
    private void registerNetworkReceiver() {
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumber = s.toString().trim();
                // Fires on every edit that leaves exactly 11 characters after trimming, so
                // retyping one digit sends another check request.
                if (phoneNumber.length() == 11)
                    onPhoneEntered(phoneNumber);
            }
        });
    }

    /**
     * Sets the code hint and tip text from the delivery-mode config. With one mode it applies that
     * mode directly. With any other count, including zero, it installs a listener that does the
     * same whenever the selected radio button changes.
     */
    private void initStatusBar() {
        if (phoneVerifyList != null) {
            if (phoneVerifyList.size() == 1) {
                PhoneVerifiyBean bean = phoneVerifyList.get(0);
                if (bean != null) {
                    mVerifTips.setText(bean.Text);
                    if (bean.Type == 1) {
                        mSMSVoiceVerifCode.setHint(R.string.cy);
                    } else if (bean.Type == 2) {
                        mSMSVoiceVerifCode.setHint(R.string.cz);
                    }
                }
            } else {
                mVerifModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // The SMS button maps to mode 1, and every other checked id maps to voice,
                        // mode 2.
                        verifMode = (checkedId == R.id.tw) ? 1 : 2;

                        if (checkedId == R.id.tw) {
                            PhoneVerifiyBean bean = findVerifyBean(1);
                            if (bean != null) {
                                mVerifTips.setText(bean.Text);
                            }
                            mSMSVoiceVerifCode.setHint(R.string.cy);
                        } else {
                            PhoneVerifiyBean bean = findVerifyBean(2);
                            if (bean != null) {
                                mVerifTips.setText(bean.Text);
                            }
                            mSMSVoiceVerifCode.setHint(R.string.cz);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the first configured bean whose Type equals mode, or null when the list is null,
     * empty or has no match.
     */
    private PhoneVerifiyBean findVerifyBean(int mode) {
        if (phoneVerifyList != null && phoneVerifyList.size() > 0) {
            for (int i = 0; i < phoneVerifyList.size(); i++) {
                if (phoneVerifyList.get(i).Type == mode) {
                    return phoneVerifyList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Builds the agreement line. Characters 0 to 3 get a colour, and characters from index 5 to
     * the end become a link that opens the registration agreement page in anonymous mode. Index 4
     * is left unstyled.
     */
    private void setupProtocolLink() {
        SpannableString spanString = new SpannableString(ResUtil.getString(R.string.cl));
        // Span indices are fixed, so the string resource must be at least 5 characters long or
        // setSpan will throw.
        spanString.setSpan(new ForegroundColorSpan(ResUtil.getColor(R.color.a7)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan keyServiceSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegistActivity.this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.WEB_TYPE_KEY, WebHashes.REGIST_PROTOCOL);
                intent.putExtra(WebViewActivity.ANONYMOUS_MODE_KEY, true);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ResUtil.getColor(R.color.s));
                ds.setUnderlineText(false);
            }
        };
        spanString.setSpan(keyServiceSpan, 5, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mRegProtocol.setText(spanString);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        mRegProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Flips the password field between masked and plain text and swaps the eye icon to match.
     */
    private void togglePwdVisibility() {
        String passwd = mRegPwd.getText().toString().trim();
        if (pwdHidden) {
            mHidePwdBtn.setImageDrawable(getResources().getDrawable(R.drawable.cs));
            mRegPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdHidden = false;
        } else {
            mHidePwdBtn.setImageDrawable(getResources().getDrawable(R.drawable.bh));
            mRegPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdHidden = true;
        }
        // Writing the trimmed text back replaces the field contents, which drops any leading or
        // trailing spaces. Putting the selection at its length keeps the cursor at the end.
        mRegPwd.setText(passwd);
        mRegPwd.setSelection(passwd.length());
    }

    /**
     * Runs the resend countdown one message per second. Example: countdownLeft 60 gives a first
     * tick that shows 59. The tick at 1 shows 0, and the next tick, at 0, re-enables the button
     * and both mode buttons.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (countdownLeft > 0) {
                mGetVerifCode.setEnabled(false);
                mSmsVerifBtn.setEnabled(false);
                mVoiceVerifBtn.setEnabled(false);
                countdownLeft--;
                // Re-posts itself before updating the label. The final tick at 0 does not re-post,
                // which ends the chain.
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
                mGetVerifCode.setText(Html.fromHtml(getString(R.string.ct, countdownLeft)));
            } else {
                mGetVerifCode.setEnabled(true);
                mSmsVerifBtn.setEnabled(true);
                mVoiceVerifBtn.setEnabled(true);
                mGetVerifCode.setTextColor(getResources().getColor(R.color.d));
                mGetVerifCode.setText(R.string.d2);
            }
        }
    };

    /**
     * Checks that the phone is non-empty and valid and that an image code is present, toasting the
     * first failure. It then requests a code with type 12 and the current verifMode.
     */
    private void requestSendCode() {
        String phoneNumber = mPhoneNum.getText().toString().trim();
        String imgVerifCode = mImgVerifCodeTxt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show(this, R.string.cq);
        } else if (!ApiHelper.isValidPhone(phoneNumber)) {
            ToastUtil.show(this, R.string.cr);
        } else if (TextUtils.isEmpty(imgVerifCode)) {
            ToastUtil.show(this, R.string.d3);
        } else {
            // getCurrentFocus supplies the window token for hiding the keyboard.
            DeviceInfo.hideSoftKeyboard(this, getCurrentFocus().getWindowToken());
            showProgress(ApiHelper
                    .sendSmsCodeWithModel(this, phoneNumber, imgVerifCode, regCodeType, 0, verifMode, new ApiHandler<JSONObject>(this) {
                        @Override
                        public void onSuccess(JSONObject data) {
                            closeProgress();

                            ToastUtil.show(RegistActivity.this, R.string.a_);

                            // The countdown only starts on success, so a failed send leaves the
                            // button usable at once.
                            countdownLeft = resendWaitSeconds;
                            countdownHandler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onError2(int errorCode, String desc) {
                            closeProgress();
                            String errorDesc = ApiHelper.getErrorDesc(desc);
                            ToastUtil.show(RegistActivity.this, errorDesc);
                        }
                    }), false);
        }
    }

    /**
     * The field values are read before validation, and validateInput reads them again. The
     * password is trimmed, so surrounding spaces are never sent.
     */
    private void submitRegister() {
        String phoneNumber = mPhoneNum.getText().toString().trim();
        String passwd = mRegPwd.getText().toString().trim();
        String verifCode = mSMSVoiceVerifCode.getText().toString().trim();
        if (validateInput()) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("UserAccount", phoneNumber);
            requestParams.put("Password", passwd);
            requestParams.put("ValidateCode", verifCode);
            // The callback is given the phone and password so its success handler can store them
            // as the saved login.
            showProgressDialog(NetworkClient.getInstance(this).post(ApiUrls.REGISTER, requestParams, new RegisterCallback(phoneNumber, passwd, this)), true);
        }
    }

    /**
     * Shares after registration when the phone check returned share settings, and otherwise goes
     * straight to personal info.
     */
    private void shareAfterRegist() {

        //如果后台没有配置，则直接调用跳过
        PropertyBean bean = sendCodeResult == null ? null : ApiHelper.parsePropertyBean(sendCodeResult.toString());
        if (bean != null) {
            // Set before the share call, so returning to this screen leads to personal info even
            // if no share callback fires.
            pendingShareLogin = true;
            // Both site and title links point at the configured click URL.
            bean.siteUrl = bean.ClickUrl;
            bean.titleUrl = bean.ClickUrl;
            bean.site = getString(R.string.m);
            bean.PictureUrl = bean.PictureUrl;
            bean.callbackResult = new ShareCallback(this);

            ApiHelper.shareToWechatMoments(this, bean, bean.callbackResult);
        } else {
            this.goToPersonalInfo();
        }
    }

    /**
     * Cancel and error move on at once. Success only sets the flag, leaving the move to onResume.
     */
    private class ShareCallback extends ShareCallback2 {
        public ShareCallback(Context context) {
            super(context);
        }

        //取消
        @Override
        public void onCancel(Platform platform, int i) {
            super.onCancel(platform, i);
            goToPersonalInfo();
        }

        //成功
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            super.onComplete(platform, i, hashMap);
            pendingShareLogin = true;
        }

        //错误
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            super.onError(platform, i, throwable);
            goToPersonalInfo();
        }
    }

    /**
     * Holds the phone and password used for the request so that success can save them and the
     * duplicate dialog can prefill login.
     */
    private class RegisterCallback extends ApiHandler<JSONObject> {

        public String userName;
        public String password;

        public RegisterCallback(String user, String pass, Object obj) {
            super(obj);
            userName = user;
            password = pass;
        }

        @Override
        public void onSuccess(JSONObject response) {
            // The stored username, password and raw login response are written before
            // LoginService.loadSavedLogin is called.
            closeProgressDialog();
            PreferenceStore preferenceStore = PreferenceStore.getInstance(RegistActivity.this);

            preferenceStore.putString("userName", userName);
            preferenceStore.putString("userPwd", password);
            preferenceStore.putString("login", response.toString());

            LoginService.loadSavedLogin(RegistActivity.this);
            //登录注册之后要更新PushService
            sendBroadcast(new Intent("com.mz.mall.push.broadcast"));

            ToastUtil.show(RegistActivity.this, R.string.cv);
            shareAfterRegist();
        }

        @Override
        public void onError2(int errorCode, String error) {
            closeProgressDialog();
            int code = ApiHelper.getErrorCode(error);
            // For code 1501 it offers to dismiss or open login with this phone prefilled and close
            // registration. Any other error is shown as a toast.
            if (code == accountExistsCode) {
                final ConfirmDialog2 dialog = new ConfirmDialog2(RegistActivity.this, ApiHelper.getErrorDesc(error), R.string.p);
                dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {

                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });

                dialog.setPositiveButton(R.string.co, new ConfirmDialog2.ButtonListener() {

                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                        intent.putExtra("loginPhone", userName);
                        startActivity(intent);
                        finish();
                    }
                });
                dialog.show();
            } else {
                ToastUtil.show(RegistActivity.this, ApiHelper.getErrorDesc(error));
            }
        }
    }

    /**
     * Fetches the image code through ApiHelper.uploadImage for a fixed cache path. On status 200
     * the callback opens that same path and shows the decoded bitmap, so each load overwrites the
     * previous image.
     */
    private void loadImgVerifCode() {
        String imgVerifCodePath = StorageUtil.getImageCacheDir() + "reg_img_verify.png";
        ApiHelper.uploadImage(this, imgVerifCodePath, new ResponseCallback<File>() {

            @Override
            public void onError(int status, String error) {
                ToastUtil.show(RegistActivity.this, ApiHelper.getErrorDesc(error));
                imgVerifReady = true;
            }

            @Override
            public void onResponse(DownloadResult<File> response) {
                // A null response or a status other than 200 leaves the old image in place and
                // only re-arms the tap.
                if (response != null) {
                    if (response.statusCode == 200) {
                        FileInputStream fis = null;
                        try {
                            fis = StorageUtil.openFile(imgVerifCodePath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (fis != null) {
                            showImgVerifCode(fis);
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Re-armed on every response, even when the file could not be opened.
                imgVerifReady = true;
            }
        });
    }

    /**
     * The decoded bitmap is set as the view background, not its image. A failed decode keeps the
     * previous one.
     */
    @SuppressWarnings("deprecation")
    private void showImgVerifCode(InputStream is) {
        Bitmap bmp = DisplayOptionsFactory.decodeBitmap(is);
        if (bmp != null) {
            mImgVerifCode.setBackgroundDrawable(new BitmapDrawable(bmp));
        }
        imgVerifReady = true;
    }

    /**
     * Validates the 11-character number and, if it is well formed, asks the server whether it is
     * already registered.
     */
    private void onPhoneEntered(String phoneNumber) {
        if (!ApiHelper.isValidPhone(phoneNumber)) {
            ToastUtil.show(this, R.string.cr);
        } else {
            sendPhoneVerifCode(phoneNumber);
        }
    }

    private void sendPhoneVerifCode(final String phone) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);

        // A duplicate can arrive in either path: as a result code inside a successful response, or
        // in the error text.
        NetworkClient.getInstance(this).get(ApiUrls.CHECK_PHONE, params, new ApiHandler<JSONObject>(this) {

            @Override
            public void onSuccess(JSONObject data) {
                // A duplicate on the success path is only toasted and leaves sendCodeResult
                // unchanged. Any other code stores the response for the later share step.
                int code = ApiHelper.getErrorCode(data);
                if (accountExistsCode == code) {
                    ToastUtil.show(RegistActivity.this, ApiHelper.getErrorDesc(data));
                } else {
                    sendCodeResult = data.toString();
                }
            }

            // This duplicate-account dialog works the same as the one in
            // RegisterCallback.onError2, but uses the phone that was checked.
            @Override
            public void onError2(int errorCode, String error) {
                int code = ApiHelper.getErrorCode(error);
                if (code == accountExistsCode) {
                    final ConfirmDialog2 dialog = new ConfirmDialog2(RegistActivity.this, ApiHelper.getErrorDesc(error), R.string.p);
                    dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {

                        @Override
                        public void onClick() {
                            dialog.dismiss();
                        }
                    });

                    dialog.setPositiveButton(R.string.co, new ConfirmDialog2.ButtonListener() {

                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                            intent.putExtra("loginPhone", phone);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    ToastUtil.show(RegistActivity.this, ApiHelper.getErrorDesc(error));
                }
            }
        });
    }

    /**
     * Checks the fields in order and toasts only the first failure: phone empty, phone invalid,
     * image code empty, verification code empty, password empty, then password length. The image
     * code is not trimmed here, so spaces alone pass this check.
     */
    private boolean validateInput() {
        String phoneNumber = mPhoneNum.getText().toString().trim();
        String passwd = mRegPwd.getText().toString().trim();
        String verifyCode = mSMSVoiceVerifCode.getText().toString().trim();
        String imgCode = mImgVerifCodeTxt.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show(this, R.string.cq);
        } else if (!ApiHelper.isValidPhone(phoneNumber)) {
            ToastUtil.show(this, R.string.cr);
        } else if (TextUtils.isEmpty(imgCode)) {
            ToastUtil.show(this, R.string.d3);
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(this, R.string.cs);
        } else if (TextUtils.isEmpty(passwd)) {
            ToastUtil.show(this, R.string.cw);
        } else if (passwd.length() < 4 || passwd.length() > 20) {
            // The password must be 4 to 20 characters after trimming. For example, 3 or 21
            // characters fail, while 4 and 20 pass.
            ToastUtil.show(this, R.string.cx);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Opens the personal-info step with SINGLE_TOP and closes registration.
     */
    private void goToPersonalInfo() {
        Intent intent = new Intent(this, RegistAddPersonalInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Requests the SendCodeType dictionary, picks the PhoneVerifiyConfig item, and parses its
     * Value as a JSON list of delivery modes.
     */
    private void loadVerifConfig(final Context context) {
        RequestParams params = new RequestParams();
        params.put("DictionaryCode", dictCodeSendType);
        showProgress(NetworkClient.getInstance(context).get(ApiUrls.DICTIONARY, params, new ApiHandler<JSONObject>(context) {
            @Override
            public void onSuccess(JSONObject response) {
                closeProgress();
                // An empty or unparsable dictionary leaves phoneVerifyList as it was, so the UI
                // calls below treat it as unconfigured.
                List<DictionaryBean> list = DictionaryHelper.parseDictionary(response.toString());
                if (list != null && list.size() > 0) {
                    for (DictionaryBean bean : list) {
                        if (dictItemVerifyConfig.equals(bean.ItemCode)) {
                            try {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<PhoneVerifiyBean>>() {
                                }.getType();
                                // A Gson parse failure is swallowed, leaving the list unchanged,
                                // and the loop stops at the first matching item either way.
                                phoneVerifyList = gson.fromJson(bean.Value, listType);
                            } catch (Exception e) {
                            }
                            break;
                        }
                    }
                }
                // The radio listener is installed first, so the checks made in updateVerifModeUi
                // below go through it and update verifMode, the tips and the hint.
                initStatusBar();
                updateVerifModeUi();
            }

            @Override
            public void onError2(int errorCode, String error) {
                closeProgress();
            }
        }), true);
    }

    /**
     * Shows the mode radio group only when exactly two modes are configured. With one mode it
     * hides the group, shows the description, and pads the code row. Other counts leave the layout
     * untouched.
     */
    private void updateVerifModeUi() {
        if (phoneVerifyList != null) {
            if (this.phoneVerifyList.size() == 1) {
                mVerifModeGroup.setVisibility(View.GONE);
                mVerifCodeDesc.setVisibility(View.VISIBLE);

                int paddingLeft = mSMSVoiceVerifCodeLayout.getPaddingLeft();
                int paddingRight = mSMSVoiceVerifCodeLayout.getPaddingRight();
                int paddingValue = getResources().getDimensionPixelOffset(R.dimen.a5);

                mSMSVoiceVerifCodeLayout.setPadding(paddingLeft, paddingValue, paddingRight, paddingValue);

                // A single voice-only mode sets verifMode here directly, because no radio listener
                // exists in the one-mode case.
                if (phoneVerifyList.get(0).Type == smsModeType) {

                    mSmsVerifBtn.setChecked(true);
                    mVoiceVerifBtn.setChecked(false);
                } else {
                    verifMode = voiceModeType;
                    mSmsVerifBtn.setChecked(false);
                    mVoiceVerifBtn.setChecked(true);
                }

            } else if (phoneVerifyList.size() == 2) {
                // Both modes are offered. The default is the first bean with Default 1, and SMS is
                // chosen if no bean has Default 1.
                mVerifModeGroup.setVisibility(View.VISIBLE);
                mVerifCodeDesc.setVisibility(View.GONE);

                int defMode = smsModeType;
                for (PhoneVerifiyBean bean : phoneVerifyList) {
                    if (bean.Default == 1) {
                        defMode = bean.Type;
                        break;
                    }
                }

                if (defMode == smsModeType) {
                    mSmsVerifBtn.setChecked(true);
                    mVoiceVerifBtn.setChecked(false);
                } else {
                    mSmsVerifBtn.setChecked(false);
                    mVoiceVerifBtn.setChecked(true);
                }
            }
        }
    }


}
