/*
 * Holds one share's content and the callbacks for its result; Java serialization writes the field
 * values but skips both transient callbacks.
 */
package com.mz.platform.util.sharesdk;

import com.mz.platform.base.BaseBean;

/**
 * 分享内容（SHARE_DATA 接口的 Data），以及分享结果的回调。
 */
public class PropertyBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    public String Title;
    public String Content;
    public String ClickUrl;
    public String PictureUrl;
    public String RefCode;
    /**
     * Stays 0 when it is never set.
     */
    public int RefType;

    public String site;
    public String siteUrl;
    public String titleUrl;

    /** 按 key 取得的分享的来源数据 */
    public transient ShareCallback callback;
    /** 分享结果提示 */
    public transient ShareCallback2 callbackResult;
}
