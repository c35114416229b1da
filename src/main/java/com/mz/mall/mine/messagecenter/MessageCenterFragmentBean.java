package com.mz.mall.mine.messagecenter;

import com.mz.platform.base.BaseBean;

/**
 * One message center row. type selects the list screen to open, and flags are the summary Types it
 * aggregates.
 */
public class MessageCenterFragmentBean extends BaseBean{

	private static final long serialVersionUID = 2835740928052670604L;
	
	/**
	 * 左侧文字图片ID
	 */
	public int leftImage;
	/**
	 * 列表左侧文字ID
	 */
	public int leftText;
	/**
	 * 右侧提示消息数量
	 */
	public int rightText;
	/**
	 * 跳转标记
	 */
	public int type;
	/**
	 * 标记位
	 */
	public int[] flags;
	/**
	 * 该标记位对应消息是否存在
	 */
	public boolean isExist;
	
	public MessageCenterFragmentBean(){}
	
	/**
	 * rightText and isExist are passed as 0 and false, and the fragment later overwrites rightText
	 * from the summary.
	 */
	public MessageCenterFragmentBean(int leftImage, int leftText, int rightText, int type, int[] flags, boolean isExist){
		this.leftImage = leftImage;
		this.leftText = leftText;
		this.rightText = rightText;
		this.type = type;
		this.flags = flags;
		this.isExist = isExist;
	}
}
