// Stand-in for the Baidu map SDK's overlay helper (com.baidu.mapapi.overlayutil): shows the places of a PoiResult
// as markers on a BaiduMap; a tap on one of them calls onPoiClick with its index in the result.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap map;
	private PoiResult result;
	/** One per place of the result, by index; null for a place without a position. */
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(PoiResult result) {
		this.result = result;
	}

	public PoiResult getPoiResult() {
		return result;
	}

	public void addToMap() {
		markers.clear();
		if (result == null || result.getAllPoi() == null) {
			return;
		}
		for (PoiInfo info : result.getAllPoi()) {
			markers.add(info.location == null ? null : map.addOverlay(new MarkerOptions().position(info.location)));
		}
	}

	/** Shows all the places at once. */
	public void zoomToSpan() {
		double south = 90, north = -90, west = 180, east = -180;
		boolean any = false;
		for (Marker m : markers) {
			if (m != null) {
				any = true;
				south = Math.min(south, m.getPosition().latitude);
				north = Math.max(north, m.getPosition().latitude);
				west = Math.min(west, m.getPosition().longitude);
				east = Math.max(east, m.getPosition().longitude);
			}
		}
		if (any) {
			map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(new LatLng(south, west), new LatLng(north, east)));
		}
	}

	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = markers.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
