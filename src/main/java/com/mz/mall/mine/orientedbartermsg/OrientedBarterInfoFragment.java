/*
 * Shows one side of an oriented barter trade: the other party's name, the goods that party offers,
 * and its price difference and total. The three setters store the trade detail, the tab side and
 * the trade type. getContainerView then inflates the layout and binds the annotated view fields.
 * initData fills those views, and the private getters pick the From or To fields of the trade
 * detail from the tab side and type.
 */
package com.mz.mall.mine.orientedbartermsg;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.AdapterListView;

import java.util.List;

public class OrientedBarterInfoFragment extends BaseFragment {
	@ViewInject(R.id.aa9)
	private View mLayoutBusinessInfo;
	@ViewInject(R.id.aaa)//商家名称
	private TextView mTvOhterBusiness;
	@ViewInject(R.id.aab)//右箭头
	private View mArrowRight;
	@ViewInject(R.id.aac)//下面的分割线
	private View mLayoutBusiDivideLine;
	@ViewInject(R.id.aae)//商家提供的商品字符串
	private TextView mTvBusinessOfferGoods;
	@ViewInject(R.id.aaf)//商家提供的商品列表
	private AdapterListView mTvGoogsList;
	@ViewInject(R.id.aag)//商家提供的商品分割线
	private View mBusiOfferGoodsDivideLine;
	@ViewInject(R.id.aah)//商家提供的商品空数据提示
	private View mBusiOfferGoodsEmpty;
	@ViewInject(R.id.aai)//总费用
	private View mLayoutTradePriceLayout;
	@ViewInject(R.id.aaj)//差价的view
	public View mLyPriceDifference;
	@ViewInject(R.id.aak)//差价
	private TextView mPriceDifference;
	@ViewInject(R.id.vu)//商品总费用
	private TextView mTotalPrice;
	@ViewInject(R.id.a9m)//商家提供的商品列表
	private FrameLayout mLyOfferGoodsList;
	
	/**
	 * Defaults to the seller side until setTabPostion is called.
	 */
	private int tabPosition = OrientedBarterConstants.sellerType;
	/**
	 * Must be set before initData runs, because every private getter reads its fields.
	 */
	private OrientedTradeDetailBean tradeDetail;
	private int type;
	
	public void setProductList(OrientedTradeDetailBean tradeDetail) {
		this.tradeDetail = tradeDetail;
	}
	
	public void setTabPostion(Integer tabPosition) {
		this.tabPosition = tabPosition;
	}
	
	public void setType(Integer type){
		this.type = type;
	}
	
