/*
 * Shows the user's balance breakdown: on each resume it first fills the screen from this user's
 * cached JSON, if any, and then requests fresh data, writing the response to the same cache file
 * before rendering it. A progress indicator is shown only when no cache exists. Six breakdown rows
 * open the record list activity with a status number from 1 to 6, which selects the list it loads,
 * and another entry opens a web page. The credit line starts at 0.00 and is replaced whenever
 * parsed data arrives.
 */
package com.mz.mall.mine.trading;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import static com.mz.mall.config.AppState.UserSession;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.common.WebViewActivity;
import com.mz.platform.common.webview.WebHashes;
import com.mz.platform.util.ColorSpanBuilder;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * 我的易道主界面
 * 
 */
public class MyTradingCurrencyActivity extends BaseActivity {
	
	@ViewInject(R.id.o0)
	private TextView mTvBalance;// 当前余额
	@ViewInject(R.id.o2)
	private TextView mTvFreeze;// 冻结金额
	@ViewInject(R.id.o4)
	private TextView mTvActivity;// 活动获取
	@ViewInject(R.id.o6)
	private TextView mTvWelfare;// 福利获取
	@ViewInject(R.id.o8)
	private TextView mTvSale;// 销售获取
	@ViewInject(R.id.ob)
	private TextView mTvGrantWelfare;// 赠送福利
	@ViewInject(R.id.od)
	private TextView mTvOthers;// 其它消费
	@ViewInject(R.id.o_)
	private TextView mTvConsume;// 抵消货款
	@ViewInject(R.id.o1)
	private TextView mTvLimit;// 剩余信用额度
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.ax);
		initView();
	}

	/**
	 * 初始化标题及默认信用额度
	 */
	private void initView() {
		setTitle(R.string.on);
		setRightTxt(R.string.oo);
		// Shows a zeroed credit line, formatted to two decimals, until cached or fetched data
		// replaces it.
		showCreditLimit(MoneyUtil.formatDecimalWithRounding(0.0, 2, false));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An exception from reading the cache or starting the request is printed and swallowed, so
		// the screen still opens with whatever it already shows.
		try {
			loadBalance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化头部信息
	 */
	private void loadBalance() {
		// The cache file name ends with the user code, so each logged-in user reads and writes a
		// separate cached response.
		final String cacheKey = StorageUtil.getCachePath() + "cache_my_trading_currency" + UserSession.UserCode;
		String json = StorageUtil.readFile(cacheKey);
		// With cached data the screen is filled at once and refreshed without a progress
		// indicator. Without it, the value returned by requestBalance is handed to showProgress
		// while the request runs.
		if (!TextUtils.isEmpty(json)) {
			showBalance(MyTradingCurrencyApi.parseBalance(json));
			requestBalance(cacheKey);
		} else {
			showProgress(requestBalance(cacheKey), false);
		}
	}
	
	/**
	 * 请求易道余额信息
	 */
	private String requestBalance(final String cacheKey) {
		// Returns whatever fetchBalance returns. Both callbacks close the progress indicator. This
		// is harmless when none was shown because a cache existed.
		return MyTradingCurrencyApi.fetchBalance(this, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject msg) {
				MyTradingCurrencyActivity.this.closeProgress();
				// The raw response is cached before parsing, so a response that yields no bean is
				// still stored and is parsed again from the cache on the next resume.
				StorageUtil.writeFile(msg.toString(), cacheKey);
				showBalance(MyTradingCurrencyApi.parseBalance(msg.toString()));
			}
			
			@Override
			public void onError2(int error, String msg) {
				MyTradingCurrencyActivity.this.closeProgress();
				// On error the values already on screen, cached or earlier, stay unchanged. Only a
				// toast with the error description appears.
				ToastUtil.show(MyTradingCurrencyActivity.this, ApiHelper.getErrorDesc(msg));
			}
		});
	}

	/**
	 * 显示易道金额信息
	 * @param trading
	 */
	private void showBalance(MyTradingCurrencyBean trading) {
		// A null bean leaves every view as it was. That happens when the JSON is empty, cannot be
		// parsed, or has no Data.
		if (trading != null) {
			mTvBalance.setText(MoneyUtil.formatDecimalWithRounding(trading.Balance, 2, false));// 当前余额
			mTvFreeze.setText(MoneyUtil.formatDecimalWithRounding(trading.Frozen, 2, false));// 冻结余额
			mTvActivity.setText(MoneyUtil.formatDecimalWithRounding(trading.ActivityGain, 2, false));// 活动获取
			mTvWelfare.setText(MoneyUtil.formatDecimalWithRounding(trading.WelfareGain, 2, false));// 福利获取
			mTvConsume.setText(MoneyUtil.formatDecimalWithRounding(trading.BarterConsume, 2, false));// 抵消货款
			mTvSale.setText(MoneyUtil.formatDecimalWithRounding(trading.SalesGain, 2, false));// 销售获取
			mTvGrantWelfare.setText(MoneyUtil.formatDecimalWithRounding(trading.WelfareConsume, 2, false));// 赠送福利
			mTvOthers.setText(MoneyUtil.formatDecimalWithRounding(trading.Others, 2, false));// 其它消费
			
			showCreditLimit(MoneyUtil.formatDecimalWithRounding(trading.Credit, 2, false));// 剩余信用额度
		}
	}
	
	/**
	 * 显示剩余信用额度，额度数值高亮
	 */
	private void showCreditLimit(String credit) {
		// The resource string is a MessageFormat pattern whose placeholder receives the formatted
		// credit. ColorSpanBuilder then colours that credit substring, for example "12.50" for a
		// credit of 12.5.
		String txt = MessageFormat.format(ResUtil.getString(R.string.oq), credit);
		ColorSpanBuilder cs = new ColorSpanBuilder(this, txt, credit, R.color.q).build();
		mTvLimit.setText(cs.getSpanned());
	}

	@OnClick({ R.id.o3, R.id.o5, R.id.o9, R.id.oa, R.id.oc, R.id.o7, R.id.w0, R.id.w5})
	public void onClick(View v) {
		// intent stays null for the back button and any unlisted id, so only the other cases start
		// an activity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.w0:// 返回
			finish();
			break;
		case R.id.o3:// 活动获取
			intent = new Intent(this, MyTradingCurrencyLookActivity.class);
			// The status values 1 to 6 must match the cases in
			// MyTradingCurrencyLookActivity.setInitDataView, which map each one to a title,
			// summary labels and list URL.
			intent.putExtra(MyTradingCurrencyLookActivity.STATUS, 1);
			break;
		case R.id.o5:// 福利获取
			intent = new Intent(this, MyTradingCurrencyLookActivity.class);
			intent.putExtra(MyTradingCurrencyLookActivity.STATUS, 2);
			break;
		case R.id.o7:// 销售获取
			intent = new Intent(this, MyTradingCurrencyLookActivity.class);
			intent.putExtra(MyTradingCurrencyLookActivity.STATUS, 3);
			break;
		case R.id.o9:// 抵消货款
			intent = new Intent(this, MyTradingCurrencyLookActivity.class);
			intent.putExtra(MyTradingCurrencyLookActivity.STATUS, 4);
			break;
		case R.id.oa:// 赠送福利
			intent = new Intent(this, MyTradingCurrencyLookActivity.class);
			intent.putExtra(MyTradingCurrencyLookActivity.STATUS, 5);
			break;
		case R.id.oc:// 其它消费
			intent = new Intent(this, MyTradingCurrencyLookActivity.class);
			intent.putExtra(MyTradingCurrencyLookActivity.STATUS, 6);
			break;
		case R.id.w5:// 易道说明
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(WebViewActivity.WEB_TYPE_KEY, WebHashes.hash5);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
}
