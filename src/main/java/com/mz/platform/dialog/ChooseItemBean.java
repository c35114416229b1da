package com.mz.platform.dialog;

import com.mz.platform.base.BaseBean;

/**
 * Data holder with a numeric id, a string id, a name, a checked flag and free-form extra data.
 */
public class ChooseItemBean extends BaseBean {
	public int id;
	public String stringId;
	public String name;
	public boolean isCheck;

	public String extraData;
}
