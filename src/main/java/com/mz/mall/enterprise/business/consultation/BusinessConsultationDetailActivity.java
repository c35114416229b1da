/*
 * Shows one consultation thread and lets the merchant reply. addViewIntoContent inflates the
 * layout, starts loading the detail for the counsel code in the launching intent, and sets the
 * title and an always-scrolling list. On success initStatusBar fills the header and hands
 * ContentItems to a ConsultContentAdapter. A reply passes validateInput and checkSendInterval, is
 * posted, and on success is appended to that same list, so it appears without a reload. The send
 * button's tag holds the time of the last successful reply, which enforces a five-minute gap
 * between replies.
 */
package com.mz.mall.enterprise.business.consultation;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.mall.R;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.RoundedImageView;

import java.text.MessageFormat;
import java.util.Date;

import org.json.JSONObject;

public class BusinessConsultationDetailActivity extends BaseActivity
		implements View.OnClickListener {

	/**
	 * Intent key shared with BusinessConsultListAdapter for passing the counsel code.
	 */
	public static final String COUNSELCODE_KEY = "counselcode_key";

	private long counselCode;
	/**
	 * Null until the detail request succeeds; its ContentItems list is also the list held by
	 * contentAdapter.
	 */
	private BusinessCounselDetailBean detailBean;

	@ViewInject(R.id.jm)
	private View mFromContent;
	@ViewInject(R.id.jk)
	private RoundedImageView mHeadImg;
	@ViewInject(R.id.j_)
	private TextView mMailTitleTv;
	@ViewInject(R.id.j6)
	private TextView mQQTitleTv;
	@ViewInject(R.id.j2)
	private TextView mPhoneTitleTv;
	@ViewInject(R.id.jl)
	private TextView mUserPhoneTv;
	@ViewInject(R.id.jn)
	private TextView mConsultFrom;

	@ViewInject(R.id.jo)
	private ListView mContentListView;

	@ViewInject(R.id.jq)
	private Button mSendBtn;

	@ViewInject(R.id.jp)
	private EditText mSendTv;
	@ViewInject(R.id.w4)
	private ImageView mRightView;

	private ConsultContentAdapter contentAdapter;
	/**
	 * Trimmed text captured by validateInput and read back in the reply callback; cleared after a
	 * successful send.
	 */
	private String replyContent;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.ag);

		registerNetworkReceiver();
		setupView();
	}

	private void registerNetworkReceiver() {

		if (getIntent() != null) {
			counselCode = getIntent().getLongExtra(COUNSELCODE_KEY, -1);
		}

		// Without a usable code no request is made, and a cancelable message is shown instead.
		if (getIntent() == null || counselCode == -1) {
			showCancelableMsg(getResources().getString(R.string.hy), R.string.p);
		} else {
			showProgress(BusinessCounselApi.loadCounselDetail(
					BusinessConsultationDetailActivity.this, counselCode,
					new ApiHandler<JSONObject>(BusinessConsultationDetailActivity.this) {

						@Override
						public void onSuccess(JSONObject response) {
							closeProgress();
							detailBean = BusinessCounselApi
									.parseCounselDetail(response.toString());

							// A detail with no content items counts as a failed load, so
							// initStatusBar only runs with at least one message.
							if (detailBean == null
									|| detailBean.ContentItems == null
									|| detailBean.ContentItems.size() <= 0) {
								showCancelableMsg(
										getString(R.string.i5),
										R.string.p);
								return;
							}

							initStatusBar();
						}

						@Override
						public void onError2(int errorCode,
								String errorString) {
							closeProgress();
							showCancelableMsg(ApiHelper.getErrorDesc(errorString), R.string.p);

						}
					}), false);
		}
	}

	private void initStatusBar() {

		ImageLoader.getInstance(this).displayImage(detailBean.PhotoUrl, mHeadImg,
				DisplayOptionsFactory.getOptions(
						3008));
		mUserPhoneTv.setText(detailBean.UserAccount);

		// Without a related title the source row is hidden.
		if (TextUtils.isEmpty(detailBean.RelatedTitle)) {
			mFromContent.setVisibility(View.GONE);
		} else {
			mConsultFrom.setText(detailBean.RelatedTitle);
		}

		// The adapter keeps this same list reference, so later additions to ContentItems show
		// after notifyDataSetChanged.
		contentAdapter = new ConsultContentAdapter(this,
				detailBean.ContentItems);

		mContentListView.setAdapter(contentAdapter);

	}

	private void setupView() {
		setTitle(R.string.hw);
		// ALWAYS_SCROLL makes the list jump to the newest message whenever the data changes,
		// including after a reply is appended.
		mContentListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	@OnClick({ R.id.w0, R.id.jq, R.id.jn })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.w0:
			Object tag = mRightView.getTag();
			// RESULT_OK is set only when the right view's tag is Boolean false; with no tag the
			// activity finishes without setting a result.
			if (tag != null && !(Boolean) tag) {
				setResult(RESULT_OK);
			}
			finish();
			break;

		case R.id.jn:

			// 跳转至商品详情页面
			Intent intent = getIntent();
			intent = new Intent(this,
					ProductDetailActivity.class);
			// Opens the product from the loaded detail, passing 0 as where_from.
			intent.putExtra("product_code",
					detailBean.ProductCode);
			intent.putExtra("where_from",
					0);
			startActivity(intent);
			break;

		case R.id.jq:
			if (validateInput()) {
				sendReply();
			}

			break;
		}
	}

	private void sendReply() {
		showProgressDialog(BusinessCounselApi.replyCounsel(
				BusinessConsultationDetailActivity.this, counselCode,
				replyContent, new ApiHandler<JSONObject>(
						BusinessConsultationDetailActivity.this) {

					@Override
					public void onSuccess(JSONObject response) {
						closeProgressDialog();
						// Records the send time for checkSendInterval, so only successful sends
						// start the waiting period.
						mSendBtn.setTag(new Date());

						BusinessCounselDetailBean.ContentItemsBean item = new BusinessCounselDetailBean.ContentItemsBean();

						item.Content = replyContent;
						// Stored in the server's own pattern, so ConsultContentAdapter formats
						// local and server items the same way.
						item.Time = formatTime(new Date());
						// Type 1 is drawn as a reply bubble in ConsultContentAdapter.
						item.Type = 1;

						detailBean.ContentItems.add(item);

						if (contentAdapter != null) {
							contentAdapter.notifyDataSetChanged();
						}

						replyContent = "";
						mSendTv.setText("");
					}

					@Override
					public void onError2(int errorCode, String errorString) {
						closeProgressDialog();
						ToastUtil.show(
								BusinessConsultationDetailActivity.this, -1, ApiHelper.getErrorDesc(errorString),
								Toast.LENGTH_SHORT);

					}
				}), false);
	}

	/**
	 * Formats a Date in the server's yyyy-MM-dd'T'HH:mm:ss pattern.
	 */
	private String formatTime(Date date) {

		return DateUtil.format(date.getTime(),
				"yyyy-MM-dd'T'HH:mm:ss");
	}

	private boolean validateInput() {

		// The empty check runs on the untrimmed text, while the trimmed value is what gets stored
		// for sending.
		if (TextUtils.isEmpty(mSendTv.getText().toString())) {
			ToastUtil.show(BusinessConsultationDetailActivity.this, -1,
					R.string.hz, Toast.LENGTH_SHORT);
			return false;
		} else {

			if (checkSendInterval()) {
				replyContent = mSendTv.getText().toString().trim();
				return true;
			} else {
				return false;
			}
		}

	}

	// 进行用户回复间隔的判断
	private boolean checkSendInterval() {
		// Null until the first successful reply, so the first send is not held back.
		Date lastDate = (Date) mSendBtn.getTag();
		if (lastDate != null) {
			// Integer division drops the milliseconds, giving whole seconds since the last reply.
			long distanceSecond = (new Date().getTime() - lastDate.getTime()) / 1000;

			if (distanceSecond < 300) {// 300s
				// The remaining minutes are 5 minus the whole minutes elapsed: after 130 s, 130/60
				// = 2, so the message shows 3.
				ToastUtil.show(BusinessConsultationDetailActivity.this, -1,
						MessageFormat.format(
								getString(R.string.i0),
								String.valueOf(5 - distanceSecond / 60)),
						Toast.LENGTH_SHORT);
				return false;
			}
		}
		return true;
	}

}
