/*
 * Layout and data settings for one home-page section: its type (one of the FRAME_TYPE constants),
 * title, order, height, where its data is loaded from and how often it reloads.
 */
package com.mz.mall.main.home;

import com.mz.platform.base.BaseBean;

public class FrameItemBean extends BaseBean {

    /**
     * 多封面banner类型
     */
    public static final int FRAME_TYPE_MULTI_BANNER = 1;

    /**
     * 功能按钮
     */
    public static final int FRAME_TYPE_FUNCTIOIN = 2;

    /**
     * 单封面banner
     */
    public static final int FRAME_TYPE_SINGLE_BANNER = 3;

    /**
     * 商品列表类型
     */
    public static final int FRAME_TYPE_PRODUCT = 4;

    /**
     * 商家列表类型
     */
    public static final int FRAME_TYPE_MERCHANT = 5;


    public String Id;
    /**
     * Reload interval in minutes, read by BaseItemView.autoRefresh; zero or less means no
     * automatic reload.
     */
    public int Refresh;
    public String Title;
    public int Type;
    public ExtraActionBean ExtraAction;
    public int Order; //主页面排序号
    public int Height;//主页面板块布局高度
    /**
     * Appended to the API base URL to form the request URL for this section's data.
     */
    public String DataSource;//数据来源 api地址
    public int DataType;//列数据类型，2检索相关
    /**
     * Sent as the SearchType request parameter only when DataType is 2.
     */
    public int SearchType;
}
