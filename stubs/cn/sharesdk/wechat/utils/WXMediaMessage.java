// Stand-in for ShareSDK's WeChat message type (cn.sharesdk.wechat.utils): a message coming from WeChat.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

	public String title;
	public String description;
}
