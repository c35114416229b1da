/*
 * Plain data holder for a share fetched by key: the key string, a reference code and an integer
 * reference type, all public fields.
 */
package com.mz.platform.util.sharesdk;

import com.mz.platform.base.BaseBean;

/**
 * 一次按 key 取得的分享：key 与分享对象的引用。
 */
public class ShareDataBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    public String Key;
    public String RefCode;
    public int RefType;
}
