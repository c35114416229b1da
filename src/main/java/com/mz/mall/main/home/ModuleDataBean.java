/*
 * Data of one home section: its id, version, update time and content items.
 */
package com.mz.mall.main.home;

import com.mz.platform.base.BaseBean;

import java.util.List;

public class ModuleDataBean extends BaseBean {
    public String Id;
    public String Ver;
    public String UpdateTime;
    public List<ContentItemBean> Data;
}
