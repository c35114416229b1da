/*
 * Serializable record of one piece of user data: its data type, roster type, content string and
 * version number, set directly or through the four-argument constructor.
 */
package com.mz.mall.mine.friendchat;

import com.mz.platform.base.BaseBean;

public class UserDataBean extends BaseBean {

	private static final long serialVersionUID = 8441675936434243823L;
	public int dataType;// 数据类型
	public int rosterType;// 好友列表类型
	public String content;// 数据内容
	public int version;// 数据版本

	public UserDataBean() {
		super();
	}

	public UserDataBean(int dataType, int rosterType, String content,
			int version) {
		this.dataType = dataType;
		this.rosterType = rosterType;
		this.content = content;
		this.version = version;
	}
}
