/*
 * Code/Type pair that identifies one collected row in delete requests.
 */
package com.mz.mall.mine.collectads;

import com.mz.platform.base.BaseBean;

public class Items extends BaseBean {
	private static final long serialVersionUID = 1L;
	public long Code;
	public int Type;
}
