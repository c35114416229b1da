/*
 * Notification click payload carrying only the message id.
 */
package com.mz.mall.push;

import com.mz.platform.base.BaseBean;

public class PushBean extends BaseBean {
	public String MsgId;
	
}
