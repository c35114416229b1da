/*
 * Shows the post-order status counts for one search type. initData requests a summary with
 * SearchType set to type. A worker thread merges the result into a 25-slot list held by
 * PostOrderActivity, and handler message 1 then redraws the rows on the thread that owns the
 * handler. Status codes map to slots as follows: 101–103 to 0–2, 201–205 to 3–7, 301–304 to 8–11,
 * 401–405 to 12–16 and 501–508 to 17–24; updateItems, handleCount and adjustCount use the same
 * slots. Tapping a row opens PostOrderListActivity for that row's status code. The setters must
 * run before initData, since loadData and updateItems read type.
 */
package com.mz.mall.enterprise.postorder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.util.ResUtil;
import com.mz.platform.widget.RoundedCountView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PostOrderFragment  extends BaseFragment{
	private int type; // 请求时的 SearchType
	/**
	 * Static, so it is shared by every instance. initData sets it and handler message 1 clears it;
	 * while it is true, loadData hides the content and shows the activity's progress dialog.
	 */
	private static boolean loading = false;
	private int from;	//传给列表页的 where_from
	/**
	 * Forwarded unchanged to the list screen as the ORG_CODE extra.
	 */
	private long orgCode; 
	private View containerView;
	
	/**
	 * The views mLine0 to mLine8 are shown or hidden together with the rows by resetVisibility and
	 * updateItems.
	 */
	@ViewInject(R.id.yo)
	private View mLine0;
	
	
	@ViewInject(R.id.yt)
	private View mLine1;
	
	@ViewInject(R.id.yy)
	private View mLine2;
	
	@ViewInject(R.id.z3)
	private View mLine3;
	
	@ViewInject(R.id.z8)
	private View mLine4;
	
	@ViewInject(R.id.zc)
	private View mLine5;
	
	@ViewInject(R.id.zh)
	private View mLine6;
	
	@ViewInject(R.id.zm)
	private View mLine7;
	
	@ViewInject(R.id.zr)
	private View mLine8;
	
	/**
	 * Clickable row containers. Rows 6 to 8 are only made visible for type 5; updateItems hides
	 * trailing rows for types with fewer entries.
	 */
	@ViewInject(R.id.yp)
	private RelativeLayout mRlItem1;
	
	@ViewInject(R.id.yu)
	private RelativeLayout mRlItem2;
	
	@ViewInject(R.id.yz)
	private RelativeLayout mRlItem3;
	
	@ViewInject(R.id.z4)
	private RelativeLayout mRlItem4;
	
	@ViewInject(R.id.z9)
	private RelativeLayout mRlItem5;
	
	@ViewInject(R.id.zd)
	private RelativeLayout mRlItem6;
	
	@ViewInject(R.id.zi)
	private RelativeLayout mRlItem7;
	
	@ViewInject(R.id.zn)
	private RelativeLayout mRlItem8;
	// item 名称
	@ViewInject(R.id.yq)
	private TextView mTvDesItem1;
	
	@ViewInject(R.id.yv)
	private TextView mTvDesItem2;
	
	@ViewInject(R.id.z0)
	private TextView mTvDesItem3;
	
	@ViewInject(R.id.z5)
	private TextView mTvDesItem4;
	
	@ViewInject(R.id.z_)
	private TextView mTvDesItem5;
	
	@ViewInject(R.id.ze)
	private TextView mTvDesItem6;
	
	@ViewInject(R.id.zj)
	private TextView mTvDesItem7;
	
	@ViewInject(R.id.zo)
	private TextView mTvDesItem8;
	
	/**
	 * Count badges, one per row, filled from the Count of the summaryList slot that updateItems
	 * picks for the row.
	 */
	@ViewInject(R.id.ys)
	private RoundedCountView mTvItem1;

	@ViewInject(R.id.yx)
	private RoundedCountView mTvItem2;
	
	@ViewInject(R.id.z2)
	private RoundedCountView mTvItem3;
	
	@ViewInject(R.id.z7)
	private RoundedCountView mTvItem4;
	
	@ViewInject(R.id.zb)
	private RoundedCountView mTvItem5;
	
	@ViewInject(R.id.zg)
	private RoundedCountView mTvItem6;
	
	@ViewInject(R.id.zl)
	private RoundedCountView mTvItem7;
	
	@ViewInject(R.id.zq)
	private RoundedCountView mTvItem8;

	
	/**
	 * Holds 25 slots, one per status code, in the order used by updateSummaries. It is fetched
	 * from PostOrderActivity, so counts merged by any fragment are seen by the others. Reads and
	 * writes lock PostOrderFragment.class. It stays null until the first updateSummaries run.
	 */
	private ArrayList<PostOrderSummaryBean> summaryList;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Wrapped because getActivity() can return null once the fragment is detached; any
				// failure here is ignored so the redraw still happens.
				try{
					((PostOrderActivity) getActivity()).closeProgress();
				}catch(Exception e){
					
				}
				loading = false;
				// resetVisibility must come first, because updateItems only changes the rows and
				// dividers that differ from the baseline it sets.
				resetVisibility();
				updateItems();		
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Fluent setter, as are setFrom and setOrgCode. Passing a null Integer throws on unboxing.
	 * type selects both the SearchType request parameter and the row group updateItems draws.
	 */
	public PostOrderFragment setType(Integer type) {
		this.type = type;
		return this;
	}
	
	public PostOrderFragment setFrom(Integer from){
		this.from  = from;
		return this;
	}

	public PostOrderFragment setOrgCode(Long orgCode){
		this.orgCode  = orgCode;
		return this;
	}
	
	/**
	 * True between initData and onDestroy.
	 */
	public boolean isAdd(){
		return adding;
	}
	
	@Override
	public View getContainerView() {
		// Inflates the layout and fills every @ViewInject field; nothing that touches views may
		// run before this.
		containerView = View.inflate(getActivity(), R.layout.ch, null);
		ViewUtils.inject(this, containerView);
		return containerView;
	}
	
	@Override
	public void initData() {
		// Makes loadData show the progress dialog for this first request.
		loading = true;
		adding = true;
		loadData(type);
	}

	private boolean adding = false;
	@Override  
	public void onDestroy() {
		super.onDestroy();
		adding = false;
	}

	/**
	 * When loading, the content is hidden until resetVisibility shows it again. The string
	 * returned by requestSummary is handed to showProgress. Otherwise the request runs with no
	 * dialog.
	 */
	private void loadData(int type){
		if(loading){
			containerView.setVisibility(View.INVISIBLE);
			((PostOrderActivity) getActivity()).showProgress(requestSummary(type), false);
		}else{
			requestSummary(type);
		}
	}
	
	
	/**
	 * Returns whatever PostOrderApi.requestOrderSummary returns. Both callbacks end in
	 * updateSummaries, so handler message 1 is always sent and the progress dialog is closed. On
	 * error, null is passed, which leaves the slots as they were.
	 */
	private String requestSummary(int type) {
		RequestParams params = new RequestParams();
		params.put("SearchType", type);

		return PostOrderApi.requestOrderSummary(getActivity(), params, new ApiHandler<JSONObject>(this) {
			@Override
			public void onSuccess(JSONObject t) {
				// The JSON object is turned back into text because the parser takes a string.
				updateSummaries(PostOrderApi.parseOrderSummaries(t.toString()));
			}

			@Override
			public void onError2(int code, String error) {
				ToastUtil.show(getActivity(),ApiHelper.getErrorDesc(error));
				updateSummaries(null);
			}
		});
	}
	
	
	/**
	 * Does the merge off the main thread. The shared list is only touched inside the class lock,
	 * which updateItems and adjustCount also take.
	 */
	private void updateSummaries(final ArrayList<PostOrderSummaryBean> summaries) {
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						try {
							synchronized (PostOrderFragment.class) {
							// Reuses the activity's list so earlier counts persist. If no list
							// exists yet, it builds 25 empty beans, one per slot.
							summaryList = ((PostOrderActivity)getActivity()).getSummaryList();
							if(summaryList==null){
								summaryList = new ArrayList<PostOrderSummaryBean>();
								for(int i=0;i<25;i++){
									summaryList.add(new PostOrderSummaryBean());
								}
							}
							// Only a non-null result is merged and stored back into the activity.
							// With null, a freshly built list stays local to this fragment.
							if (summaries != null) {
								for (int i=0;i<summaries.size();i++){
									PostOrderSummaryBean summary = summaries.get(i);
									// Each known code replaces its slot with the received bean,
									// and codes not listed are skipped. For example, Status 203
									// goes to slot 5, which type 2 shows in row 3.
									switch (summary.Status) {
										case 101:
											setSummary(summary, 0);
											break;
										case 102:
											setSummary(summary, 1);
											break;
										case 103:
											setSummary(summary, 2);
											break;
										

										case 201:
											setSummary(summary, 3);
											break;
										case 202:
											setSummary(summary, 4);
											break;
										case 203:
											setSummary(summary, 5);
											break;
										case 204:
											setSummary(summary, 6);
											break;
										case 205:
											setSummary(summary, 7);
											break;

										case 301:
											setSummary(summary, 8);
											break;
										case 302:
											setSummary(summary, 9);
											break;
										case 303:
											setSummary(summary, 10);
											break;
										case 304:
											setSummary(summary, 11);
											break;

										case 401:
											setSummary(summary, 12);
											break;
										case 402:
											setSummary(summary, 13);
											break;
										case 403:
											setSummary(summary, 14);
											break;
										case 404:
											setSummary(summary, 15);
											break;
										case 405:
											setSummary(summary, 16);
											break;

										case 501:
											setSummary(summary, 17);
											break;
										case 502:
											setSummary(summary, 18);
											break;
										case 503:
											setSummary(summary, 19);
											break;
										case 504:
											setSummary(summary, 20);
											break;
										case 505:
											setSummary(summary, 21);
											break;
										case 506:
											setSummary(summary, 22);
											break;
										case 507:
											setSummary(summary, 23);
											break;
										case 508:
											setSummary(summary, 24);
											break;
									}
								}
								((PostOrderActivity)getActivity())
								.setSummaryList(summaryList);
							}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Sent from finally, so the progress dialog closes and loading clears
							// even when merging throws.
							handler.sendEmptyMessage(1);
						}
					}
				}).start();
	}
	
	/**
	 * Here type means the slot index from 0 to 24, not the search type.
	 */
	private void setSummary(PostOrderSummaryBean summary,int type) {
		summaryList.set(type, summary);
	}
	
	/**
	 * Fills labels, badges and click handlers for the current type from a fixed slot range. For
	 * example, type 3 reads slots 8 to 11 into rows 1 to 4 and hides row 5. Listeners are replaced
	 * on each call. It touches views, so it must run on the main thread.
	 */
	private void updateItems() {
		synchronized (PostOrderFragment.class) {
		// Type 1 shows 3 rows, types 2 and 4 show 5, type 3 shows 4 and type 5 shows 8.
		switch (type) {
			case 1:
				mRlItem2.setVisibility(View.GONE);
				mRlItem3.setVisibility(View.GONE);
				mRlItem4.setVisibility(View.GONE);
				mRlItem5.setVisibility(View.GONE);
				mLine1.setVisibility(View.GONE);
				mLine2.setVisibility(View.GONE);
				mLine3.setVisibility(View.GONE);
				mLine4.setVisibility(View.GONE);
				mLine5.setVisibility(View.GONE);
				// The same string resource used as a row label is passed to openList as the list
				// screen's title.
				mTvDesItem1.setText(ResUtil.getString(R.string.rk));
				mTvDesItem2.setText(ResUtil.getString(R.string.rl));
				mTvDesItem3.setText(ResUtil.getString(R.string.rm));
				
				setCount(mTvItem1, summaryList.get(0).Count);
				setCount(mTvItem2, summaryList.get(1).Count);
				setCount(mTvItem3, summaryList.get(2).Count);
				// Each row opens the list filtered by the status code whose slot feeds its badge,
				// for example row 1 with code 101 and slot 0.
				mRlItem1.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(101,R.string.rk);
					}
				});
				mRlItem2.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(102,R.string.rl);
					}
				});
				mRlItem3.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(103,R.string.rm);
					}
				});
				break;
			case 2:
				mRlItem4.setVisibility(View.GONE);
				mRlItem5.setVisibility(View.GONE);
				mLine3.setVisibility(View.GONE);
				mLine4.setVisibility(View.GONE);
				mLine5.setVisibility(View.GONE);
				mTvDesItem1.setText(ResUtil.getString(R.string.rn));
				mTvDesItem2.setText(ResUtil.getString(R.string.ro));
				mTvDesItem3.setText(ResUtil.getString(R.string.rp));
				mTvDesItem4.setText(ResUtil.getString(R.string.rq));
				mTvDesItem5.setText(ResUtil.getString(R.string.rr));
				setCount(mTvItem1,summaryList.get(3).Count);
				setCount(mTvItem2,summaryList.get(4).Count);
				setCount(mTvItem3,summaryList.get(5).Count);
				
				setCount(mTvItem4,summaryList.get(6).Count);
				
				setCount(mTvItem5,summaryList.get(7).Count);
				mRlItem1.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(201,R.string.rn);
					}
				});
				mRlItem2.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(202,R.string.ro);
					}
				});
				mRlItem3.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						
						openList(203,R.string.rp);
					}
				});
				mRlItem4.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(204,R.string.rq);
					}
				});
				mRlItem5.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(205,R.string.rr);
					}
				});
				break;
			case 3:
				mRlItem5.setVisibility(View.GONE);
				mLine4.setVisibility(View.GONE);
				mLine5.setVisibility(View.GONE);
				mTvDesItem1.setText(ResUtil.getString(R.string.rs));
				mTvDesItem2.setText(ResUtil.getString(R.string.rt));
				mTvDesItem3.setText(ResUtil.getString(R.string.ru));
				mTvDesItem4.setText(ResUtil.getString(R.string.rv));
				setCount(mTvItem1,summaryList.get(8).Count);
				setCount(mTvItem2,summaryList.get(9).Count);
				setCount(mTvItem3,summaryList.get(10).Count);
				
				setCount(mTvItem4,summaryList.get(11).Count);
				mRlItem1.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(301,R.string.rs);
					}
				});
				mRlItem2.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(302,R.string.rt);
					}
				});
				mRlItem3.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						
						openList(303,R.string.ru);
					}
				});
				mRlItem4.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(304,R.string.rv);
					}
				});
				break;
			case 4:
				// Type 4 keeps all five baseline rows and only hides mLine5.
				mLine5.setVisibility(View.GONE);
				mTvDesItem1.setText(ResUtil.getString(R.string.rw));
				mTvDesItem2.setText(ResUtil.getString(R.string.rx));
				mTvDesItem3.setText(ResUtil.getString(R.string.ry));
				mTvDesItem4.setText(ResUtil.getString(R.string.rz));
				mTvDesItem5.setText(ResUtil.getString(R.string.s0));
				setCount(mTvItem1,summaryList.get(12).Count);
				setCount(mTvItem2,summaryList.get(13).Count);
				setCount(mTvItem3,summaryList.get(14).Count);
				
				setCount(mTvItem4,summaryList.get(15).Count);
				
				setCount(mTvItem5,summaryList.get(16).Count);
				mRlItem1.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(401,R.string.rw);
					}
				});
				mRlItem2.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(402,R.string.rx);
					}
				});
				mRlItem3.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						
						openList(403,R.string.ry);
					}
				});
				mRlItem4.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(404,R.string.rz);
					}
				});
				mRlItem5.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(405,R.string.s0);
					}
				});
				break;
			case 5:
				// resetVisibility hides rows 6 to 8, so type 5 turns them back on here; mLine8 is
				// left hidden.
				mRlItem6.setVisibility(View.VISIBLE);
				mRlItem7.setVisibility(View.VISIBLE);
				mRlItem8.setVisibility(View.VISIBLE);
				
				mLine6.setVisibility(View.VISIBLE);
				mLine7.setVisibility(View.VISIBLE);
				mLine8.setVisibility(View.GONE);
				
				mTvDesItem1.setText(ResUtil.getString(R.string.s1));
				mTvDesItem2.setText(ResUtil.getString(R.string.s2));
				mTvDesItem3.setText(ResUtil.getString(R.string.s3));
				mTvDesItem4.setText(ResUtil.getString(R.string.s4));
				mTvDesItem5.setText(ResUtil.getString(R.string.s5));
				mTvDesItem6.setText(ResUtil.getString(R.string.s6));
				mTvDesItem7.setText(ResUtil.getString(R.string.s7));
				
				mTvDesItem8.setText(ResUtil.getString(R.string.s8));
				setCount(mTvItem1,summaryList.get(17).Count);
				setCount(mTvItem2,summaryList.get(18).Count);
				setCount(mTvItem3,summaryList.get(19).Count);
				
				setCount(mTvItem4,summaryList.get(20).Count);
				
				setCount(mTvItem5,summaryList.get(21).Count);
				
				setCount(mTvItem6,summaryList.get(22).Count);
				
				setCount(mTvItem7,summaryList.get(23).Count);
				
				setCount(mTvItem8,summaryList.get(24).Count);
				
				mRlItem1.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(501,R.string.s1);
					}
				});
				mRlItem2.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(502,R.string.s2);
					}
				});
				mRlItem3.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						
						openList(503,R.string.s3);
					}
				});
				mRlItem4.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(504,R.string.s4);
					}
				});
				mRlItem5.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(505,R.string.s5);
					}
				});
				mRlItem6.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(506,R.string.s6);
					}
				});
				mRlItem7.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						openList(507,R.string.s7);
					}
				});
				mRlItem8.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						
						openList(508,R.string.s8);
					}
				});
				break;
			// Any other type keeps the baseline rows but sets no labels, counts or listeners.
			default:
				break;
		}
		}
	}
	
	private void setCount(RoundedCountView tvItem, int content) {
		tvItem.setCount(content);
	}

	/**
	 * Sets the baseline before each redraw: rows 1 to 5 and mLine1 to mLine5 visible; rows 6 to 8,
	 * mLine0 and mLine6 to mLine8 gone. It also reveals the container that loadData hid.
	 */
	private void resetVisibility() {
		containerView.setVisibility(View.VISIBLE);
		mRlItem1.setVisibility(View.VISIBLE);
		mRlItem2.setVisibility(View.VISIBLE);
		mRlItem3.setVisibility(View.VISIBLE);
		mRlItem4.setVisibility(View.VISIBLE);
		mRlItem5.setVisibility(View.VISIBLE);
		mRlItem6.setVisibility(View.GONE);
		mRlItem7.setVisibility(View.GONE);
		mRlItem8.setVisibility(View.GONE);
		
		mLine0.setVisibility(View.GONE);
		mLine1.setVisibility(View.VISIBLE);
		mLine2.setVisibility(View.VISIBLE);
		mLine3.setVisibility(View.VISIBLE);
		mLine4.setVisibility(View.VISIBLE);
		mLine5.setVisibility(View.VISIBLE);
		mLine6.setVisibility(View.GONE);
		mLine7.setVisibility(View.GONE);
		mLine8.setVisibility(View.GONE);
	}
	
	/**
	 * title is a string resource id, not text. PostOrderListActivity reads STATUS, TITLE,
	 * where_from and ORG_CODE from these extras.
	 */
	private void openList(int status, int title) {
		mActivity.startActivity(new Intent(mActivity, PostOrderListActivity.class)
		.putExtra(PostOrderListActivity.STATUS, status)
		.putExtra("where_from", from)
		.putExtra(PostOrderListActivity.TITLE, title)
		.putExtra("ORG_CODE",orgCode));
	}
	
	/**
	 * If isOrder is true, the count drops by one but not below zero, so 3 becomes 2 and 0 stays 0;
	 * otherwise it rises by one. An out-of-range index or a null list throws inside the try and is
	 * only printed.
	 */
	private void adjustCount(int type, boolean isOrder) {
		synchronized (PostOrderFragment.class) {
		try {
			PostOrderSummaryBean summaryBean = summaryList.get(type);
			if (summaryBean != null) {
				if (isOrder) {			
					summaryBean.Count--;
					if (summaryBean.Count < 0) {
						summaryBean.Count = 0;
					}
				}else{
					summaryBean.Count++;
				}
			}
			summaryList.set(type, summaryBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	
	
	//处理角标逻辑
	public void handleCount(int type,boolean order){
		// Uses the same code-to-slot mapping as updateSummaries. Codes not listed leave the counts
		// alone but still cause a redraw.
		switch(type){
			case 101:
				adjustCount(0, order);
				break;
			case 102:
				adjustCount(1, order);
				break;
			case 103:
				adjustCount(2, order);
				break;
			case 201:
				adjustCount(3, order);
				break;
			case 202:
				adjustCount(4, order);
				break;
			case 203:
				adjustCount(5, order);
				break;
			case 204:
				adjustCount(6, order);
				break;
			case 205:
				adjustCount(7, order);
				break;
			case 301:
				adjustCount(8, order);
				break;
			case 302:
				adjustCount(9, order);
				break;
			case 303:
				adjustCount(10, order);
				break;
			case 304:
				adjustCount(11, order);
				break;
			case 401:
				adjustCount(12, order);
				break;
			case 402:
				adjustCount(13, order);
				break;
			case 403:
				adjustCount(14, order);
				break;
			case 404:
				adjustCount(15, order);
				break;
			case 405:
				adjustCount(16, order);
				break;
			case 501:
				adjustCount(17, order);
				break;
			case 502:
				adjustCount(18, order);
				break;
			case 503:
				adjustCount(19, order);
				break;
			case 504:
				adjustCount(20, order);
				break;
			case 505:
				adjustCount(21, order);
				break;
			case 506:
				adjustCount(22, order);
				break;
			case 507:
				adjustCount(23, order);
				break;
			case 508:
				adjustCount(24, order);
				break;
		}
		// Redraws right away so the badge shows the adjusted count; this touches views, so
		// handleCount belongs on the main thread.
		updateItems();
	}
	
}
