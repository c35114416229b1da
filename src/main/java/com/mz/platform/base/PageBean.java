/*
 * One page of results: its items, its page index and untyped extra data.
 */
package com.mz.platform.base;

import java.util.List;

/**
 * 分页数据：当前页的数据、页码与附加数据。
 */
public class PageBean<T> extends BaseBean {

	private static final long serialVersionUID = 1L;

	public List<T> PageData;

	public int PageIndex;

	public Object ExtraData;

}
