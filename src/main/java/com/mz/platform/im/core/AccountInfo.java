/*
 * Carries the user name and password that ChatReceiver passes to the login service.
 */
package com.mz.platform.im.core;

import com.mz.platform.base.BaseBean;

public class AccountInfo extends BaseBean {
	private static final long serialVersionUID = -6796274666464535666L;
	
	public String userName;
	public String userPswd;

}
