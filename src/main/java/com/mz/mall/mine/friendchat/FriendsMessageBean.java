package com.mz.mall.mine.friendchat;

import java.io.Serializable;

/**
 * 好友服务通知实体
 */
public class FriendsMessageBean implements Serializable {
	private static final long serialVersionUID = 7078990235996780293L;
	public Long _id;
	public String MsgId;
	public String SenderAccount;
	public String ReceiverAccount;
	public String SendTime;
	public Integer MsgType;
	public String MsgContent;
	public String ExtraData;
	public String Path;
	public String PathEx;
	public String UserAccount;
	public String MyAccount;

	public FriendsMessageBean(Long _id, String msgId, String senderAccount, String receiverAccount, String sendTime,
			Integer msgType, String msgContent, String extraData, String path, String pathEx) {
		super();
		this._id = _id;
		MsgId = msgId;
		SenderAccount = senderAccount;
		ReceiverAccount = receiverAccount;
		SendTime = sendTime;
		MsgType = msgType;
		MsgContent = msgContent;
		ExtraData = extraData;
		Path = path;
		PathEx = pathEx;
	}
}
