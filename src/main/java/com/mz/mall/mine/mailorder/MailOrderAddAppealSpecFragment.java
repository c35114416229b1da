/*
 * Builds a three-tab view for an order's appeal, taking the order code and appeal type from the
 * hosting MailOrderSendAppealActivity. The casts mean it must be attached to that activity. Tab 0
 * shows MailOrderDetailAppealProcessFragment and receives both values, while tabs 1 and 2 receive
 * only the order code. refreshAppealProgress reaches tab 0 to reload it.
 */
package com.mz.mall.mine.mailorder;

import com.mz.mall.R;
import com.mz.platform.base.BaseTabFragment;
import com.mz.platform.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailOrderAddAppealSpecFragment extends BaseTabFragment {

  private long orderCode;
  private long sendAppealType;

  @Override
  public void init() {
    orderCode = ((MailOrderSendAppealActivity) activity).mOrderCode;
    sendAppealType = ((MailOrderSendAppealActivity) activity).sendAppealType;

    List<Class<?>> classList = new ArrayList<Class<?>>();
    classList.add(MailOrderDetailAppealProcessFragment.class);
    classList.add(MailOrderDetailProcessFragment.class);
    classList.add(MailOrderDetailLogisticsFragment.class);

    String[] titles = new String[] { ResUtil.getString(R.string.mx), ResUtil.getString(R.string.n1),
        ResUtil.getString(R.string.n2) };

    // Parameter maps are keyed by tab index, matching the order of classList and titles.
    HashMap<Integer, Map<String, Object>> paramList = new HashMap<Integer, Map<String, Object>>();
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("setOrderCode", orderCode);
    params.put("setSendAppealType", sendAppealType);
    paramList.put(0, params);

    Map<String, Object> params1 = new HashMap<String, Object>();
    params1.put("setOrderCode", orderCode);
    paramList.put(1, params1);

    Map<String, Object> params2 = new HashMap<String, Object>();
    params2.put("setOrderCode", orderCode);
    paramList.put(2, params2);

    // A failure while adding the tabs is only logged, and init still goes on to set the remaining
    // options.
    try {
      addViews(titles, classList, paramList);
    } catch (Exception e) {
      e.printStackTrace();
    }

    setNeedWrapContent(true);
    setNeedCache(true);
    tabContainer.setBackgroundColor(ResUtil.getColor(R.color.x));
  }

  public MailOrderAddAppealSpecFragment() {

  }

  /**
   * 刷新申诉进度
   */
  public void refreshAppealProgress() {
    ((MailOrderDetailAppealProcessFragment) getFragment(0)).initData();
  }
}
