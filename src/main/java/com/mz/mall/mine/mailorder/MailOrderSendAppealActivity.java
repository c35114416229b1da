/*
 * Shows one mail order and lets the user file an appeal with text, a counter counting down from
 * 200, and pictures in a grid whose adapter is built with a limit of 5. Start-up reads the order
 * code, appeal type and an add-appeal flag from the intent, sets up the picture grid and counter,
 * and then loads the order details using the appeal type. Pictures go through the crop screen and
 * are uploaded one at a time. Each returned PictureBean is stored in the shared pictures list at a
 * new or replaced position, and the grid is redrawn from that list. Submitting sends the text and
 * the picture ids in list order, and success returns RESULT_OK.
 */
package com.mz.mall.mine.mailorder;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.common.ImageViewActivity;
import com.mz.platform.common.PictureApi;
import com.mz.platform.common.PictureBean;
import com.mz.platform.common.crop.CropImageMainActivity;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.OnItemClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.AdapterGirdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailOrderSendAppealActivity extends BaseActivity {

	@ViewInject(R.id.ks)
	private TextView mTvDetailOrderStatus; // 状态

	@ViewInject(R.id.kr)
	private TextView mTvDetailOrderNumber; // 订单号

	@ViewInject(R.id.l0)
	private TextView mTvDetailOrderDeliveryPrice; // 运费

	@ViewInject(R.id.ku)
	private TextView mTvDetailOrderReceivePerson; // 收件人

	@ViewInject(R.id.kv)
	private TextView mTvDetailOrderReceivePersonTel; // 收件人电话

	@ViewInject(R.id.kw)
	private TextView mTvDetailOrderReceiveAddress; // 收件人地址

	@ViewInject(R.id.kt)
	private TextView mTvDetailOrderCompanyName; // 机构名称

	@ViewInject(R.id.kx)
	private ListView mLvDetailProductListView; // 商品

	@ViewInject(R.id.ky)
	private TextView mTvDetailOrderRemainingTime; // 剩余支付时间

	@ViewInject(R.id.kz)
	private TextView mTvDetailOrderTotalPrice; // 支付金额

	@ViewInject(R.id.ko)
	private EditText mEtAppealInputContent; // 申诉原因

	@ViewInject(R.id.kq)
	private AdapterGirdView mAgvImage; // 图片集合

	@ViewInject(R.id.kp)
	private TextView mTvAppealInputLength; // 输入长度

	/* 添加申诉 */
	@ViewInject(R.id.lt)
	private LinearLayout mLlAddAppealLayout; // 添加申诉
	@ViewInject(R.id.lu)
	private LinearLayout mLlSendAppealLayout;// 查看申诉情况

	/**
	 * Last parsed order details; this public field is overwritten on each successful load and is
	 * null until the first one arrives.
	 */
	public MailOrderDetailBean mailOrderDetailBean;
	private PictureGridAdapter pictureAdapter; // 图片集合
	/**
	 * Uploaded pictures in grid order; the same list is handed to the grid adapter, and its PicIds
	 * are sent with the appeal.
	 */
	private List<PictureBean> pictures; // 图片集合bean
	/**
	 * Tapped grid position, used as the starting image when previewing.
	 */
	private int selectedPosition;
	public long mOrderCode; // 订单的id

	/**
	 * Path returned by the crop screen; it is cleared after each upload answer.
	 */
	private String cropImagePath;
	/**
	 * Set true before an upload from the edit crop flow; on upload success it causes the old
	 * picture at replacePosition to be removed before the new one is inserted there.
	 */
	private boolean uploadFailed; // 图片上传是否失败
	/**
	 * A value of -1 means append; any other value is the index to replace, and it is reset to -1
	 * after an insertion or a failed upload.
	 */
	private int replacePosition = -1; // 上传的图片替换在图片集合的位置

	/* 申诉 */
	public long sendAppealType;

	/* 是否追加申诉 */
	private boolean needAppeal = false;
	/**
	 * Number of characters in the appeal field; the counter shows 200 minus this.
	 */
	private int inputLength = 0;

	/**
	 * Only created when the intent asks for an added appeal; it stays null otherwise.
	 */
	private MailOrderAddAppealSpecFragment appealFragment;

	private String totalPrice = "";

	@Override
	public void addViewIntoContent() {
		addView(R.layout.ar);
		setTitle(R.string.n6);
		if (getIntent() != null) {
			// The code may have been put as a long or as an int; getLongExtra returns -1 for an
			// int extra, so the int read follows.
			mOrderCode = getIntent().getLongExtra(
					"order_code", -1);
			if (mOrderCode == -1) {
				mOrderCode = getIntent().getIntExtra(
						"order_code", -1);
			}

			// 是否追加申诉
			needAppeal = getIntent().getBooleanExtra(
					"tag_order_need_appeal", false);
			// Uses the same long-then-int fallback, with 0 as the not-found value; the type is
			// then used for the detail request, the status text and the submit request.
			sendAppealType = getIntent().getLongExtra(
					"tag_order_appeal_type", 0);
			if (sendAppealType == 0) {
				sendAppealType = getIntent().getIntExtra(
						"tag_order_appeal_type", 0);
			}
		}

		// For an added appeal, the send layout is hidden and the fragment is placed in the R.id.lt
		// container instead.
		if (needAppeal) {
			mLlSendAppealLayout.setVisibility(View.GONE);
			appealFragment = new MailOrderAddAppealSpecFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.lt, appealFragment).commit();
		}

		// The grid and counter are set up before the detail request is made.
		registerNetworkReceiver();
		setStatusBarTranslucent(true);
	}

	/*
	 * 初始化图片和输入框
	 */
	private void registerNetworkReceiver() {
		// The grid is set up first, then the counter, which shows 200 before any typing.
		initStatusBar();
		updateInputLengthHint();
		mEtAppealInputContent.addTextChangedListener(new TextWatcher() {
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
				// Every change updates the counter, so clearing the field shows the full 200 again.
				if (s != null) {
					inputLength = s.length();
					updateInputLengthHint();
				}
			}
		});
	}

	// 初始化图片集和
	private void initStatusBar() {
		// The list and adapter are created once; later calls hand the current list back to the
		// adapter with the same limit of 5, so it redraws after any add, replace or delete.
		if (pictures == null) {
			pictures = new ArrayList<PictureBean>();
		}
		if (pictureAdapter == null) {
			pictureAdapter = new PictureGridAdapter(this, pictures, 5, true);
			mAgvImage.setAdapter(pictureAdapter);
		} else {
			pictureAdapter.setPicturesWithLimit(pictures, 5);
		}
	}

	private void updateInputLengthHint() {
		// For example, 37 typed characters give 163, which is formatted into R.string.nq and read
		// as HTML; text longer than 200 gives a negative number.
		int hintLen = 200 - inputLength;
		mTvAppealInputLength.setText(Html.fromHtml(ResUtil.formatString(
				R.string.nq, hintLen)));
	}

	/*
	 * 获取订单详情 isBackground:如果加载view是可见的则传递true, 因为这时不能把整个view隐藏
	 */
	private void setStatusBarTranslucent(final boolean isBackground) {
		RequestParams rp = new RequestParams();
		rp.put("OrderCode", mOrderCode);
		// Unlike the return-goods screen, the appeal type is passed as the request type, narrowed
		// to int.
		String requestKey = MailOrderApi.requestOrderByType(
				MailOrderSendAppealActivity.this, rp, (int) sendAppealType,
				new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject response) {
						closeProgress();
						String jsonStr = response.toString();
						if (!TextUtils.isEmpty(jsonStr)) {
							mailOrderDetailBean = MailOrderApi
									.parseDetail(jsonStr);
							refreshData(mailOrderDetailBean);
							// 申诉页里的物流页先于详情建好，详情到达后让它重读一次
							Fragment logistics = appealFragment != null ? appealFragment.getFragment(2) : null;
							// The view check skips a fragment whose view has not been created yet.
							if (logistics != null && logistics.getView() != null) {
								((MailOrderDetailLogisticsFragment) logistics).initData();
							}
						}
					}

					@Override
					public void onError2(int errorCode, String errorString) {
						closeProgress();
						ToastUtil.show(MailOrderSendAppealActivity.this,
								ApiHelper.getErrorDesc(errorString));
						// The failed view's retry runs the same request again with the progress
						// display.
						showFailedView(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setStatusBarTranslucent(true);
							}
						});
					}
				});
		// With isBackground true the progress display is shown; with false the request key is only
		// registered.
		if (isBackground) {
			showProgress(requestKey, false);
		} else {
			addRequestKey(requestKey);
		}
	}

	/*
	 * 获取到详情信息后刷新界面
	 */
	public void refreshData(MailOrderDetailBean mailOrderDetailBean) {
		if (mailOrderDetailBean != null) {
			mTvDetailOrderNumber.setText(ResUtil.getString(R.string.mu)
					+ mailOrderDetailBean.OrderCode);
			mTvDetailOrderStatus.setText(""
					+ MailOrderApi.getStatusText(mailOrderDetailBean.Status,
							(int) sendAppealType));
			mTvDetailOrderReceivePerson.setText(ResUtil.getString(R.string.mv)
					+ mailOrderDetailBean.UserName);
			mTvDetailOrderDeliveryPrice.setText(ResUtil.formatString(
					R.string.ms, ""
							+ mailOrderDetailBean.Postage));
			mTvDetailOrderReceivePersonTel.setText("" + mailOrderDetailBean.UserTel);
			mTvDetailOrderReceiveAddress.setText(ResUtil.getString(R.string.mw)
					+ mailOrderDetailBean.Address);
			mTvDetailOrderCompanyName.setText(ResUtil.getString(R.string.nb)
					+ mailOrderDetailBean.OrgName);

			// An empty RemainingTime hides the line with INVISIBLE, so its space in the layout is
			// kept.
			if(TextUtils.isEmpty(mailOrderDetailBean.RemainingTime)){
				mTvDetailOrderRemainingTime.setVisibility(View.INVISIBLE);
			}else {
				String remainingTime = ResUtil.getString(R.string.mp)
						+ mailOrderDetailBean.RemainingTime;
				mTvDetailOrderRemainingTime.setVisibility(View.VISIBLE);
				// The prefix depends on the status: 402 uses R.string.mb, 403 and 404 use
				// R.string.md, and any other status keeps R.string.mp; for 405 the line is hidden,
				// though its text is still set.
				if (mailOrderDetailBean.Status == 402) {
					remainingTime = ResUtil.getString(R.string.mb)
							+ mailOrderDetailBean.RemainingTime;
				} else if (mailOrderDetailBean.Status == 403
						|| mailOrderDetailBean.Status == 404) {
					remainingTime = ResUtil.getString(R.string.md)
							+ mailOrderDetailBean.RemainingTime;
				} else if (mailOrderDetailBean.Status == 405) {
					mTvDetailOrderRemainingTime.setVisibility(View.INVISIBLE);
				}
				mTvDetailOrderRemainingTime.setText("" + remainingTime);
			}

			// The single product in the detail bean is wrapped in a one-item list to fit the list
			// adapter.
			List<MailOrderDetailOrgProductBean> mailOrderDetailOrgProductBean_s = new ArrayList<MailOrderDetailOrgProductBean>();
			MailOrderDetailOrgProductBean temp = new MailOrderDetailOrgProductBean();
			temp.PicUrl = mailOrderDetailBean.PicUrl;
			temp.ProductCode = mailOrderDetailBean.ProductCode;
			temp.ProductName = mailOrderDetailBean.ProductName;
			temp.ProductSpec = mailOrderDetailBean.ProductSpec;
			temp.TransQty = mailOrderDetailBean.Qty;
			temp.UnitPrice = mailOrderDetailBean.UnitPrice;
			mailOrderDetailOrgProductBean_s.add(temp);

			if (mailOrderDetailOrgProductBean_s != null
					&& mailOrderDetailOrgProductBean_s.size() > 0) {
				int listSize = mailOrderDetailOrgProductBean_s.size();
				int count = 0;
				double orderTotalPrice = 0.0;
				// With one row the total is unit price times quantity; for example 8 × 2 = 16.0,
				// which is handed to MoneyUtil with 2 as the decimal count.
				for (; count < listSize; count++) {
					orderTotalPrice = mailOrderDetailOrgProductBean_s
							.get(count).UnitPrice
							* mailOrderDetailOrgProductBean_s.get(count).TransQty;
				}

				totalPrice = ""
						+ MoneyUtil.formatDecimalWithRounding(orderTotalPrice,
								2, false);
				mTvDetailOrderTotalPrice.setText(totalPrice);

				MailOrderProductAdapter mailOrderProductAdapter = new MailOrderProductAdapter(
						this, mailOrderDetailOrgProductBean_s);
				mLvDetailProductListView.setAdapter(mailOrderProductAdapter);
			}
		}
	}

	@OnClick({ R.id.w0, R.id.lv })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;

		case R.id.lv:
			// 发送申诉
			String appealContent = mEtAppealInputContent.getText().toString();
			// Only the text is required; pictures are optional.
			if (!TextUtils.isEmpty(appealContent)) {
				submitAppeal(appealContent);
			} else {
				ToastUtil.show(this, R.string.n7);
			}
			break;
		}

	}

	private void submitAppeal(String content) {
		RequestParams rp = new RequestParams();
		rp.put("OrderCode", mOrderCode);
		// OperateType is fixed at 1 for appeals sent from this screen.
		rp.put("OperateType", 1);
		rp.put("Comment", content);
		// Picture ids are sent in grid order, and an empty array is still sent when there are no
		// pictures.
		JSONArray picIds = new JSONArray();
		if (pictures != null && pictures.size() > 0) {
			for (int i = 0; i < pictures.size(); i++) {
				picIds.put(pictures.get(i).PicId);
			}
		}
		rp.put("PicIds", picIds);
		// The appeal type is passed along to MailOrderApi.requestOrderStatus together with the
		// parameters.
		String requestKey = MailOrderApi.requestOrderStatus(this, rp,
				sendAppealType, new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject response) {
						closeProgress();
						ToastUtil.show(MailOrderSendAppealActivity.this,
								ApiHelper.getErrorDesc(response));
						setResult(Activity.RESULT_OK);
						finish();
					}

					@Override
					public void onError2(int errorCode, String errorString) {
						closeProgress();
						ToastUtil.show(MailOrderSendAppealActivity.this,
								ApiHelper.getErrorDesc(errorString));
					}
				});
		showProgress(requestKey, false);
	}

	@OnItemClick({ R.id.kq })
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// When the adapter reports it cannot add more and the last cell is tapped, the crop screen
		// opens for a new picture (request 105, append). Any other in-range cell opens the edit
		// crop screen (request 2000) and keeps its index as replacePosition.
		selectedPosition = position;
		if (!pictureAdapter.canAddMore()
				&& position == pictureAdapter.getCount() - 1) {
			replacePosition = -1;
			openCropForNewPicture();
		} else if (position < pictureAdapter.getCount()) {
			replacePosition = position;
			openCropForPicture(position);
		}
	}

	/*
	 * 新拍一张图片
	 */
	private void openCropForNewPicture() {
		Intent intent = new Intent();
		intent.setClass(this, CropImageMainActivity.class);
		// Asks the crop screen for a 720 by 1042 result.
		intent.putExtra("width", 720);
		intent.putExtra("height", 1042);
		startActivityForResult(intent, 105);
	}

	/*
	 * 裁剪图片
	 */
	private void openCropForPicture(int position) {
		Intent intent = new Intent();
		intent.setClass(this, CropImageMainActivity.class);
		// The edit crop screen is asked to offer delete and view; its result codes 2 and 3 are
		// handled in onActivityResult.
		intent.putExtra("need_delete", true);
		intent.putExtra("need_look", true);

		intent.putExtra("width", 720);
		intent.putExtra("height", 1042);
		startActivityForResult(intent, 2000);
	}

	/*
	 * 浏览图片
	 */
	private void previewPictures() {
		// The preview takes the PicUrl of every uploaded picture and opens at the tapped position.
		ArrayList<String> pics = new ArrayList<String>();
		for (PictureBean bean : pictures) {
			pics.add(bean.PicUrl);
		}
		Intent mIntent = new Intent(this, ImageViewActivity.class);
		mIntent.putStringArrayListExtra("imagePathKey",
				pics);
		mIntent.putExtra("imagePositionKey",
				selectedPosition);
		startActivity(mIntent);
	}

	/*
	 * 删除图片
	 */
	private void removePicture(int position) {
		// The position comes from replacePosition, and the caller redraws the grid afterwards.
		if (pictures != null) {
			pictures.remove(position);
		}
	}

	/*
	 * 获取裁剪后图片的路径，然后上传图片
	 */
	private void handleCropResult(Intent data) {
		// A missing or empty path starts no upload, so replacePosition keeps its value.
		if (data != null && data.hasExtra("cropImagePath")) {
			cropImagePath = data.getStringExtra("cropImagePath");
			if (!TextUtils.isEmpty(cropImagePath)) {
				uploadCroppedImage();
			}
		}
	}

	/*
	 * 上传图片
	 */
	private void uploadCroppedImage() {
		try {
			if (!TextUtils.isEmpty(cropImagePath)) {
				String requestKey = PictureApi.uploadPicture(
						MailOrderSendAppealActivity.this, cropImagePath,
						new ApiHandler<JSONObject>(this) {

							@Override
							public void onSuccess(JSONObject response) {
								closeProgressDialog();
								// Only the edit flow sets uploadFailed before uploading; the flag
								// is cleared only when this removal actually happens.
								if (uploadFailed) {
									// 移除被替换位置上的旧图片
									if (replacePosition != -1
											&& pictures.size() > 0) {
										pictures.remove(replacePosition);
										uploadFailed = false;
									}
								}
								ToastUtil.show(
										MailOrderSendAppealActivity.this,
										ApiHelper.getErrorDesc(response));
								try {
									// The whole response is parsed with Gson into
									// BaseResponseBean<PictureBean>, and its Data becomes the
									// stored picture. A parse error is caught and printed, leaving
									// the list as it is apart from any removal above.
									BaseResponseBean<PictureBean> returnBean = new Gson()
											.fromJson(
													response.toString(),
													new TypeToken<BaseResponseBean<PictureBean>>() {
													}.getType());
									if (pictures == null) {
										pictures = new ArrayList<PictureBean>();
									}
									// A replacement inserts at the old index, so order is kept;
									// for example, replacing index 1 of three pictures removes it
									// and puts the new one back at index 1.
									if (replacePosition != -1) {
										pictures.add(replacePosition,
												returnBean.Data);
										replacePosition = -1;
									} else {
										pictures.add(returnBean.Data);
									}
									initStatusBar();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The path is cleared once the answer is handled, whatever the
								// outcome.
								cropImagePath = null;
							}

							@Override
							public void onError2(int errorCode,
									String errorString) {
								closeProgressDialog();
								// A failure drops the pending replacement, so the old picture
								// stays in place.
								uploadFailed = true;
								replacePosition = -1;
								cropImagePath = null;
								ToastUtil.show(MailOrderSendAppealActivity.this,
										ApiHelper.getErrorDesc(errorString));
							}
						});
				showProgressDialog(requestKey, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 105 comes back from the new-picture crop, 2000 from the edit crop screen, and 1021
		// leads to the appeal fragment reloading its progress.
		switch (requestCode) {
		case 105:
			handleCropResult(data);
			break;
		case 2000:
			// 从裁剪图片Activity中返回
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Marks the upload as a replacement, so the old picture at replacePosition is
				// removed on success.
				uploadFailed = true;
				handleCropResult(data);
				break;
			case 2:
				// 删除当前图片
				removePicture(replacePosition);
				initStatusBar();
				break;
			case 3:
				// 当前图片放大查看
				previewPictures();
				break;
			}
			break;
		case 1021:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Only RESULT_OK reloads the appeal progress in the fragment.
				appealFragment.refreshAppealProgress();
				break;
			}
			break;
		default:
			break;
		}
	}
}
