/*
 * Holds one picture's id and URL as public strings.
 */
package com.mz.mall.enterprise.postorder;

import com.mz.platform.base.BaseBean;

public class PictureBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public String PicId;
	public String PicUrl;

}
