/*
 * Lets the user file a return or refund request for one mail order, or open an appeal from it.
 * addViewIntoContent reads the return type (default 2) and the order code from the Intent, labels
 * the screen for that type, then loads the order detail. Only after the detail arrives are the
 * return reasons fetched, with the first one chosen by default. The chosen reason code, the
 * computed amount and the typed note are held in fields, and submitReturn sends them to one of two
 * endpoints picked by the type. A successful submit, or an OK result from the appeal screen, sets
 * RESULT_OK and closes this screen.
 */
package com.mz.mall.mine.mailorder;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.datapicker.DataPickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 邮寄订单-申请退货
 */
public class MailOrderApplyForReturnActivity extends BaseActivity {

	@ViewInject(R.id.kg)
	private TextView mTvDetailOrderReceivePersonTitle;// 收货人/发货人
	
	@ViewInject(R.id.kh)
	private TextView mTvReturnReason;// 退款原因
	@ViewInject(R.id.ki)
	private TextView mTvReturnMoneyTitle;// 退款金额标题
	@ViewInject(R.id.kj)
	private TextView mTvReturnMoney;// 退款金额
	// 输入
	@ViewInject(R.id.kk)
	private EditText mEtReturnInputContent;// 输入内容
	@ViewInject(R.id.kl)
	private TextView mTvReturnInputLength;// 还剩多少字
	// 操作按钮
	@ViewInject(R.id.km)
	private Button mBtnReturnMoneySure;// 提交
	@ViewInject(R.id.kn)
	private Button mBtnSendAppeal;// 申诉
	
	// 订单相关
	@ViewInject(R.id.kr)
	private TextView mTvDetailOrderNumber;// 订单号
	@ViewInject(R.id.ks)
	private TextView mTvDetailOrderStatus;// 状态
	@ViewInject(R.id.kt)
	private TextView mTvDetailOrderCompanyName;// 公司信息
	// 收货人
	@ViewInject(R.id.ku)
	private TextView mTvDetailOrderReceivePerson;
	@ViewInject(R.id.kv)
	private TextView mTvDetailOrderReceivePersonTel;
	@ViewInject(R.id.kw)
	private TextView mTvDetailOrderReceiveAddress;
	// 剩余时间
	@ViewInject(R.id.ky)
	private TextView mTvDetailOrderRemainingTime;
	// 配送方式及配送价格
	@ViewInject(R.id.l0)
	private TextView mTvDetailOrderDeliveryPrice;
	// lv
	@ViewInject(R.id.kx)
	private ListView mLvDetailProductListView;// 商品
	@ViewInject(R.id.kz)
	private TextView mTvDetailOrderTotalPrice;// 总金额
	
	/**
	 * Taken from the Intent, default 2. Value 2 uses the first set of labels, hides the appeal
	 * button and submits through requestAppeal without needing a note. Any other value shows the
	 * appeal button, submits through requestProcessUpdate and requires text.
	 */
	private int returnType;// 退货类型
	/**
	 * Left at -1 when the Intent carries no order code under either type.
	 */
	private long orderCode;
	private List<MailOrderReturnReasonBean> returnReasons;// 退货原因
	/**
	 * Stays 0 until the reasons load. It is then set to the first reason's code and changed by the
	 * picker.
	 */
	private int reasonCode;// 选择退货的原因
	/**
	 * Kept current by the TextWatcher. It drives the remaining-count label and the non-empty check
	 * on submit.
	 */
	private int inputLength = 0;// 输入多少字
	/**
	 * Formatted product total set by refreshData and sent as ReturnAmount. It stays empty if the
	 * detail never loads.
	 */
	private String returnAmount = "";// 金额

	@Override
	public void addViewIntoContent() {
		addView(R.layout.al);
		
		if (getIntent()!=null) {
			// Returns -1 both when the extra is absent and when it was stored as an int. The int
			// lookup below then catches callers that put an int order code.
			returnType = getIntent().getIntExtra("return_type", 2);
			orderCode = getIntent().getLongExtra("order_code", -1);// 订单号
			if (orderCode==-1) {
				orderCode = getIntent().getIntExtra("order_code", -1);// 订单号
			}
		}
		
		// orderCode must already be read here, because the detail request that follows sends it.
		registerNetworkReceiver();
		setStatusBarTranslucent(true);
	}
	
