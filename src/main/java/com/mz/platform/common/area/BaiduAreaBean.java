package com.mz.platform.common.area;

import com.mz.platform.base.BaseBean;

/**
 * 一条行政区域（省/市/区），对应 AreaTable 的一行，也是区域接口返回的元素。
 * Level 1 省、2 市、3 区；省的 ParentId 为 0；Spell 为小写拼音。
 */
public class BaiduAreaBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public int RegionId;

	public int ParentId;

	public String Name;

	public String Spell;

	public int Level;

	public long Time;	//写入本地表的时间

	public boolean isCheck;	//列表中是否选中

}
