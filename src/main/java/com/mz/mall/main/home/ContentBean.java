/*
 * Versioned block of platform content: its id, version, update time and the items it holds.
 */
package com.mz.mall.main.home;

import com.mz.platform.base.BaseBean;

import java.util.List;

public class ContentBean extends BaseBean {
    public String Id;
    public String Ver;
    public String UpdateTime;
    public List<ContentItemBean> PlatformData;
}
