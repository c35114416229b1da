/*
 * Because of type erasure, the real type of Data cannot be recovered from this class at runtime.
 */
package com.mz.platform.base;

/**
 * 服务器返回的信封：{"Code":100,"Desc":"...","Data":...}
 */
public class BaseResponseBean<T> extends BaseBean {

	private static final long serialVersionUID = 1L;

	public int Code;

	public String Desc;

	public T Data;

}
