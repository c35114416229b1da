/*
 * Feedback form with a text field, a live count of remaining characters, a grid of contact options
 * loaded from the server and a submit button. Setup fills the counter, attaches the TextWatcher,
 * and then registerNetworkReceiver fetches the FEEDBACK_CONTACT content. That content's
 * ContentText is itself JSON holding an array that feeds an AboutAdapter grid, and a failed fetch
 * shows a retry view that calls the same method. Submitting posts the trimmed text as Message,
 * shows the server reply as a toast and finishes on success.
 */
package com.mz.mall.mine.about;

import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.common.webview.WebHashes;
import com.mz.platform.common.webview.WebTypeBean;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.AdapterGirdView;
import com.mz.platform.widget.EditTextDel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述: 提交建议，反馈问题
 */
/*
问题反馈（意见与建议）
 */
public class FeedBackActivity extends BaseActivity {
    @ViewInject(R.id.hq)
    private EditTextDel mEtFeed;
    @ViewInject(R.id.ht)
    private AdapterGirdView mGirdView;
    @ViewInject(R.id.hr)
    private TextView mTvTextTip;
    /**
     * Character budget shown in the counter; for example, 150 typed characters shows 250 left.
     */
    private final int maxLength = 400;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.a4);
        setTitle(R.string.i7);

        // The tip starts at the full 400 before anything is typed, and the string resource is
        // parsed as HTML.
        mTvTextTip.setText(Html.fromHtml(getString(R.string.k0, maxLength)));
        mEtFeed.addTextChangedListener(textWatcher);

        registerNetworkReceiver();

    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the counter text changes here; the other two callbacks do nothing.
            if (s != null) {
                mTvTextTip.setText(Html.fromHtml(getString(R.string.k0,
                        maxLength - s.length())));
            }
        }
    };

    private void registerNetworkReceiver() {
        // The request tag is passed to showProgress so the progress view is tied to this request.
        String tag=ApiHelper.fetchContentByCode(this,WebHashes.FEEDBACK_CONTACT,new ApiHandler<JSONObject>(this){
            @Override
            public void onSuccess(JSONObject response) {
                closeProgress();
                try {


                    BaseResponseBean<WebTypeBean> bean = new Gson().fromJson(response.toString(), new TypeToken<BaseResponseBean<WebTypeBean>>() {
                    }.getType());
                    // A missing bean or Data hides the grid. A ContentText that is not JSON, or a
                    // value that is not an array, throws and is only logged, which leaves the grid
                    // unchanged.
                    if (bean != null && bean.Data != null) {
                        JSONObject obj = new JSONObject(bean.Data.ContentText);
                        JSONArray array = (JSONArray) obj.get("Qq");
                        showOptions(array);
                    } else
                        mGirdView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError2(int status, String msg) {
                closeProgress();
                // Retry calls this method again, which issues a new request and shows a new
                // progress view.
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        registerNetworkReceiver();
                    }
                });
            }
        });
        showProgress(tag,false);
    }

    private void showOptions(JSONArray array) {

        mGirdView.setAdapter(new AboutAdapter(this, array));
    }

    @OnClick({R.id.w0,R.id.hs, R.id.w5})
    private void onClick(View v) {
        switch (v.getId()) {
            // The submit control runs initStatusBar.
            case R.id.hs:
                initStatusBar();
                break;
            case R.id.w0:
                finish();
            default:
                break;
        }

    }

    private void initStatusBar() {

        // Leading and trailing spaces are trimmed, so input made only of whitespace counts as
        // empty and only shows a toast.
        String str = mEtFeed.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            ToastUtil.show(this, R.string.jz);
        } else {
            final RequestParams params = new RequestParams();
            params.put("Message", str);
            String tag = NetworkClient.getInstance(this).post(
                    ApiUrls.SUBMIT_FEEDBACK, params,
                    new ApiHandler<JSONObject>(this) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            closeProgressDialog();
                            // The success toast shows the description taken from the response,
                            // then the screen closes; on error the screen stays open so the text
                            // can be sent again.
                            ToastUtil.show(FeedBackActivity.this, ApiHelper
                                    .getErrorDesc(response));
                            finish();
                        }

                        @Override
                        public void onError2(int status, String msg) {
                            closeProgressDialog();
                            ToastUtil.show(FeedBackActivity.this,
                                    ApiHelper.getErrorDesc(msg));
                        }
                    });
            showProgressDialog(tag, true);
        }
    }

}
