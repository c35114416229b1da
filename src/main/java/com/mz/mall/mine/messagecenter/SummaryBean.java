package com.mz.mall.mine.messagecenter;

import com.mz.platform.base.BaseBean;

import java.util.ArrayList;

/**
 * Summary data: per-type entries split into user, org and account groups.
 */
public class SummaryBean extends BaseBean{

	private static final long serialVersionUID = -6520320757571321585L;
	public ArrayList<SummaryDataBean> UserMsgs;
	public ArrayList<SummaryDataBean> OrgMsgs;
	public ArrayList<SummaryDataBean> AccountMsgs;
}
