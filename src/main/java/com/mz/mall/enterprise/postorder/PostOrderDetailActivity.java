/*
 * Shows the detail of one after-sale mail order and lets the user act on it according to the order
 * status and the button that opened the screen. The launching intent supplies the order bean,
 * status, status name and click type; the detail request fills the views and then reveals one
 * action panel (logistics, cancel, disagree or representation) and labels the bottom button. The
 * bottom button dispatches over the same status and click-type table to a submit method, which on
 * success closes the screen and broadcasts the new status. Cancel reasons and logistics companies
 * come from a per-user cache file and are refreshed from the server, while representation pictures
 * are cropped, uploaded and kept in a list shared with the grid adapter.
 */
package com.mz.mall.enterprise.postorder;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import static com.mz.mall.config.AppState.UserSession;
import com.mz.mall.mine.mailorder.MailOrderApi;
import com.mz.mall.mine.mailorder.MailOrderReturnReasonBean;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.common.ImageViewActivity;
import com.mz.platform.common.PictureApi;
import com.mz.platform.common.crop.CropImageMainActivity;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.ColorSpanBuilder;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.OnItemClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.AdapterGirdView;
import com.mz.platform.widget.EditTextDel;
import com.mz.platform.widget.RoundedImageView;
import com.mz.platform.widget.datapicker.DataPickerDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 后售详情（邮购订单）
 * 
 */
public class PostOrderDetailActivity extends BaseActivity {

	// 传递参数的key
	public static final String ORDER_BEAN = "PostOrderBean";
	public static final String ORDER_STATUS_NAME = "ORDER_STATUS_NAME";
	public static final String TITLE = "TITLE";
	public static final String CLICK_TYPE = "CLICK_TYPE";
	// 订单操作点击的类型，1为点击物流，2为点击取消或拒绝或找人代表或申述
	public static final int CLICK_LEFT = 1;
	public static final int CLICK_RIGHT = 2;

	private PostOrderBean orderBean; // 从上级传递过来的参数
	private String orderStatusName;

	private PostOrderDetailBean detailBean; // 从接口取到的详情
	private String title;
	/**
	 * orderStatus comes from the "STATUS" extra and defaults to 0; together with clickType it
	 * selects both the panel shown and the submit path, so a status outside 201, 202, 203, 401 and
	 * 404 shows no panel and the bottom button does nothing.
	 */
	private int orderStatus, clickType;

	/**
	 * The two request codes let onActivityResult tell a new picture crop apart from editing a
	 * picture already in the grid.
	 */
	private final static int REQUEST_PICTURE_CROP = 105;
	private final static int REQUEST_PICTURE_EDIT = 2000;
	/**
	 * Read from the "where_from" extra with a default of 1 and handed to PostOrderApi.setType
	 * before the detail request is made.
	 */
	private int whereFrom;

	@ViewInject(R.id.rq)
	private RoundedImageView mRiv;
	@ViewInject(R.id.rh)
	private TextView mTvNumber;
	@ViewInject(R.id.ri)
	private TextView mTvStatus;
	@ViewInject(R.id.rk)
	private TextView mTvMerchant;
	@ViewInject(R.id.rn)
	private TextView mTvConsignee;
	@ViewInject(R.id.ro)
	private TextView mTvConsigneePhone;
	@ViewInject(R.id.rp)
	private TextView mTvConsigneeAddress;
	@ViewInject(R.id.ry)
	private LinearLayout mLlLogistics;
	@ViewInject(R.id.s0)
	private TextView mTvLogisticsCompany;
	@ViewInject(R.id.s2)
	private EditTextDel mEtdLogisticsNumber;
	@ViewInject(R.id.rt)
	private TextView mTvName;
	@ViewInject(R.id.ru)
	private TextView mTvSpec;
	@ViewInject(R.id.rr)
	private TextView mTvPrice;
	@ViewInject(R.id.rs)
	private TextView mTvCount;
	@ViewInject(R.id.rv)
	private TextView mTvRemainingTime;
	@ViewInject(R.id.rx)
	private TextView mTvShipment;
	@ViewInject(R.id.rw)
	private TextView mTvTotal;
	@ViewInject(R.id.s3)
	private LinearLayout mLlCancel;
	@ViewInject(R.id.s5)
	private TextView mTvCancelReason;
	@ViewInject(R.id.s7)
	private TextView mTvCancelReasonAddLimit;
	@ViewInject(R.id.s6)
	private EditText mEtCancelReasonAdd;
	@ViewInject(R.id.s8)
	private LinearLayout mLlDisagreeReturn;
	@ViewInject(R.id.s_)
	private TextView mTvDisagreeReturnReasonLimit;
	@ViewInject(R.id.s9)
	private EditText mEtDisagreeReturnReason;
	@ViewInject(R.id.sa)
	private LinearLayout mLlRepresentations;
	@ViewInject(R.id.sc)
	private TextView mTvRepresentationsReasonLimit;
	@ViewInject(R.id.sb)
	private EditText mEtRepresentationsReason;
	@ViewInject(R.id.sd)
	private AdapterGirdView mAgvRepresentations;
	@ViewInject(R.id.se)
	private TextView mBtnBottom;

