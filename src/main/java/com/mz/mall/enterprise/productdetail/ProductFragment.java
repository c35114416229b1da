/*
 * Shows the product-information part of a product detail page and the bottom dialog used to choose
 * a spec, a quantity and an exchange method before ordering. setData fills the banner, name, price
 * or price range, exchange icons, sold count, features, collect state and shop block from a
 * ProductDetailBean. A product passed in before the views exist is held in productDetail and
 * applied by initData. The spec dialog and the summary row on the page share the fields
 * selectedSpec, unitPrice, quantity, onhandQty and exchangeWays, which setData resets for each
 * product. Banner auto-scroll starts in onResume and stops in onPause and onDestroy.
 */
package com.mz.mall.enterprise.productdetail;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.mall.enterprise.business.MallConsulationActivity;
import com.mz.mall.mine.collectads.AdvertCollectActivity;
import com.mz.mall.mine.collectads.AdvertCollectRequest;
import com.mz.mall.mine.exchangeorder.ExchangeAddrDialog;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.common.PrivilegeCache;
import com.mz.platform.common.banner.BannerAdapter;
import com.mz.platform.common.banner.BannerBean;
import com.mz.platform.common.consts.CommonConsts;
import com.mz.platform.common.consts.OrgTitleBean;
import com.mz.platform.common.consts.ShareRequestParamsBean;
import com.mz.platform.common.webview.WebHashes;
import com.mz.platform.common.webview.WebPageController;
import com.mz.platform.dialog.BottomPopupDialog;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.LoginRedirector;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.AdapterListView;
import com.mz.platform.widget.PointIndicateView;
import com.mz.platform.widget.RoundedImageView;
import com.mz.platform.widget.ScrollerViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品详情页的商品信息 fragment
 */
@SuppressLint("ResourceAsColor")
public class ProductFragment extends BaseFragment {
	// 滚动图
	@ViewInject(R.id.sv)
	private ScrollerViewPager msScrollerViewPager;
	// 图片标识
	@ViewInject(R.id.sw)
	private PointIndicateView mPointIndicateView;
	// 产品标题
	@ViewInject(R.id.sz)
	private TextView mNanme;
	// 产品单价
	@ViewInject(R.id.t0)
	private TextView mPrice;
	// 场景交换
	@ViewInject(R.id.t1)
	private ImageView mSceneChange;
	// 场景交换的兑换点布局
	@ViewInject(R.id.te)
	private LinearLayout mViewPointLayout;
	// 邮寄交换
	@ViewInject(R.id.t2)
	private ImageView mMailChange;
	/**已售情况*/
	@ViewInject(R.id.t3)
	private TextView mSold;
	/**
	 * Divider shown for category 1 products and hidden for category 2 ones, the opposite of
	 * mDirectionalIntro.
	 */
	@ViewInject(R.id.t4)
	private View mTempLine;
	/**协议说明*/
	@ViewInject(R.id.t5)
	private LinearLayout mDirectionalIntro;
	/**产品特点*/
	@ViewInject(R.id.t6)
	private TextView mFeature;
	/**没有选择的布局*/
	@ViewInject(R.id.t7)
	private RelativeLayout mNotSelect;
	/**已经选中的规格*/
	@ViewInject(R.id.t8)
	private RelativeLayout mHasSelect;
	/**选中的规格名字*/
	@ViewInject(R.id.t_)
	private TextView mSelectName;
	/**选中的方式对应tag*/
	@ViewInject(R.id.tc)
	private ImageView mSelectWays;
	/**选中规格的总价*/
	@ViewInject(R.id.ta)
	private TextView mTotalPrice;
	/**选中规格的数量*/
	@ViewInject(R.id.tb)
	private TextView mProductSelectNum;
	/**商户的Logo*/
	@ViewInject(R.id.tg)
	private RoundedImageView mLogo;
	/**商户的标签*/
	@ViewInject(R.id.ti)
	private ImageView mLogoTittle;
	/**商户的名字*/
	@ViewInject(R.id.th)
	private TextView mLogoName;
	/**收藏按钮*/
	@ViewInject(R.id.to)
	private Button mCollectBtn;
   /**购买按钮*/
	@ViewInject(R.id.tl)
	private Button mBuyBtn;

