/*
 * One content entry: what to show (image, name, price range), the Event it triggers and that
 * event's parameters.
 */
package com.mz.mall.main.home;

import com.mz.platform.base.BaseBean;

public class ContentItemBean extends BaseBean {
    public int Type;
    public String Image;
    public String Event;
    public double Price;
    public double MaxPrice;
    public String Name;
    public ContentParamsBean Params;
}
