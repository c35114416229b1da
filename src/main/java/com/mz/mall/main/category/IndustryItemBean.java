/*
 * One industry category as Gson fills it: icon address, numeric code, name.
 */
package com.mz.mall.main.category;

import com.mz.platform.base.BaseBean;

public class IndustryItemBean extends BaseBean{
    public String Icon;
    public int Code;
    public String Name;
}
