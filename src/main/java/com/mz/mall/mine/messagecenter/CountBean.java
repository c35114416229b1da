package com.mz.mall.mine.messagecenter;

import com.mz.platform.base.BaseBean;

/**
 * Data part of the count response; Gson fills TotalCount by field name.
 */
public class CountBean extends BaseBean {

	private static final long serialVersionUID = 7304517511426646301L;
	public int TotalCount;
}
