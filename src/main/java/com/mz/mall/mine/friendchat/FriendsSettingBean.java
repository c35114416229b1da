/*
 * Serializable key and value pair for a relationship setting; the no-argument constructor leaves
 * both strings null.
 */
package com.mz.mall.mine.friendchat;

import com.mz.platform.base.BaseBean;

/**
 * 关系设置Bean
 */
public class FriendsSettingBean extends BaseBean {

	private static final long serialVersionUID = -434692642680151216L;
	public String Key;
	public String Value;
	
	public FriendsSettingBean() {
	}
	
	public FriendsSettingBean(String key, String value) {
		Key = key;
		Value = value;
	}
}