	private PostOrderPictureAdapter pictureAdapter;

	private List<PictureBean> pictures;
	/**
	 * Passed to the picture adapter each time it is created or updated, together with the shared
	 * pictures list.
	 */
	private int maxPictures = 5;
	private String cropImagePath; // 裁剪的图片
	/**
	 * Set only when the editor returns RESULT_OK, so the next successful upload first removes the
	 * old entry at editingPictureIndex; cleared after that removal or when the upload fails.
	 */
	private boolean pictureReplaced;
	/**
	 * Last tapped grid position, used as the starting image when the preview opens.
	 */
	private int selectedPosition;
	/**
	 * -1 means no picture is being edited; otherwise it is the index that a delete result removes
	 * and where an uploaded replacement is inserted.
	 */
	private int editingPictureIndex = -1;

	@OnClick({ R.id.se, R.id.s4, R.id.rz, R.id.w0 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.s4: // 取消订单时的取消原因
			chooseCancelReason();
			break;
		case R.id.rz: // 选择物流公司
			chooseLogisticsCompany();
			break;
		case R.id.se: // 底部按钮，根据状态和点击类型提交物流、取消、拒绝、找人代表或申述
			onBottomButtonClick();
			break;
		case R.id.w0:// 返回
			finish();
			break;
		}
	}

