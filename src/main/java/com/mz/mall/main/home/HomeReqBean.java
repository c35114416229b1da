/*
 * Home-page request carrying the frame version and the data versions held by the client.
 */
package com.mz.mall.main.home;

import com.mz.platform.base.BaseBean;

import java.util.List;

public class HomeReqBean extends BaseBean {
    public List<DataVerBean> Dv;
    public String Fv;
}
