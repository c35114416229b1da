package com.mz.platform.common.crop;

/**
 * 待裁剪的图片：CropImageMainActivity 取得图片后放在这里，CropImageActivity 从这里读取。
 */
public class CropData {

	/** 图片文件路径 */
	public static String image;

}