	@Override
	public void addViewIntoContent() {
		addView(R.layout.b9);

		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra(TITLE);
			this.setTitle(title);
			orderStatus = intent.getIntExtra("STATUS", 0);
			orderBean = (PostOrderBean) intent.getSerializableExtra(ORDER_BEAN);
			orderStatusName = intent.getStringExtra(ORDER_STATUS_NAME);
			clickType = intent.getIntExtra(CLICK_TYPE, 0);

			this.whereFrom = intent.getIntExtra("where_from", 1);
			// Set before any PostOrderApi request in this screen is made.
			PostOrderApi.setType(whereFrom);

			// Without an order bean no detail is requested, so detailBean stays null and no action
			// panel is ever shown.
			if (orderBean != null) {
				registerNetworkReceiver(); // 订单详情接口
			}

		}

	}

	// 订单详情接口
	private void registerNetworkReceiver() {
		// Despite its name, this method requests the order detail by OrderCode and, on success,
		// fills the screen.
		RequestParams params = new RequestParams();
		params.put("OrderCode", orderBean.OrderCode);

		showProgress(PostOrderApi.requestOrderDetail(this, params, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject o) {
				closeProgress();

				// If parsing yields null the views stay empty and no panel appears, leaving the
				// bottom button with no action.
				detailBean = PostOrderApi.parseOrderDetail(o.toString());
				if (detailBean != null) {
					initStatusBar();
				}
			}

			@Override
			public void onError2(int code, String message) {
				closeProgress();
				ToastUtil.show(PostOrderDetailActivity.this, ApiHelper.getErrorDesc(message));

				// The screen is closed on failure because there is no detail to show or act on.
				finish();
			}

		}), false);
	}

	// 设置顶部状态栏的内容
	private void initStatusBar() {
		// 取图片
		ImageLoader.getInstance(this).displayImage(detailBean.getPicUrl(), mRiv, DisplayOptionsFactory.getOptions(3021));
		// 订单编号
		mTvNumber.setText(Long.toString(detailBean.getOrderCode()));
		// 订单状态
		mTvStatus.setText(orderStatusName);
		// 商家名称
		mTvMerchant.setText(detailBean.getOrgName());

		// 取收件人信息
		mTvConsignee.setText(detailBean.getUserName());
		mTvConsigneePhone.setText(detailBean.getUserTel());
		// The address is inserted into the t1 string template through MessageFormat.
		mTvConsigneeAddress.setText(MessageFormat.format(ResUtil.getString(R.string.t1), detailBean.getAddress()));

		// 产品名称、规格和价格
		mTvName.setText(detailBean.getProductName());
		mTvSpec.setText(detailBean.getProductSpec());
		// Money values are formatted with two decimals; the item total is unit price times
		// quantity, e.g. 12.5 × 3 gives 37.50, and postage goes into the se template.
		mTvPrice.setText(MoneyUtil.formatDecimalWithRounding(detailBean.getUnitPrice(), 2, false));

		// 产品数量
		mTvCount.setText(ResUtil.getString(R.string.t3) + detailBean.getQty());
		// 剩余时间
		mTvRemainingTime.setText(detailBean.getRemainingTime());

		// 商品合计(单价*数量)
		mTvTotal.setText(MoneyUtil.formatDecimalWithRounding(detailBean.getUnitPrice() * detailBean.getQty(), 2, false));
		// 运费
		mTvShipment.setText(MessageFormat.format(ResUtil.getString(R.string.se), MoneyUtil.formatDecimalWithRounding(detailBean.getPostage(), 2, false)));

		// Status 201 or 202 with the left click shows logistics and with the right click shows
		// cancel; 203 allows only logistics, 401 only disagree and 404 only representation.
		// onBottomButtonClick repeats this exact table, so both must be changed together.
		switch (orderStatus) {

		case 201:

			switch (clickType) {
			case CLICK_LEFT:
				showLogisticsAction();
				break;

			case CLICK_RIGHT:
				showCancelAction();
				break;

			default:
				break;
			}

			break;

		case 202:

			switch (clickType) {
			case CLICK_LEFT:
				showLogisticsAction();
				break;

			case CLICK_RIGHT:
				showCancelAction();
				break;

			default:
				break;
			}

			break;

		case 203:

			switch (clickType) {
			case CLICK_LEFT:
				showLogisticsAction();
				break;

			default:
				break;
			}

			break;

		case 401:

			switch (clickType) {
			case CLICK_RIGHT:
				showDisagreeAction();
				break;

			default:
				break;
			}

			break;

		case 404:

			switch (clickType) {
			case CLICK_RIGHT:
				showRepresentationAction();
				break;

			default:
				break;
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Filled first from the cache and then from the server; once logisticsError is set, the picker
	 * shows the error instead of the list, even when cached companies exist.
	 */
	private ArrayList<LogisticsCompanyBean> logisticsCompanies;
	private String logisticsError;

	// （专门）显示选择物流公司相关UI，点击事件
	private void showLogisticsAction() {
		mLlLogistics.setVisibility(View.VISIBLE);

		mBtnBottom.setText(ResUtil.getString(R.string.t_));

		// Loading starts as soon as the panel appears, so the list is usually ready by the time
		// the user opens the picker.
		loadLogisticsCompanies();
	}

	/**
	 * Filled the same way as the logistics list: cache first, then the server result, with
	 * reasonsError taking precedence in the picker.
	 */
	private List<MailOrderReturnReasonBean> returnReasons;
	private String reasonsError;

	// （专门）显示取消订单相关UI
	private void showCancelAction() {
		mLlCancel.setVisibility(View.VISIBLE);

		// The hint starts at 200 remaining characters; the watcher below recounts it on every
		// edit.
		setReasonLimitText(Integer.toString(200), mTvCancelReasonAddLimit, R.string.tf); // 初始化提示
		// A new watcher is added each time this method runs, which happens once per successful
		// detail load.
		mEtCancelReasonAdd.addTextChangedListener(new ReasonLimitWatcher(mTvCancelReasonAddLimit, R.string.tf));

		mBtnBottom.setText(ResUtil.getString(R.string.th));

		// Type 3 is the reason-list type sent to the server for this cancel panel.
		loadReturnReasons(3);
	}

	// （专门）载入订单取消原因列表
	private void loadReturnReasons(int Type) {
		// 取缓存
		final String reasonsCacheKey = StorageUtil.getCachePath() + CASH_GET_REASONS + UserSession.UserCode;
		// The cache key joins the cache path, a fixed prefix and the user code, so each user has a
		// separate cache file; a non-empty cached list is parsed at once so the picker works
		// before the server answers.
		String cashgetreasons = StorageUtil.readFile(reasonsCacheKey).trim();
		if (!TextUtils.isEmpty(cashgetreasons)) {
			returnReasons = MailOrderApi.parseReturnReasons(cashgetreasons);
		}

		// 取后台数据
		RequestParams params = new RequestParams();
		params.put("Type", Integer.toString(Type));

		MailOrderApi.requestCancel(this, params, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject o) {
				closeProgress();

				// A server result replaces the cached list in memory and is written back as the
				// new cache content.
				returnReasons = MailOrderApi.parseReturnReasons(o.toString());
				// 缓存内容
				StorageUtil.writeFile(o.toString(), reasonsCacheKey);
			}

			@Override
			public void onError2(int code, String message) {
				closeProgress();
				// Kept so chooseCancelReason shows this error instead of opening the picker.
				reasonsError = message;
			}
		});

	}

	/**
	 * Prefixes for the cache file names of the reason list and the logistics company list.
	 */
	public static String CASH_GET_REASONS = "cash_get_reasons";
	public static String CASH_LOGISTICS_COMPANY = "cash_logistics_company";

	/**
	 * Code of the reason picked in the cancel picker, stored beside the reason text and sent as
	 * CancelCode.
	 */
	private int cancelCode;
	// 取消原因
	private String cancelReason;
	// 取消补充说明
	private String cancelComment;

	// 不同意退货的原因
	private String disagreeReason;

	// （专门）显示不同意退货相关UI
	private void showDisagreeAction() {
		mLlDisagreeReturn.setVisibility(View.VISIBLE);
		setReasonLimitText(Integer.toString(200), mTvDisagreeReturnReasonLimit, R.string.tf); // 初始化提示
		mEtDisagreeReturnReason.addTextChangedListener(new ReasonLimitWatcher(mTvDisagreeReturnReasonLimit, R.string.tf));

		// The disagree panel has no picker; only the typed reason is checked and sent on submit.
		mBtnBottom.setText(ResUtil.getString(R.string.tl));
	}

	// （专门）找人代表或申述
	private void showRepresentationAction() {
		mLlRepresentations.setVisibility(View.VISIBLE);

		// The picture grid is set up only for the representation panel, so pictures stays null on
		// every other path.
		initPictureAdapter();

		setReasonLimitText(Integer.toString(200), mTvRepresentationsReasonLimit, R.string.tf); // 初始化提示
		mEtRepresentationsReason.addTextChangedListener(new ReasonLimitWatcher(mTvRepresentationsReasonLimit, R.string.tf));

		mBtnBottom.setText(ResUtil.getString(R.string.ts));
	}

	// 底部按钮，根据状态和点击类型提交物流、取消、拒绝、找人代表或申述
	private void onBottomButtonClick() {

		// Must stay in step with the switch in initStatusBar, which decides which inputs the user
		// could fill.
		switch (orderStatus) {

		case 201:

			switch (clickType) {
			case CLICK_LEFT:
				submitLogistics(); // 提交物流信息
				break;

			case CLICK_RIGHT:
				submitCancel(); // 提交取消订单
				break;

			default:
				break;
			}

			break;

		case 202:

			switch (clickType) {
			case CLICK_LEFT:
				submitLogistics(); // 提交物流信息
				break;

			case CLICK_RIGHT:
				submitCancel(); // 提交取消订单
				break;

			default:
				break;
			}

			break;

		case 203:

			switch (clickType) {
			case CLICK_LEFT:
				submitLogistics(); // 提交物流信息
				break;

			default:
				break;
			}

			break;

		case 401:

			switch (clickType) {
			case CLICK_RIGHT:
				submitDisagree(); // 提交不同意退货
				break;

			default:
				break;
			}

			break;

		case 404:

			switch (clickType) {
			case CLICK_RIGHT:
				submitRepresentations(); // 提交找人代表或申述
				break;

			default:
				break;
			}

			break;

		default:
			break;
		}

	}

	// 提交物流信息
	private void submitLogistics() {

		// 物流公司
		shippingName = mTvLogisticsCompany.getText().toString().trim();
		// 物流单号
		shippingNo = mEtdLogisticsNumber.getText().toString().trim();

		// The company is checked before the tracking number, so only the first missing field is
		// reported.
		if (TextUtils.isEmpty(shippingName)) {
			ToastUtil.show(this, R.string.ta);
		} else if (TextUtils.isEmpty(shippingNo)) {
			ToastUtil.show(this, R.string.tb);
		} else { // 接口请求

			RequestParams params = new RequestParams();
			params.put("OrderCode", detailBean.getOrderCode());
			// shippingCode is the code the company picker stored for the chosen name.
			params.put("ShippingCode", shippingCode);
			params.put("ShippingName", shippingName);
			params.put("ShippingNo", shippingNo);

			showProgress(PostOrderApi.submitLogisticsInfo(this, params, new ApiHandler<JSONObject>(this) {

				@Override
				public void onSuccess(JSONObject o) {
					closeProgress();

					// finish is called before the broadcasts; they are still sent because the
					// activity context stays valid for the rest of this callback.
					finish();

					// Asks the listener to move from fragment 2 to fragment 3, dropping the order
					// from the current status list and adding it under 301, with switching
					// enabled.
					sendSwitchFragmentBroadcast(2, 3, orderStatus, 301, true);
					sendChangeStatusBroadcast(R.string.rs, 301);
				}

				@Override
				public void onError2(int code, String message) {
					closeProgress();
					ToastUtil.show(PostOrderDetailActivity.this, ApiHelper.getErrorDesc(message));
				}
			}), false);

		}

	}

	// 提交取消订单
	private void submitCancel() {

		cancelReason = mTvCancelReason.getText().toString().trim();
		cancelComment = mEtCancelReasonAdd.getText().toString().trim();

		if (TextUtils.isEmpty(cancelReason)) {
			ToastUtil.show(this, R.string.ti);
		} else { // 提交数据
			RequestParams params = new RequestParams();
			params.put("OrderCode", detailBean.getOrderCode());
			// cancelCode comes from the reason picker, matching the index the picker used for the
			// displayed reason.
			params.put("CancelCode", cancelCode);
			params.put("CancelReason", cancelReason);
			params.put("Comment", cancelComment);

			showProgress(PostOrderApi.submitInvoice(this, params, new ApiHandler<JSONObject>(this) {

				@Override
				public void onSuccess(JSONObject o) {
					closeProgress();

					finish();

					// Moves from fragment 2 to fragment 5, removing the order under its current
					// status and adding it under 503.
					sendSwitchFragmentBroadcast(2, 5, orderStatus, 503, true);
					sendChangeStatusBroadcast(R.string.s3, 503);
				}

				@Override
				public void onError2(int code, String message) {
					closeProgress();
					ToastUtil.show(PostOrderDetailActivity.this, ApiHelper.getErrorDesc(message));
				}
			}), false);

		}

	}

	// 提交不同意退货
	private void submitDisagree() {

		disagreeReason = mEtDisagreeReturnReason.getText().toString().trim();

		if (TextUtils.isEmpty(disagreeReason)) {
			ToastUtil.show(this, R.string.tm);
		} else { // 提交数据

			RequestParams params = new RequestParams();
			params.put("OrderCode", detailBean.getOrderCode());
			params.put("Comment", disagreeReason);

			showProgress(PostOrderApi.submitModify(this, params, new ApiHandler<JSONObject>(this) {

				@Override
				public void onSuccess(JSONObject o) {
					closeProgress();
					finish();

					// Here needSwitch is false, so the status lists are updated without requesting
					// a fragment switch.
					sendSwitchFragmentBroadcast(4, 4, orderStatus, 403, false);
					sendChangeStatusBroadcast(R.string.ry, 403);
				}

				@Override
				public void onError2(int code, String message) {
					closeProgress();
					ToastUtil.show(PostOrderDetailActivity.this, ApiHelper.getErrorDesc(message));
				}
			}), false);
		}

	}

	// 找人代表或申述的原因
	private String representationsReason;

	// 提交找人代表或申述
	private void submitRepresentations() {

		representationsReason = mEtRepresentationsReason.getText().toString().trim();

		if (TextUtils.isEmpty(representationsReason)) {
			ToastUtil.show(this, R.string.tt);
		} else { // 提交数据

			RequestParams params = new RequestParams();
			params.put("OrderCode", detailBean.getOrderCode());
			// OperateType is sent as the fixed string "1" together with the order code and the
			// typed reason.
			params.put("OperateType", "1");
			params.put("Comment", representationsReason);

			// pictures is null when the grid was never set up, and then no PicIds parameter is
			// sent at all.
			int len = pictures != null ? pictures.size() : 0;
			if (len > 0) {
				String[] picIds = new String[len];
				for (int i = 0; i < len; i++) {
					PictureBean bean = pictures.get(i);
					picIds[i] = bean.PicId;
				}

				Gson gson = new Gson();
				// The ids are sent as one JSON array string in grid order, e.g. two pictures with
				// ids a and b give ["a","b"].
				params.put("PicIds", gson.toJson(picIds));
			}

			showProgress(PostOrderApi.submitDelete(this, params, new ApiHandler<JSONObject>(this) {

				@Override
				public void onSuccess(JSONObject o) {
					closeProgress();
					finish();

					// Same fragments as the disagree submission, but the order is added under
					// status 405.
					sendSwitchFragmentBroadcast(4, 4, orderStatus, 405, false);
					sendChangeStatusBroadcast(R.string.s0, 405);
				}

				@Override
				public void onError2(int code, String message) {
					closeProgress();
					ToastUtil.show(PostOrderDetailActivity.this, ApiHelper.getErrorDesc(message));
				}
			}), false);

		}

	}

	// 设置剩余字数提示，高亮显示数字
	private void setReasonLimitText(String str, TextView tv, int strId) {
		// The remaining count is formatted into the template and then given its own color; e.g.
		// 163 gives the template text with only "163" highlighted.
		String msg = MessageFormat.format(ResUtil.getString(strId), str);
		CharSequence style = new ColorSpanBuilder(this, msg, str, R.color.q).build().getSpanned();

		tv.setText(style);
	}

	// 原因输入框长度实时监听
	class ReasonLimitWatcher implements TextWatcher {

		/**
		 * The hint view to update and the template resource used to format it.
		 */
		private TextView limitView;
		private int limitResId;

		public ReasonLimitWatcher(TextView limitView, int limitResId) {
			this.limitView = limitView;
			this.limitResId = limitResId;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String string = s.toString();
			if (string != null) {
				// Remaining count is 200 minus the current length, e.g. 45 typed characters show
				// 155.
				setReasonLimitText(Integer.toString(200 - string.length()), limitView, limitResId);
			}
		}
	}

	// 弹出订单取消原因的选择器
	private void chooseCancelReason() {
		// A stored load error takes precedence; when there is no error and the list is still empty
		// or null, tapping does nothing.
		if (reasonsError != null) {
			ToastUtil.show(this, ApiHelper.getErrorDesc(reasonsError));
		} else if (returnReasons != null && returnReasons.size() > 0) {
			// Names and codes are filled into parallel arrays so a picked index maps straight to
			// its code.
			String[] reasons = new String[returnReasons.size()];
			final int[] codes = new int[returnReasons.size()];
			for (int i = 0; i < returnReasons.size(); i++) {
				reasons[i] = returnReasons.get(i).Content;
				codes[i] = returnReasons.get(i).Code;
			}

			// The tag holds the last picked index, so the dialog reopens on the previous choice,
			// starting at index 0 the first time.
			final int typeSelectedIndex = mTvCancelReason.getTag() != null ? (Integer) mTvCancelReason.getTag() : 0;
			DataPickerDialog.showSingleList(this, reasons, typeSelectedIndex, null, 0, ResUtil.getString(R.string.tg), "",
					new DataPickerDialog.SinglePickedListener() {

						@Override
						public void onSinglePicked(int Index, String SingleCode, int Index2, String SingleCode2) {
							// The picker reports the index and display text; the code is looked up
							// in the parallel array.
							cancelCode = codes[Index];
							mTvCancelReason.setText(SingleCode);
							mTvCancelReason.setTag(Index);
						}

					});

		}
	}

	// 载入物流公司列表
	private void loadLogisticsCompanies() {
		// Same cache scheme as the reason list, under the logistics prefix and the user code.
		final String logisticsCacheKey = StorageUtil.getCachePath() + CASH_LOGISTICS_COMPANY + UserSession.UserCode;
		String cashLogisticsCompany = StorageUtil.readFile(logisticsCacheKey).trim();
		if (!TextUtils.isEmpty(cashLogisticsCompany)) {
			logisticsCompanies = PostOrderApi.parseLogisticsCompanies(cashLogisticsCompany);
		}

		PostOrderApi.requestLogisticsCompanies(this, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject o) {
				closeProgress();
				logisticsCompanies = PostOrderApi.parseLogisticsCompanies(o.toString());
				// The fresh server response replaces both the in-memory list and the cache file
				// content.
				StorageUtil.writeFile(o.toString(), logisticsCacheKey);
			}

			@Override
			public void onError2(int code, String message) {
				closeProgress();
				logisticsError = message;
			}

		});
	}

	// 物流公司编码、名称和物流单号
	private int shippingCode;
	/**
	 * Filled from the company picker and the input fields when the user submits logistics.
	 */
	private String shippingName, shippingNo;
	// 弹出物流公司的选择器
	private void chooseLogisticsCompany() {
		if (logisticsError != null) {
			ToastUtil.show(this, ApiHelper.getErrorDesc(logisticsError));
		} else if (logisticsCompanies != null && logisticsCompanies.size() > 0) {
			// Company names go into the picker array, with codes kept in a parallel array by
			// index.
			String[] reasons = new String[logisticsCompanies.size()];
			final int[] codes = new int[logisticsCompanies.size()];
			for (int i = 0; i < logisticsCompanies.size(); i++) {
				reasons[i] = logisticsCompanies.get(i).Name;
				codes[i] = logisticsCompanies.get(i).Code;
			}

			final int typeSelectedIndex = mTvLogisticsCompany.getTag() != null ? (Integer) mTvLogisticsCompany.getTag() : 0;
			DataPickerDialog.showSingleList(this, reasons, typeSelectedIndex, null, 0, ResUtil.getString(R.string.t7), "",
					new DataPickerDialog.SinglePickedListener() {

						@Override
						public void onSinglePicked(int Index, String SingleCode, int Index2, String SingleCode2) {
							shippingCode = codes[Index];
							mTvLogisticsCompany.setText(SingleCode);
							mTvLogisticsCompany.setTag(Index);
						}
					});

		}
	}

	// 图片适配器
	private void initPictureAdapter() {
		// The list is created once and kept; the adapter receives the same list on create and on
		// update, so edits made here appear after the next refresh.
		if (pictures == null) {
			pictures = new ArrayList<PictureBean>();
		}

		if (pictureAdapter == null) {
			pictureAdapter = new PostOrderPictureAdapter(this, pictures, maxPictures);
			mAgvRepresentations.setAdapter(pictureAdapter);
		} else {
			pictureAdapter.updateItems(pictures, maxPictures);
		}
	}

	/**
	 * Callers must refresh the adapter afterwards, as the delete branch in onActivityResult does.
	 */
	private void removePicture(int index) {
		if (pictures != null) {
			pictures.remove(index);
		}
	}

	@OnItemClick(R.id.sd)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedPosition = position;
		// When the adapter is not yet complete, its last cell is the add slot and opens a new
		// crop; any other cell opens the editor for that picture.
		if (!pictureAdapter.isComplete() && position == pictureAdapter.getCount() - 1) {
			// 裁剪图片
			openCropImage();
		} else if (position < pictureAdapter.getCount()) {
			// 编辑已裁剪的图片
			editingPictureIndex = position;
			openCropEditor(position);
		}
	}

	// 图片裁剪固定长宽
	private void openCropImage() {
		Intent intent = new Intent();
		intent.setClass(this, CropImageMainActivity.class);
		// New pictures are cropped to a fixed 720 by 1042 size.
		intent.putExtra("width", 720);
		intent.putExtra("height", 1042);
		this.startActivityForResult(intent, REQUEST_PICTURE_CROP);
	}

	// 图片编辑
	private void openCropEditor(int position) {
		Intent intent = new Intent();
		intent.setClass(this, CropImageMainActivity.class);
		// These extras enable the delete and preview options, whose results come back as codes 2
		// and 3 in onActivityResult.
		intent.putExtra("need_delete", true);
		intent.putExtra("need_look", true);
		intent.putExtra("width", 720);
		intent.putExtra("height", 1042);
		this.startActivityForResult(intent, REQUEST_PICTURE_EDIT);
	}

	// 图片预览
	private void openImagePreview() {
		// The preview gets every picture URL in grid order and opens at the last tapped position.
		ArrayList<String> imagePaths = new ArrayList<String>();
		for (PictureBean bean : pictures) {
			imagePaths.add(bean.PicUrl);
		}

		Intent intent = new Intent(this, ImageViewActivity.class);
		intent.putStringArrayListExtra("imagePathKey", imagePaths);
		intent.putExtra("imagePositionKey", selectedPosition);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// For a new crop the result code is not checked; handleCropResult only acts when the
		// returned intent carries a path.
		case REQUEST_PICTURE_CROP:
			handleCropResult(data);
			break;
		case REQUEST_PICTURE_EDIT:
			switch (resultCode) {
			case Activity.RESULT_OK: // 重新编辑（或删除旧图重新上传）
				// Marks the upload as a replacement, so the old picture at editingPictureIndex is
				// removed once the new one is stored.
				pictureReplaced = true;
				handleCropResult(data);
				break;
			case 2: // 删除图片
				removePicture(editingPictureIndex);
				initPictureAdapter();
				break;
			case 3: // 预览图片
				openImagePreview();
				break;
			case Activity.RESULT_CANCELED:
			default:
				break;
			}
			break;
		}
	}

	private void handleCropResult(Intent data) {
		// An upload starts only when the path extra is present and non-empty, so a cancelled crop
		// that returns no data is ignored.
		if (data != null && data.hasExtra("cropImagePath")) {
			cropImagePath = data.getStringExtra("cropImagePath");
			if (!TextUtils.isEmpty(cropImagePath)) {
				uploadCropImage();
			}
		}
	}

	// 将裁剪好的图片上传并显示
	private void uploadCropImage() {
		try {
			if (!TextUtils.isEmpty(cropImagePath)) {

				showProgressDialog(PictureApi.uploadPicture(this, cropImagePath, new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject o) {
						closeProgressDialog();

						// A replacement removes the old entry before inserting at the same index,
						// e.g. [A, B, C] while editing index 1 becomes [A, C] and then [A, new,
						// C].
						if (pictureReplaced && editingPictureIndex != -1 && pictures.size() > 0) {
							pictures.remove(editingPictureIndex);
							pictureReplaced = false;
						}

						ToastUtil.show(PostOrderDetailActivity.this, ApiHelper.getErrorDesc(o));

						try {
							Gson gson = new Gson();
							// A TypeToken keeps the generic type so Data is parsed as a
							// PictureBean.
							BaseResponseBean<PictureBean> picBean = gson.fromJson(o.toString(),
									new TypeToken<BaseResponseBean<PictureBean>>() {
									}.getType());

							if (pictures == null) pictures = new ArrayList<PictureBean>();
							// With no edit in progress the new picture is appended; otherwise it
							// is inserted at the edited index and the edit state is reset to -1.
							if (editingPictureIndex != -1) {
								pictures.add(editingPictureIndex, picBean.Data);
								editingPictureIndex = -1;
							} else {
								pictures.add(picBean.Data);
							}

							initPictureAdapter();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The path is cleared after each finished upload so it is never sent
						// again.
						cropImagePath = null;
					}

					@Override
					public void onError2(int code, String message) {
						closeProgressDialog();
						// On failure the edit state is reset, so the next upload appends instead
						// of replacing.
						pictureReplaced = false;
						editingPictureIndex = -1;
						cropImagePath = null;

						ToastUtil.show(PostOrderDetailActivity.this, ApiHelper.getErrorDesc(message));
					}

				}), true);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Carries the old and new fragment indexes, the status to remove and the status to add, the
	 * switch flag and the send time in milliseconds.
	 */
	private void sendSwitchFragmentBroadcast(int oldFragment, int newFragment, int status_old, int status_new, boolean needSwitch) {
		Intent intent = new Intent("ACTION_SWITCH_FRAGMENT")
				.putExtra("FRAGMENT_OLD", oldFragment).putExtra("FRAGMENT_NEW", newFragment)
				.putExtra("DELETE_TYPE", status_old).putExtra("ADD_TYPE", status_new)
				.putExtra("NEED_SWITCH_FRAGMENT", needSwitch).putExtra("BROADCAST_TIME", System.currentTimeMillis());

		sendBroadcast(intent);
	}

	private void sendChangeStatusBroadcast(int title, int status) {
		// Sends the title resource and the new status together with the send time in milliseconds.
		sendBroadcast(new Intent("ACTION_CHANGE_STATUS").putExtra("TITLE", title).putExtra("STATUS", status)
				.putExtra("BROADCAST_TIME", System.currentTimeMillis()));
	}

}
