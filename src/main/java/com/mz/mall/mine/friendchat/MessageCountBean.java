/*
 * Serializable message record whose equality and hash depend only on the sender and receiver
 * names. dateTime is ignored by both, so two records for the same pair compare equal whatever
 * their times.
 */
package com.mz.mall.mine.friendchat;

import com.mz.platform.base.BaseBean;

/**
 * 消息实体基本类
 */
public class MessageCountBean extends BaseBean {

    private static final long serialVersionUID = 2997246688299807808L;
    /** 发送者 */
    public String senderName;
    /** 接收者 */
    public String receiverName;
    /** 信息时间 */
    public long dateTime;

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o == null || o.getClass() != getClass()) {
            result = false;
        } else {
            if (this == o) {
                result = true;
            } else {
                // A record missing its sender or receiver equals only itself, through the identity
                // check above, even when the other record has the same nulls.
                if (senderName == null || receiverName == null) {
                    result = false;
                } else {
                    MessageCountBean message = (MessageCountBean) o;
                    result = senderName.equals(message.senderName) && receiverName.equals(message.receiverName);
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Null names hash as 0, consistent with equals. For example, sender "a" and receiver "b"
        // give 31*97+98 = 3105.
        int result = senderName == null ? 0 : senderName.hashCode();
        result = 31 * result + (receiverName == null ? 0 : receiverName.hashCode());
        return result;
    }
}
