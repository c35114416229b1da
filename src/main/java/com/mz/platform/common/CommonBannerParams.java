/*
 * Banner parameters: ids, type, code, advert id and a Readonly int.
 */
package com.mz.platform.common;

import com.mz.platform.base.BaseBean;

public class CommonBannerParams extends BaseBean {
	public int Id;
	public int Type;
	public String Code;
	public int AdvertId;
	public int Readonly;
}
