// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): makes map status changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng target) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.target = target;
		return u;
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.zoom = zoom;
		return u;
	}

	/** Centre on the area and zoom in as far as it still fits the view (used by PoiOverlay.zoomToSpan). */
	public static MapStatusUpdate newLatLngBounds(LatLng southwest, LatLng northeast) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.southwest = southwest;
		u.northeast = northeast;
		return u;
	}
}
