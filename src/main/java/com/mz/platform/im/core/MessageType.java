package com.mz.platform.im.core;

public enum MessageType {
	/**
	 * The constant is spelled MSG_TYPE_TXET; renaming it changes name() and every reference.
	 */
	MSG_TYPE_TXET,      //     文本消息
	MSG_TYPE_IMAGE,     //     图片消息
	MSG_TYPE_AUDIO,     //     语音消息
	MSG_TYPE_VIDEO,     //     视频消息
	MSG_TYPE_USERDATA,  //     自定义数据
	MSG_TYPE_USER_EXTRA //     扩展数据
}
