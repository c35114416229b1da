/*
 * Data holder for one qualification certificate: its type, title, link URL, image id, picture URL
 * and a total count, with no logic.
 */
package com.mz.mall.enterprise.business;

import com.mz.platform.base.BaseBean;

public class TOrgCert extends BaseBean {
	
	private static final long serialVersionUID = -5252201625978423030L;
	
	/**
	 * 资质类型(ResourceType)
	 */
	public int ResourceType;
	
	/**
	 * 标题(ResTitle)
	 */
	public String ResTitle;
	
	/**
	 * 连接地址(ResUrl)
	 */
	public String ResUrl;
	
	/**
	 * 资质图片ID(Id)
	 */
	public String Id;
	
	/**
	 * 图片地址(PicUrl)
	 */
	public String PicUrl;
	
	/**
	 * 总数(Count)
	 */
	public int Count;

}
