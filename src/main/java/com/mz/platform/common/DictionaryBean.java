/*
 * One data-dictionary entry held as plain public fields.
 */
package com.mz.platform.common;

import com.mz.platform.base.BaseBean;

/**
 * 数据字典中的一项：ItemCode 为项编码，Value 为其取值（可能是 JSON 文本）。
 */
public class DictionaryBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public String ItemCode;

	public String Value;

}
