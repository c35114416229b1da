/*
 * Parameters attached to a content entry or an extra action, such as the numeric Id passed on to
 * target screens.
 */
package com.mz.mall.main.home;

import com.mz.platform.base.BaseBean;

public class ContentParamsBean extends BaseBean {
    public long Id;
    public int Type;
    public int Readonly;
    public String Code;
}