	@Override
	public View getContainerView() {
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fm, null);
		// These two views are hidden right after inflation, so they never show on this screen
		// whatever the data.
		layout.findViewById(R.id.aam).setVisibility(View.GONE);
		layout.findViewById(R.id.aan).setVisibility(View.GONE);
		// Binds the @ViewInject fields to views in this layout; initData relies on every one of
		// them being bound.
		ViewUtils.inject(this, layout);
		return layout;
	}

	@Override
	public void initData() {
		final String labelNoneSeller = context.getString(R.string.a0i);
		final String labelNoneBuyer = context.getString(R.string.a0m);
		final String labelOfferSeller = context.getString(R.string.a0h);
		final String labelOfferBuyer = context.getString(R.string.a0l);
		
		mArrowRight.setVisibility(View.VISIBLE);
		String orgName = getOrgName();
		//设置商家或者令一方的名称
		if(tabPosition==OrientedBarterConstants.buyerType){//买家
			mLayoutBusinessInfo.setVisibility(View.GONE);
			mLayoutBusiDivideLine.setVisibility(View.GONE);
		}
		else{
			mLayoutBusinessInfo.setVisibility(View.VISIBLE);
			mLayoutBusiDivideLine.setVisibility(View.VISIBLE);
			if(type==BarterTabConstants.TAB_TYPE_SENT){
			}
			else{
			}
			mTvOhterBusiness.setText(orgName);;
		}
		//商家提供的商品
		List<ProductsBean> list = getProductList();
		final ProductListAdapter adapter = new ProductListAdapter(context);
		// A null list and an empty list both take the else branch, which shows the empty hint and
		// hides the price layout and goods divider.
		if(list!=null&&!list.isEmpty()){
			mTvBusinessOfferGoods.setText(tabPosition==OrientedBarterConstants.buyerType?labelOfferBuyer:labelOfferSeller);
			adapter.setProducts(list);
			mTvGoogsList.setAdapter(adapter);
			mLayoutTradePriceLayout.setVisibility(View.VISIBLE);
			mBusiOfferGoodsDivideLine.setVisibility(View.VISIBLE);
			mBusiOfferGoodsEmpty.setVisibility(View.GONE);
			float barterAdd = getBarterAdd();
			// Only a positive difference is shown: 3.5f displays as "3.5", while 0 or any negative
			// value hides the row.
			if(barterAdd>0){
				mLyPriceDifference.setVisibility(View.VISIBLE);
				mPriceDifference.setText(String.valueOf(barterAdd));
			}else{
				mLyPriceDifference.setVisibility(View.GONE);
			}
			mTotalPrice.setText(String.valueOf(getAmount()));
		}else{
			mTvBusinessOfferGoods.setText(tabPosition==OrientedBarterConstants.buyerType?labelNoneBuyer:labelNoneSeller);
			mLayoutTradePriceLayout.setVisibility(View.GONE);
			mBusiOfferGoodsDivideLine.setVisibility(View.GONE);
			mBusiOfferGoodsEmpty.setVisibility(View.VISIBLE);
		}
		// The listener is attached even when the row is hidden on the buyer tab; getOrgCode picks
		// the same side as getOrgName, so the shop opened matches the name shown.
		mLayoutBusinessInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrientedBarterOrderActions.openMerchantShop(context, getOrgCode());
			}
		});
		mTvGoogsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// The position is looked up in the same adapter given to the list, and a null item
				// is skipped.
				ProductsBean data = (ProductsBean) adapter.getItem(position);
				if(data!=null){
					OrientedBarterOrderActions.openProductDetail(context, data.ProductCode);
				}
			}

		});
	}

	/**
	 * All five getters share one rule: buyer tab with TAB_TYPE_SENT reads From, buyer tab
	 * otherwise reads To, seller tab with TAB_TYPE_SENT reads To, seller tab otherwise reads From.
	 * So for a given type the two tabs always show opposite sides, and a change to one getter must
	 * be made to all five.
	 */
	private String getOrgName(){
		if(tabPosition==OrientedBarterConstants.buyerType){
			if(type==BarterTabConstants.TAB_TYPE_SENT){
				return tradeDetail.FromOrgName;
			}
			return tradeDetail.ToOrgName;
		}
		else{
			if(type==BarterTabConstants.TAB_TYPE_SENT){
				return tradeDetail.ToOrgName;
			}
			return tradeDetail.FromOrgName;
		}
	}
	private List<ProductsBean> getProductList(){
		if(tabPosition==OrientedBarterConstants.buyerType){
			if(type==BarterTabConstants.TAB_TYPE_SENT){
				return tradeDetail.FromProductList;
			}
			return tradeDetail.ToProductList;
		}
		else{
			if(type==BarterTabConstants.TAB_TYPE_SENT){
				return tradeDetail.ToProductList;
			}
			return tradeDetail.FromProductList;
		}
	}
	/**
	 * The value returned here decides whether the price-difference row is shown.
	 */
	private float getBarterAdd(){
		if(tabPosition==OrientedBarterConstants.buyerType){
			if(type==BarterTabConstants.TAB_TYPE_SENT){
				return tradeDetail.FromBarterAdd;
			}
			return tradeDetail.ToBarterAdd;
		}
		else{
			if(type==BarterTabConstants.TAB_TYPE_SENT){
				return tradeDetail.ToBarterAdd;
			}
			return tradeDetail.FromBarterAdd;
		}
	}
	private float getAmount(){
		if(tabPosition==OrientedBarterConstants.buyerType){
			if(type==BarterTabConstants.TAB_TYPE_SENT){
				return tradeDetail.FromAmount;
			}
			return tradeDetail.ToAmount;
		}
		else{
			if(type==BarterTabConstants.TAB_TYPE_SENT){
				return tradeDetail.ToAmount;
			}
			return tradeDetail.FromAmount;
		}
	}
	private long getOrgCode(){
		if(tabPosition==OrientedBarterConstants.buyerType){
			if(type==BarterTabConstants.TAB_TYPE_SENT){
				return tradeDetail.FromOrgCode;
			}
			return tradeDetail.ToOrgCode;
		}
		else{
			if(type==BarterTabConstants.TAB_TYPE_SENT){
				return tradeDetail.ToOrgCode;
			}
			return tradeDetail.FromOrgCode;
		}
	}
}
