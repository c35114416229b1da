/*
 * Holds one user's identity-verification record: name, ID number, front and back photo ids and
 * URLs, status code, and an optional audit message.
 */
package com.mz.mall.mine.personal;

import com.mz.platform.base.BaseBean;

public class NameAuthBean extends BaseBean {

	private static final long serialVersionUID = -1121100154735091181L;
	
	public String TrueName;
	public String IdentityNo;
	public String FrontPicId;
	public String FrontPicUrl;
	public String BackPicId;
	public String BackPicUrl;
	public int Status;	//0-未认证;1-已认证;2-认证失败;3-审核中
	public Error AuditMessage;
	class Error {
		public String BasicErrMsg;
	}
}
