/*
 * Holds only the Code field, which is kept as text rather than as a number.
 */
package com.mz.platform.base;

/**
 * 按省市区查询到的地区编码
 */
public class AreaCodeBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    public String Code;
}
