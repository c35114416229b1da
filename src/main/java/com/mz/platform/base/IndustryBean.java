/*
 * Plain bean matched to JSON keys; isCheck starts false on each new instance.
 */
package com.mz.platform.base;

/**
 * 行业：编码、上级编码、名称、图标；isCheck 为列表中的选中状态
 */
public class IndustryBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    public int Code;

    public int ParentCode;

    public String Name;

    public String Icon;

    public boolean isCheck;
}
