/*
 * Plain field holder for banner parameters such as code, type and ids.
 */
package com.mz.platform.common.banner;

import com.mz.platform.base.BaseBean;

public class CommonBannerParams extends BaseBean {

	public String	Code;
	public int		Type;
	public int		AdvertId;
	public int		Readonly;
	public int		Id;

}
