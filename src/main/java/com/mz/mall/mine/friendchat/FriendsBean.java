package com.mz.mall.mine.friendchat;

import com.mz.platform.base.BaseBean;

/**
 * One contact entry. FirstChar, isFirstInGroup and isLastInGroup carry grouping state alongside
 * the contact data.
 */
public class FriendsBean extends BaseBean {

    /**
     * UID
     */
    private static final long serialVersionUID = 1668178252748517259L;

    /**
     * 联系人头结点.
     */
    public String FirstChar;
    /**
     * 是否该组第一个.
     */
    public boolean isFirstInGroup = false;

    /**
     * 是否该组最后一个.
     */
    public boolean isLastInGroup = false;

    /**
     * 机构/用户ID
     */
    public long UserCode;

    /**
     * 机构名称
     */
    public String NickName;
    /**
     * 机构ID
     */
    public long OrgCode;
    /**
     * 商城称谓ID
     */
    public int OrgTitle;
    /**
     * 机构LOGO
     */
    public String Logo;
    /**
     * 机构电话
     */
    public String OrgTel;
    /**
     * 建立时间
     */
    public long CreateTime;

    /**
     * Two beans are equal when UserCode matches; every other field is ignored. o must be non-null,
     * or getClass throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        boolean updated = false;
        if (getClass() == o.getClass()) {
            if (this == o) {
                updated = true;
            } else {
                // The cast is safe because we already know the other
                // object is the "same" type.
                updated = UserCode == ((FriendsBean) o).UserCode;
            }
        }
        return updated;
    }

    @Override
    public int hashCode() {
        return (int) (UserCode ^ (UserCode >>> 32));
    }
}
