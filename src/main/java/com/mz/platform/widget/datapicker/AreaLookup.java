package com.mz.platform.widget.datapicker;

import android.content.Context;
import android.text.TextUtils;

import com.mz.mall.R;
import com.mz.platform.common.area.AreaDataLoader;
import com.mz.platform.common.area.BaiduAreaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Area lists for the pickers, read from the local area table.
 */
public class AreaLookup {

	/**
	 * The children of parentId. With withAllEntry an entry standing for the whole parent (named
	 * by R.string.area_all, RegionId parentId) comes first.
	 */
	public static List<BaiduAreaBean> getAreas(int parentId, Context context, boolean withAllEntry) {
		List<BaiduAreaBean> areas = new ArrayList<BaiduAreaBean>();
		if (withAllEntry) {
			BaiduAreaBean all = new BaiduAreaBean();
			all.Name = context.getString(R.string.area_all);
			all.RegionId = parentId;
			all.ParentId = parentId;
			areas.add(all);
		}
		areas.addAll(AreaDataLoader.loadChildAreas(context, parentId));
		return areas;
	}

	/**
	 * RegionId of the entry with this name; an empty name, or one not found, gives the first
	 * entry's, and an empty list 0.
	 */
	public static int findRegionId(List<BaiduAreaBean> areas, String name) {
		if (areas == null || areas.isEmpty()) {
			return 0;
		}
		if (!TextUtils.isEmpty(name)) {
			for (BaiduAreaBean area : areas) {
				if (name.equals(area.Name)) {
					return area.RegionId;
				}
			}
		}
		return areas.get(0).RegionId;
	}

	/**
	 * The cities of every province in the table.
	 */
	public static List<BaiduAreaBean> loadAreas(Context context) {
		List<BaiduAreaBean> cities = new ArrayList<BaiduAreaBean>();
		for (BaiduAreaBean province : AreaDataLoader.loadChildAreas(context, 0)) {
			cities.addAll(AreaDataLoader.loadChildAreas(context, province.RegionId));
		}
		return cities;
	}
}