	/**
	 * Current product and also the holding slot for data that arrives before the views are
	 * injected; the spec dialog writes Specs, BuyNum and ExchangeWays into it before it is sent to
	 * the order screen.
	 */
	private ProductDetailBean productDetail;
	/**
	 * Set only in getContainerView; setData treats null here as views not ready yet.
	 */
	private View rootView;
	@Override
	@SuppressLint("InflateParams")
	public View getContainerView() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.ba, null);
		// Every @ViewInject field is looked up in rootView, so the fields stay null until this
		// runs.
		ViewUtils.inject(this, rootView);
		return rootView;
	}
	/**
	 * Local copy of the collect state, flipped only after a collect request succeeds.
	 */
	private boolean isCollected;
	private long productCode;
	@Override
	public void initData() {
		// imageLoader is also the readiness check in setData, so it must be set before the pending
		// product is applied below.
		imageOptions=DisplayOptionsFactory.getOptions(3025);
		imageLoader=ImageLoader.getInstance(activity);
		// data that came before the views is shown now
		if (productDetail != null) {
			setData(productDetail);
		}
	}

	/**
	 * Amount chosen in the spec dialog; the plus and minus handlers keep it between 1 and
	 * onhandQty.
	 */
	private int quantity=1;
	private String selectedSpec;
	private double unitPrice;
	/**
	 * Sum of OnhandQty over all specs, shown in the dialog while no spec is chosen.
	 */
	private int totalOnhandQty;
	/**
	 * Stock of the selected spec only; 0 when none is selected, which keeps the quantity buttons
	 * disabled.
	 */
	private int onhandQty;
	/**
	 * -1 means no method chosen; otherwise EXCHANGE_POST or EXCHANGE_LOCALE, copied into the bean
	 * on confirm.
	 */
	private int exchangeWays=-1;//场景交换还是邮寄交换？
	/**
	 * Rebound each time showBuyDialog builds a dialog, so updateDialogPrice writes into the latest
	 * dialog and needs one to have been built.
	 */
	private TextView dialogPriceView;
	private TextView dialogStockView;
	private TextView dialogSpecView;
	private String priceRange;
	private ImageLoader imageLoader;
	private DisplayOptions imageOptions;
	/**
	 * One handler for all injected click ids. Each case either acts at once or leaves intent or
	 * consultType set for the shared code after the switch; cases that pass
	 * LoginRedirector.redirectToLogin stop when it returns true.
	 */
	@OnClick({R.id.to,R.id.tl,R.id.tk,R.id.tm,R.id.tj,R.id.sx,R.id.t8,R.id.t7,R.id.tf,R.id.td,R.id.tn})
	public void onClick(View v) {
		int consultType = -1;
		boolean openedShop=false;
		Intent intent = null;
		switch (v.getId()) {
		case R.id.sx:
			// 分享商品
			if (productDetail != null) {
				ShareRequestParamsBean params = new ShareRequestParamsBean(); // 分享参数
				params.product_code = productDetail.ProductCode;// 商品编号
				ApiHelper.shareProductByType(activity, ApiHelper.defaultShareKey, 1002,
						params);
			}
			break;
		case R.id.t8:
		case R.id.t7:
			//规格选择
			if(LoginRedirector.redirectToLogin(activity)){
				break;
			}
			showBuyDialog(false);
			break;
		case R.id.to:
			//收藏
			if(LoginRedirector.redirectToLogin(activity)){
				return;
			}
			toggleCollect();
			break;
		case R.id.tl:
			//购买
			if (LoginRedirector.redirectToLogin(activity)) {
				return;
			}
			showBuyDialog(true);
			break;
		case R.id.td:
			//协议说明
			showProtocolDialog();
			break;
		case R.id.tf:
			//积分交换地址
			if (productDetail != null) {
				ExchangeAddrDialog dialog = new ExchangeAddrDialog(activity,
						(ArrayList) productDetail.ExchAddrs);
				dialog.show();
			}
			break;
		// No break: the shop id falls through and opens the same shop page as the merchant name.
		case R.id.tn:
			//商铺
		case R.id.tk:
			//商户名字
			if (productDetail != null && productDetail.Org != null) {
				intent = new Intent(activity, BusinessMerchantShopActivity.class);
				intent.putExtra("org_code", productDetail.Org.OrgCode);
				openedShop=true;
			}
			break;
		case R.id.tm:
			//商品协商
			if (LoginRedirector.redirectToLogin(activity)) {
				return;
			}
			consultType = CommonConsts.CONSULT_PRODUCT;
			break;
		case R.id.tj:
			//商户协商
			if (LoginRedirector.redirectToLogin(activity)) {
				return;
			}
			consultType = CommonConsts.CONSULT_ORG;
			break;
		default:
			break;
		}
		// Reached only by the two consult cases, the ones that set consultType. Example: merchant
		// consult sets CONSULT_ORG and passes the org code, name and phone.
		if (consultType > 0 && productDetail != null && productDetail.Org != null) {
			// 进入协商页面
			if(!openedShop){
				intent = new Intent(activity, MallConsulationActivity.class);
			}
			intent.putExtra("consult_type", consultType);
			if (consultType == CommonConsts.CONSULT_ORG || openedShop) {
				intent.putExtra("org_code", productDetail.Org.OrgCode);
				intent.putExtra("org_code_name", productDetail.Org.OrgName);
				intent.putExtra("official_number", productDetail.Org.OrgTel);
			} else if (consultType == CommonConsts.CONSULT_PRODUCT) {
				// For a product consult the product code is sent under the org_code key.
				intent.putExtra("org_code", productDetail.ProductCode);
				intent.putExtra("org_code_name", productDetail.Org.OrgName);
				intent.putExtra("official_number", productDetail.Org.OrgTel);
			}
		}
		// intent stays null when a guard failed, such as no productDetail or no Org, so nothing is
		// started.
		if(intent!=null){
			startActivity(intent);
		}
	}
	/**
	 * Opens a bottom popup with the protocol text and a page loaded from
	 * WebHashes.PRODUCT_PROTOCOL; its size value is two thirds of the screen width, e.g. 1080
	 * gives 720.
	 */
	@SuppressLint("InflateParams")
	private void showProtocolDialog() {
		// 协议部分
		int height = ResUtil.getScreenWidth() * 2 / 3;
		View dailogView = LayoutInflater.from(activity).inflate(R.layout.fs,
				null);
		final BottomPopupDialog dialog = new BottomPopupDialog(dailogView, 0,
				height, LayoutParams.MATCH_PARENT);
		ImageView close = (ImageView) dailogView.findViewById(R.id.ab7);
		TextView protocal = (TextView) dailogView.findViewById(R.id.ab8);
		ProgressBar prbar = (ProgressBar) dailogView.findViewById(R.id.vj);
		WebView web = (WebView) dailogView.findViewById(R.id.ab_);
		TextView title = (TextView) dailogView.findViewById(R.id.ab9);
		// The cast requires the hosting activity to be a ProductDetailActivity; any other host
		// throws ClassCastException here.
		WebPageController controller = new WebPageController(
				(ProductDetailActivity) activity, web, title, prbar);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		if (productDetail != null) {
			if (TextUtils.isEmpty(productDetail.Protocol)) {
				protocal.setText("");
			} else {
				protocal.setText(productDetail.Protocol);
			}
		}
		controller.loadPage(WebHashes.PRODUCT_PROTOCOL);
		dialog.show();
	}
	

	/**
	 * 显示购买的dialog
	 * 
	 * @param isBuy
	 */
	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	private void showBuyDialog(boolean isBuy) {
		// Nothing opens until a product is set. Each call builds a fresh dialog; isBuy only
		// changes the confirm text, and both paths lead to ConfirmOrderActivity once a spec is
		// chosen.
		if (productDetail != null) {
			int height = ResUtil.getScreenWidth() * 2 / 3;
			final View dialog = LayoutInflater.from(activity).inflate(
					R.layout.ft, null);
			final BottomPopupDialog pdialog = new BottomPopupDialog(dialog, 0,
					height);
			dialogPriceView = (TextView) dialog.findViewById(R.id.abc);
			ImageView close = (ImageView) dialog.findViewById(R.id.abd);
			// 库存数量
			dialogStockView = (TextView) dialog.findViewById(R.id.abe);
			// 已选规格
			dialogSpecView = (TextView) dialog.findViewById(R.id.abf);
			// 减号
			final ImageView minusButton = (ImageView) dialog
					.findViewById(R.id.abi);
			final ImageView plusButton = (ImageView) dialog
					.findViewById(R.id.abk);

			final TextView quantityText = (TextView) dialog
					.findViewById(R.id.abj);
			// 规格列表
			AdapterListView specsListView = (AdapterListView) dialog
					.findViewById(R.id.abg);
			// 底下的邮寄和场景交换
			// 邮寄
			final CheckBox postCheckBox = (CheckBox) dialog
					.findViewById(R.id.abl);
			// 本地
			final CheckBox localeCheckBox = (CheckBox) dialog
					.findViewById(R.id.abm);
			// 最底下的确定按钮
			final Button confrimButton = (Button) dialog
					.findViewById(R.id.abb);

			LinearLayout expressContainLayout = (LinearLayout) dialog
					.findViewById(R.id.aba);
			LinearLayout localeContainLayout = (LinearLayout) dialog
					.findViewById(R.id.abh);
			// 产品属于实物
			if (productDetail.ProductCategory == 1) {
				expressContainLayout.setVisibility(View.VISIBLE);
				localeContainLayout.setVisibility(View.VISIBLE);
			} else if (productDetail.ProductCategory == 2) {// 产品属于服务类
					expressContainLayout.setVisibility(View.GONE);
					localeContainLayout.setVisibility(View.GONE);
				}
			// 按钮
			if (isBuy) {
				confrimButton.setText(R.string.n);
			} else {
				confrimButton.setText(R.string.i4);
			}
			// 加减法
			if (onhandQty < 1) {
				plusButton.setEnabled(false);
				minusButton.setEnabled(false);

			}
			// 如果后台返回邮寄有效
			if (productDetail.PostFlag > 0) {
				postCheckBox.setChecked(true);
				localeCheckBox.setChecked(false);
				// 邮寄有效
				exchangeWays = CommonConsts.EXCHANGE_POST;
				if (productDetail.LocaleFlag > 0) {
					postCheckBox.setClickable(true);
					localeCheckBox.setClickable(true);
				} else {
					localeCheckBox.setClickable(false);
					postCheckBox.setClickable(false);
					localeCheckBox.setTextColor(R.color.e);
				}
			} else {
				postCheckBox.setTextColor(R.color.e);
				postCheckBox.setChecked(false);
				if (productDetail.LocaleFlag > 0) {
					exchangeWays = CommonConsts.EXCHANGE_LOCALE;
					localeCheckBox.setChecked(true);
				} else {
					localeCheckBox.setChecked(false);
				}
				localeCheckBox.setClickable(false);
				postCheckBox.setClickable(false);
			}
			quantityText.setText(quantity + "");
			// 关闭dialog
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pdialog.dismiss();
					updateSelectionView();
				}
			});
			// 确定按钮
			confrimButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A spec is required; quantity and method are written into productDetail
					// itself, which is then sent as an extra with request code 1103.
					if (TextUtils.isEmpty(selectedSpec)) {
						ToastUtil.show(activity, R.string.w9);
					} else {
						pdialog.dismiss();

						productDetail.BuyNum = quantity;
						productDetail.ExchangeWays = exchangeWays;
						// 进入确定页面
						Intent intent = new Intent();
						intent.setClass(activity, ConfirmOrderActivity.class);
						intent.putExtra("product_detail_bean", productDetail);
						startActivityForResult(intent,
								1103);
					}
				}
			});
			// 减号
			minusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Keeps quantity at least 1: at 1 a tap only disables minus. Example:
					// onhandQty 5, quantity 3 becomes 2 with both buttons enabled.
					if (quantity <= 1) {
						minusButton.setEnabled(false);
						plusButton.setEnabled(true);
					} else {
						quantity--;
						if (quantity == 1) {
							minusButton.setEnabled(false);
						} else {
							minusButton.setEnabled(true);
						}
						if (quantity >= onhandQty) {
							plusButton.setEnabled(false);
						} else {
							plusButton.setEnabled(true);
						}
					}

					quantityText.setText(quantity + "");

					updateDialogPrice();
				}
			});
			// 添加按钮
			plusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Caps quantity at onhandQty. Example: onhandQty 3 and quantity 2 become 3 and
					// plus is disabled.
					if (quantity < onhandQty) {
						quantity++;
						if (quantity == onhandQty) {
							plusButton.setEnabled(false);
						} else {
							plusButton.setEnabled(true);
						}
						if (quantity > 1) {
							minusButton.setEnabled(true);
						} else {
							minusButton.setEnabled(false);
						}
					} else {
						plusButton.setEnabled(false);
						minusButton.setEnabled(true);
					}
					quantityText.setText(quantity + "");

					updateDialogPrice();
				}
			});
			// 选择的是场景交换还是 邮寄？
			postCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						// The two boxes act as a radio pair: unchecking one checks the other. The
						// partner's listener fires in turn, but CompoundButton ignores setChecked
						// to its current state, so the chain stops after one round.
						@Override
						public void onCheckedChanged(CompoundButton view,
								boolean checked) {
							if (checked) {
								localeCheckBox.setChecked(false);
								exchangeWays = CommonConsts.EXCHANGE_POST;
							} else {
								localeCheckBox.setChecked(true);
								exchangeWays = CommonConsts.EXCHANGE_LOCALE;
							}
							updateDialogPrice();
						}
					});
			localeCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton view,
								boolean checked) {
							if (checked) {
								postCheckBox.setChecked(false);
								exchangeWays = CommonConsts.EXCHANGE_LOCALE;
							} else {
								postCheckBox.setChecked(true);
								exchangeWays = CommonConsts.EXCHANGE_POST;
							}
							updateDialogPrice();
						}
					});
			// updateDialogPrice runs first so the dialog shows the range or the current selection
			// before any spec is tapped.
			if (productDetail != null && productDetail.Specs != null
					&& productDetail.Specs.size() > 0) {
				updateDialogPrice();
				final SpecsAdapter adapter = new SpecsAdapter(activity,
						productDetail.Specs);
				specsListView.setAdapter(adapter);
				// The adapter reports the whole list and the tapped index; the list replaces
				// productDetail.Specs, so the next dialog opened for this product starts from
				// these checked flags.
				adapter.setOnSpecSelectedListener(new SpecsAdapter.OnSpecSelectedListener() {

					@Override
					public void onSpecSelected(List<SpecsBean> specList,
							int index) {
						productDetail.Specs = specList;
						// A checked spec supplies price and stock. A quantity above the new stock
						// is lowered: quantity 4 with OnhandQty 2 becomes 2, and with OnhandQty 0
						// it becomes 1.
						if (specList.get(index).IsChecked) {
							selectedSpec = specList.get(index).ProductSpec;
							unitPrice = specList.get(index).UnitPrice;
							onhandQty = specList.get(index).OnhandQty;
							if (quantity > onhandQty) {
								quantity = Math.max(onhandQty, 1);
								quantityText.setText(quantity + "");
							}
							// 单项库存数量大于1时才能增加数量
							if (specList.get(index).OnhandQty > 1) {
								plusButton.setEnabled(true);
							} else {
								plusButton.setEnabled(false);
							}
						} else {

							// Deselecting clears the spec, so updateDialogPrice below shows the
							// range and resets quantity to 1, matching the text set here.
							onhandQty = 0;
							selectedSpec = null;
							quantityText.setText("1");
							plusButton.setEnabled(false);
							minusButton.setEnabled(false);
						}
						updateDialogPrice();
					}
				});
			} else {

				// A product with no specs cannot change quantity.
				minusButton.setEnabled(false);
				plusButton.setEnabled(false);
			}

			// Any dismissal refreshes the summary row on the page from the shared selection
			// fields.
			pdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					updateSelectionView();
				}
			});
			pdialog.show();
		}
	}

	/**
	 * Without a spec it shows priceRange and the total stock and forces quantity back to 1. With
	 * one it shows unitPrice × quantity with two decimals, e.g. 12.5 × 3 gives 37.5, plus the spec
	 * name with a suffix for the chosen method.
	 */
	private void updateDialogPrice() {
		if (TextUtils.isEmpty(selectedSpec)) {
			dialogPriceView.setText(priceRange);
			dialogSpecView.setText(getResources().getString(R.string.kh));
			dialogStockView.setText(Html.fromHtml(getString(R.string.w5,
					totalOnhandQty)));
			quantity=1;
		} else {
			dialogPriceView.setText(MoneyUtil
					.formatDecimal(unitPrice * quantity, 2));
			if (exchangeWays == CommonConsts.EXCHANGE_POST) {
				dialogSpecView.setText(selectedSpec
						+ getResources().getString(R.string.w7));
			} else if (exchangeWays == CommonConsts.EXCHANGE_LOCALE) {
				dialogSpecView.setText(selectedSpec
						+ getResources().getString(R.string.w8));
			} else {
				dialogSpecView.setText(selectedSpec);
			}
			// For category 1 the stock shown is what remains after this order, e.g. 10 − 3 = 7;
			// other categories show onhandQty itself.
			int num = onhandQty;
			if (productDetail != null && productDetail.ProductCategory == 1) {
				num = onhandQty - quantity;
			}
			dialogStockView.setText(Html.fromHtml(getString(R.string.w5, num)));

		}
	}

	/**
	 * Copies the dialog choice to the page: an empty selectedSpec shows the not-selected row;
	 * otherwise name, total price, quantity and a method icon, hidden when exchangeWays matches
	 * neither method.
	 */
	private void updateSelectionView() {
		if (TextUtils.isEmpty(selectedSpec)) {
			mHasSelect.setVisibility(View.GONE);
			mNotSelect.setVisibility(View.VISIBLE);
		} else {
			mHasSelect.setVisibility(View.VISIBLE);
			mNotSelect.setVisibility(View.GONE);
			mSelectName.setText(selectedSpec);
			mTotalPrice.setText(MoneyUtil.formatDecimal(unitPrice * quantity, 2));
			mProductSelectNum.setText(Html.fromHtml(getString(R.string.w6,
					quantity)));
			if (exchangeWays == CommonConsts.EXCHANGE_POST) {
				mSelectWays.setVisibility(View.VISIBLE);
				mSelectWays.setImageDrawable(getResources().getDrawable(
						R.drawable.lb));
			} else if (exchangeWays == CommonConsts.EXCHANGE_LOCALE) {
				mSelectWays.setVisibility(View.VISIBLE);
				mSelectWays.setImageDrawable(getResources().getDrawable(
						R.drawable.mi));
			} else {
				mSelectWays.setVisibility(View.GONE);
			}
		}
	}

	public void setData(ProductDetailBean product) {
		// Data passed in before getContainerView has run is kept for initData, because the views
		// written here are only injected there.
		if (product == null) {
			return;
		}
		if (rootView == null || imageLoader == null) {
			productDetail = product;
			return;
		}
		// A new product resets every selection field so a previous product's spec, price or stock
		// is not carried over.
		selectedSpec="";
		unitPrice=0.0;
		 quantity=0;
		 totalOnhandQty=0;
		onhandQty=0;
		exchangeWays=-1;
		priceRange="";
		productDetail = product;
		loadBanners(product);
		if (!TextUtils.isEmpty(product.ProductName)) {
			mNanme.setText(product.ProductName);
		}
		// Example: MinPrice 10 and MaxPrice 25 give both formatted values joined by ~; equal
		// bounds show one value.
		if (product.MinPrice != product.MaxPrice) {
			priceRange = MoneyUtil.formatDecimal(product.MinPrice, 2) + "~"
					+ MoneyUtil.formatDecimal(product.MaxPrice, 2);
		} else {
			priceRange = "" + MoneyUtil.formatDecimal(product.MaxPrice, 2);
		}
		mPrice.setText(priceRange);
		//邮寄和场景交换
		
		if (productDetail.ProductCategory == 2) {// 产品为服务
			mSceneChange.setVisibility(View.GONE);
			mViewPointLayout.setVisibility(View.GONE);
			mMailChange.setVisibility(View.GONE);
		} else if (productDetail.ProductCategory == 1) {// 产品为实物
			if (product.LocaleFlag == 1) {
				mSceneChange.setVisibility(View.VISIBLE);
				mViewPointLayout.setVisibility(View.VISIBLE);
			} else {
				mSceneChange.setVisibility(View.GONE);
				mViewPointLayout.setVisibility(View.GONE);
			}
			// 如果"积分交换地址"存在而且至少有一个
			if (productDetail.ExchAddrs == null
					|| productDetail.ExchAddrs.size() < 1) {
				mViewPointLayout.setVisibility(View.GONE);
			} else {
				mSceneChange.setVisibility(View.VISIBLE);
			}
			if (product.PostFlag == 1) {
				mMailChange.setVisibility(View.VISIBLE);
			} else {
				mMailChange.setVisibility(View.GONE);
			}
		}
		//规格界面部分
		int totalTransQty=0;
		// Sums stock and sold counts over all specs and clears every IsChecked, so each product
		// starts with nothing selected. Example: stocks 3 and 5 with sold 2 and 4 give
		// totalOnhandQty 8 and totalTransQty 6.
		if (product.Specs != null && product.Specs.size() > 0) {
			quantity = 1;
			for (int i = 0; i < product.Specs.size(); i++) {
				totalOnhandQty += product.Specs.get(i).OnhandQty;
				product.Specs.get(i).IsChecked = false;
				totalTransQty+=product.Specs.get(i).TransQty;
			}
		} else {
			quantity = 1;
		}
		//已售情况
		if(productDetail.ProductCategory==2){
			mDirectionalIntro.setVisibility(View.VISIBLE);
			mTempLine.setVisibility(View.GONE);
		}else if(productDetail.ProductCategory==1){
			mTempLine.setVisibility(View.VISIBLE);
			mDirectionalIntro.setVisibility(View.GONE);
		}
		mSold.setText(Html.fromHtml(getString(R.string.vq, totalTransQty)));
		//功能效应部分
		if(!TextUtils.isEmpty(product.Feature)){
			mFeature.setText(product.Feature);
		}
		//收藏部分
		isCollected=product.IsCollect;
		updateCollectButton();
		productCode=product.ProductCode;
		//商铺部分
		if(productDetail.Org!=null){
			ImageLoader.getInstance(activity).displayImage(productDetail.Org.Logo,
					mLogo, DisplayOptionsFactory.getOptions(3008));
			if (!TextUtils.isEmpty(productDetail.Org.OrgName)) {
				mLogoName.setText(productDetail.Org.OrgName);
			}
			// Title 0 hides the tag; any other value is resolved through PrivilegeCache, whose
			// callback may run later and then uses the imageLoader field, passing a null url when
			// the title or lookup fails.
			if (productDetail.Org.OrgTitle == 0) {
				mLogoTittle.setVisibility(View.GONE);
			} else {
				PrivilegeCache.getInstance().loadOrgTitles(activity,
						productDetail.Org.OrgTitle, new PrivilegeCache.OrgTitleCallback() {

							@Override
							public void onOrgTitle(OrgTitleBean title) {
								String logo = title != null ? title.Logo : null;
								imageLoader.displayImage(logo, mLogoTittle,
										imageOptions);
							}

							@Override
							public void onOrgTitles(List<OrgTitleBean> titles) {

							}

							@Override
							public void onFailure(int error, String message) {
								imageLoader.displayImage(null, mLogoTittle,
										imageOptions);
							}
						});
			}
		}
		//购买按钮部分
		if(productDetail.ProductCategory==1){
			mBuyBtn.setVisibility(View.VISIBLE);
		}else if(productDetail.ProductCategory==2){
			mBuyBtn.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Shows one of two top icons on the collect button depending on isCollected.
	 */
	private void updateCollectButton() {
		if (isCollected) {
			Drawable drawable = activity.getResources().getDrawable(
					R.drawable.ld);
			mCollectBtn
					.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
							null, null);
		} else {
			Drawable drawable = activity.getResources().getDrawable(
					R.drawable.li);
			mCollectBtn
					.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
							null, null);
		}
	}
	/**
	 * 执行收藏动作
	 */
	private void toggleCollect() {
		// Collect type is 13 for category 2 products and 8 otherwise. The request asks for the
		// opposite of the current state; the flag flips only in onSuccess, so a failed call leaves
		// the button unchanged.
		int collectType = productDetail != null
				&& productDetail.ProductCategory == 2 ? 13
				: 8;
		addRequestCode(AdvertCollectRequest.requestCollect(activity,
				productCode, collectType, null, !isCollected,
				new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject content) {
						isCollected = !isCollected;
						updateCollectButton();
						int resid = isCollected ? R.string.w1
								: R.string.w3;
						ToastUtil.show(activity, resid);
					}

					@Override
					public void onError2(int error, String message) {
						int code = ApiHelper.getErrorCode(message);
						// Error codes 2020 to 2024 with a non-empty description open a dialog; any
						// other error shows its description as a toast.
						if (code >= 2020 && code <= 2024) {
							String errormessage = ApiHelper
									.getErrorDesc(message);
							if (!TextUtils.isEmpty(errormessage)) {
								showCollectDialog(errormessage);
							}
						} else {
							ToastUtil.show(activity,
									ApiHelper.getErrorDesc(message));
						}
					}
				}));
	}

    /**
     * The positive button dismisses and opens AdvertCollectActivity; the negative one only
     * dismisses.
     */
    private void showCollectDialog(String msg) {
		final ConfirmDialog2 dialog = new ConfirmDialog2(activity, msg, -1);
		dialog.setPositiveButton(R.string.hf, new ConfirmDialog2.ButtonListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
				startActivity(new Intent(activity, AdvertCollectActivity.class));
			}
		});

		dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Each picture URL becomes one BannerBean. With no pictures the pager is left untouched and
	 * auto-scroll is not started here.
	 */
	private void loadBanners(ProductDetailBean product) {

		if (product != null && product.Pictures != null
				&& product.Pictures.size() > 0) {
			List<BannerBean> banners = new ArrayList<BannerBean>();
			for (int i = 0; i < product.Pictures.size(); i++) {
				BannerBean banner = new BannerBean();
				banner.Image = product.Pictures.get(i).PicUrl;
				banners.add(banner);
			}
			// 设置轮播图
			msScrollerViewPager.setAdapter(new BannerAdapter(activity, banners,
					3011));
			mPointIndicateView.setup(msScrollerViewPager, banners.size(), 0,
					true, new PointIndicateView.PageListener() {

						@Override
						public void onPageSelected(int arg0) {

						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {

						}

						@Override
						public void onPageScrollStateChanged(int arg0) {

						}
					});
			msScrollerViewPager.startAutoScroll();

		}

	}


	@Override
	public void onResume() {
		super.onResume();
		// The pager is null until the views are injected, hence the check; the same holds in
		// onDestroy and onPause.
		if (msScrollerViewPager != null) {
			msScrollerViewPager.startAutoScroll();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (msScrollerViewPager != null) {
			msScrollerViewPager.stopAutoScroll();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (msScrollerViewPager != null) {
			msScrollerViewPager.stopAutoScroll();
		}
	}
}