	private void registerNetworkReceiver(){
		if (returnType==2) {
			setTitle(R.string.nd);
			mTvDetailOrderReceivePersonTitle.setText(ResUtil.getString(R.string.ne));
			mTvReturnMoneyTitle.setText(ResUtil.getString(R.string.ng));
			mEtReturnInputContent.setHint(ResUtil.getString(R.string.ns));
			mBtnReturnMoneySure.setText(ResUtil.getString(R.string.np));
			mBtnSendAppeal.setVisibility(View.GONE);
		}else {
			setTitle(R.string.nc);
			mTvDetailOrderReceivePersonTitle.setText(ResUtil.getString(R.string.nf));
			mTvReturnMoneyTitle.setText(ResUtil.getString(R.string.nh));
			mEtReturnInputContent.setHint(ResUtil.getString(R.string.nr));
			mBtnReturnMoneySure.setText(ResUtil.getString(R.string.ni));
			mBtnSendAppeal.setVisibility(View.VISIBLE);
		}
		
		// Shows the full remaining count before anything is typed.
		initStatusBar();// 初始设置
		// Each edit stores the new length and redraws the remaining count.
		mEtReturnInputContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				inputLength = s.length();
				initStatusBar();
			}
		});
	}
	
	/**
	 * 更新剩余可输入字数
	 */
	private void initStatusBar() {
		// For example, 35 typed characters leave 165. The formatted string is parsed as HTML, so
		// it may carry markup.
		int shenYu = 200 - inputLength;
		mTvReturnInputLength.setText(Html.fromHtml(ResUtil
				.formatString(R.string.nq, shenYu)));
	}

	/**
	 * 加载订单详情
	 */
	private void setStatusBarTranslucent(boolean isShowProgress) {

		RequestParams param = new RequestParams();
		param.put("OrderCode", orderCode);
		// User type 0 is used here and again in getStatusText inside refreshData.
		String requestKey = MailOrderApi.requestOrderByType(this, param, 0, new ApiHandler<JSONObject>(this) {
					@Override
					public void onSuccess(JSONObject data) {
						closeProgress();
						if (!TextUtils.isEmpty(data.toString())) {
							MailOrderDetailBean detail = MailOrderApi.parseDetail(data.toString());
							refreshData(detail);
							loadReturnReasons();// 加载退货原因，只有详细拿到了，才能去加载
						}
					}

					@Override
					public void onError2(int statusCode, String data) {
						closeProgress();
						ToastUtil.show(MailOrderApplyForReturnActivity.this,
								ApiHelper.getErrorDesc(data));
						// Tapping the failed view repeats the load with a progress dialog.
						showFailedView(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setStatusBarTranslucent(true);
							}
						});
					}
				});

		// With progress, the request is tied to the dialog; otherwise its key is only registered
		// with the base activity.
		if (isShowProgress) {
			showProgress(requestKey, false);
		} else {
			addRequestKey(requestKey);
		}
	}
	
	/**
	 * 获取退货原因
	 */
	private void loadReturnReasons() {
		RequestParams param = new RequestParams();
		param.put("Type", returnType);
		String requestKey = MailOrderApi.requestCancel(this, param,
				new ApiHandler<JSONObject>(this) {
					@Override
					public void onSuccess(JSONObject data) {
						if (!TextUtils.isEmpty(data.toString())) {
							returnReasons = MailOrderApi.parseReturnReasons(data.toString());
							// An empty or unparsed list leaves reasonCode at 0 and the reason
							// label unchanged, and the reason picker then never opens.
							if (returnReasons!=null&&returnReasons.size()>0) {
								reasonCode = returnReasons.get(0).Code;// 默认第一个
								mTvReturnReason.setText(""+returnReasons.get(0).Content);
							}
						}
					}
					@Override
					public void onError2(int statusCode, String data) {
						ToastUtil.show(MailOrderApplyForReturnActivity.this,
								ApiHelper.getErrorDesc(data));
					}
				});
		// Registered without a dialog, so the reasons load quietly after the detail.
		addRequestKey(requestKey);
	}
	
	public void refreshData(MailOrderDetailBean param){
		if(param!=null){
			mTvDetailOrderNumber.setText(ResUtil.getString(R.string.mu)+param.OrderCode);// 订单号
			mTvDetailOrderStatus.setText(""+MailOrderApi.getStatusText(param.Status, 0));// 自定义状态
			mTvDetailOrderReceivePerson.setText(ResUtil.getString(R.string.mv)+param.UserName);// 收货人
			mTvDetailOrderDeliveryPrice.setText(ResUtil.formatString(R.string.ms, ""+param.Postage));// 邮费
			mTvDetailOrderReceivePersonTel.setText(""+param.UserTel);// 电话
			mTvDetailOrderReceiveAddress.setText(ResUtil.getString(R.string.mw)+param.Address);// 地址
			mTvDetailOrderCompanyName.setText(ResUtil.getString(R.string.nb)+param.OrgName);
			
			String shengYuTianShu = param.RemainingTime;// 剩余多少时
			// A null or empty RemainingTime becomes an empty string, so the label shows only the
			// prefix.
			if (TextUtils.isEmpty(param.RemainingTime)) shengYuTianShu = "";
			mTvDetailOrderRemainingTime.setText(ResUtil.getString(R.string.mp)+shengYuTianShu);
			
			// subs
			List<MailOrderDetailOrgProductBean> products = new ArrayList<MailOrderDetailOrgProductBean>();
			// The detail describes a single product, so it is copied into a one-item list for the
			// shared product adapter.
			MailOrderDetailOrgProductBean product = new MailOrderDetailOrgProductBean();
			product.PicUrl = param.PicUrl;
			product.ProductCode = param.ProductCode;
			product.ProductName = param.ProductName;
			product.ProductSpec = param.ProductSpec;
			product.TransQty = param.Qty;
			product.UnitPrice = param.UnitPrice;
			products.add(product);
			
			if (products!=null&&products.size()>0) {
				
				double total = 0;
				for (int i = 0, size = products.size(); i < size; i++) {	
					// With the one product, total is UnitPrice times TransQty. For example, 12.5 ×
					// 2 gives 25.0, which is then rounded to two decimals.
					total = products.get(i).UnitPrice * products.get(i).TransQty;
				}
				
				// This same string is shown in the total label and later submitted as
				// ReturnAmount.
				returnAmount = ""+MoneyUtil.formatDecimalWithRounding(total, 2, false);
				
				mTvDetailOrderTotalPrice.setText(returnAmount);
				mTvReturnMoney.setText(""+MoneyUtil.formatDecimalWithRounding(total, 2, false));
				MailOrderProductAdapter adapter = new MailOrderProductAdapter(this, products);
				mLvDetailProductListView.setAdapter(adapter);
			}
		}
	}
	
	@OnClick({
		R.id.w0,
		R.id.kf,// 退货原因
		R.id.km,// 提交
		R.id.kn// 申诉
	})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		case R.id.kf:
			// Tapping before the reasons arrive does nothing.
			if (returnReasons!=null&&returnReasons.size()>0) {
				String[] str = new String[returnReasons.size()];
				for (int i = 0; i < returnReasons.size(); i++) {
					str[i] = returnReasons.get(i).Content;
				}
				// The picker always opens on the first entry, not on the current choice.
				showReasonPicker(0, str);
			}
			break;
		case R.id.km:
			// The reason text is read from the label, so it matches whatever the picker last
			// displayed.
			submitReturn(mEtReturnInputContent.getText().toString(),  mTvReturnReason.getText().toString());
			break;
		case R.id.kn:// 申诉
			Intent  intent = new Intent(MailOrderApplyForReturnActivity.this, MailOrderSendAppealActivity.class);
			// The appeal screen gets no-appeal-needed, type 0 and this order. Its OK result is
			// handled in onActivityResult under request code 1021.
			intent.putExtra("tag_order_need_appeal", false);
			intent.putExtra("tag_order_appeal_type", 0);
			intent.putExtra("order_code", orderCode);
			startActivityForResult(intent, 1021);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1021:
			switch (resultCode) {
			case RESULT_OK:
				// Passes success back to this screen's caller and closes it. Any other result
				// leaves this screen open.
				setResult(RESULT_OK);
				finish();
				break;
			}
			break;
		}
	}

	/**
	 * 提交申请
	 */
	private void submitReturn(String Comment, String ReasonDesc) {
		RequestParams param = new RequestParams();
		param.put("OrderCode", orderCode);
		param.put("ReasonCode", reasonCode);
		param.put("ReturnReason", ReasonDesc);// 退货原因
		param.put("ReturnAmount", returnAmount);// 退货金额
		param.put("Comment", Comment);// 说明内容
		String requestKey = null;

		// Type 2 is sent at once, even with an empty note.
		if (returnType == 2) {
			requestKey = MailOrderApi.requestAppeal(this, param,
					new ApiHandler<JSONObject>(this) {
						@Override
						public void onSuccess(JSONObject data) {
							closeProgress();
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onError2(int statusCode, String data) {
							closeProgress();
							ToastUtil.show(MailOrderApplyForReturnActivity.this,
									ApiHelper.getErrorDesc(data));
						}
					});
			showProgress(requestKey, false);
		} else {
			// Other types need at least one character of explanation; otherwise a toast is shown
			// and nothing is sent.
			if (inputLength<1) {
				ToastUtil.show(this, R.string.nt);
				return;
			}
			
			requestKey = MailOrderApi.requestProcessUpdate(this, param,
					new ApiHandler<JSONObject>(this) {
						@Override
						public void onSuccess(JSONObject data) {
							closeProgress();
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onError2(int statusCode, String data) {
							closeProgress();
							ToastUtil.show(MailOrderApplyForReturnActivity.this,
									ApiHelper.getErrorDesc(data));
						}
					});
			showProgress(requestKey, false);
		}
	}
	
	/**
	 * 选择退货的原因
	 */
	private void showReasonPicker(int selectIndex, String[] data) {
		DataPickerDialog.showSingleList(this, data, selectIndex, null, -1, "", null, new DataPickerDialog.SinglePickedListener() {
					@Override
					public void onSinglePicked(int year, String yText, int month, String mText) {
						mTvReturnReason.setText(""+yText);
						// The first callback value is the picked index. The label takes the text
						// as given, while the index is range-checked before it selects a reason
						// code.
						if (year>-1&&year<returnReasons.size()) {
							reasonCode = returnReasons.get(year).Code;
						}
					}
				});
	}
}
