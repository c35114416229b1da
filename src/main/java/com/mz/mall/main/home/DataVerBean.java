/*
 * Version record for one data block, identified by Id with its version and time.
 */
package com.mz.mall.main.home;

import com.mz.platform.base.BaseBean;

public class DataVerBean extends BaseBean {
    public String Id;
    public String Ver;
    public String Ut ;
}
