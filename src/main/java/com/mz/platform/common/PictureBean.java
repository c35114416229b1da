/*
 * Holds an uploaded picture's id and URL, filled by Gson in PictureApi.parsePicture.
 */
package com.mz.platform.common;

import com.mz.platform.base.BaseBean;

/**
 * 图片
 */
public class PictureBean extends BaseBean {

	private static final long serialVersionUID = -4531764989055982757L;
	
	/**
	 * Gson matches fields by name, so PicId and PicUrl must keep the exact JSON key spelling.
	 */
	public String PicId;
	public String PicUrl;

}
