/*
 * Builds a two-tab container for an order's detail, a process tab and a logistics tab, both keyed
 * to the order code taken from the host activity. Titles, fragment classes and parameter maps line
 * up by index. Each map names the setter setOrderCode with the code as its value.
 */
package com.mz.mall.mine.mailorder;

import com.mz.mall.R;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.base.BaseTabFragment;
import com.mz.platform.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailOrderDetailSpecFragment extends BaseTabFragment {
	
	private long orderCode;

	@Override
	public void init() {
		// The host must be a MailOrderDetailActivity, otherwise this cast throws.
		orderCode = ((MailOrderDetailActivity) activity).mOrderCode;
		List<Class<? extends BaseFragment>> fragmentClasses = new ArrayList<Class<? extends BaseFragment>>();
		fragmentClasses.add(MailOrderDetailProcessFragment.class);
		fragmentClasses.add(MailOrderDetailLogisticsFragment.class);
		String[] titles = new String[]{ResUtil.getString(R.string.n1), ResUtil.getString(R.string.n2)};
		Map<Integer, Map<String, Long>> params = new HashMap<Integer, Map<String, Long>>();
		Map<String, Long> process = new HashMap<String, Long>();
		process.put("setOrderCode", orderCode);
		params.put(0, process);
		Map<String, Long> logistics = new HashMap<String, Long>();
		logistics.put("setOrderCode", orderCode);
		params.put(1, logistics);
		try {
			// A failure here is only printed; the wrap-content flag and background color below are
			// still applied.
			addViews(titles, fragmentClasses, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setNeedWrapContent(true);
		tabContainer.setBackgroundColor(ResUtil.getColor(R.color.x));
	}

}
