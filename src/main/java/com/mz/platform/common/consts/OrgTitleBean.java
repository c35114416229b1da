/*
 * Data holder for an organization's name, logo, numeric code and six boolean flags.
 */
package com.mz.platform.common.consts;

import com.mz.platform.base.BaseBean;

public class OrgTitleBean extends BaseBean {

	public String	Name;
	public String	Logo;
	public int		Code;
	public boolean	Cmf;
	public boolean	Cmp;
	public boolean	Cri;
	public boolean	Csi;
	public boolean	Crd;
	public boolean	Csd;
	private static final long	serialVersionUID	= -7430593969674371605L;

}
