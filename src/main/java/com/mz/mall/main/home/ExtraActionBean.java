/*
 * Extra action of a home frame; its Type picks how the section's action button and auto reload
 * behave.
 */
package com.mz.mall.main.home;

import com.mz.platform.base.BaseBean;

public class ExtraActionBean extends BaseBean {
    public int Type;
    public String ActionEvent;
    public ContentParamsBean Params;
}
