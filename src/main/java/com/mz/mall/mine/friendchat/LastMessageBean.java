/*
 * Serializable snapshot of a chat's last message: its message type, text and send time as a long,
 * set directly or through the three-argument constructor.
 */
package com.mz.mall.mine.friendchat;

import com.mz.platform.base.BaseBean;
import com.mz.platform.im.core.MessageType;

/**
 * 聊天中的最后一条消息实体类
 */
public class LastMessageBean extends BaseBean {

    private static final long serialVersionUID = -6768598181940843453L;
    /** 消息类型 */
    public MessageType type;
    /** 最后一条消息文本内容 */
    public String text;
    /** 最后一条消息发送时间 */
    public long date;
    
    public LastMessageBean() {
        
    }
    
    public LastMessageBean(MessageType type, String text, long date) {
        this.type = type;
        this.text = text;
        this.date = date;
    }
    
}
