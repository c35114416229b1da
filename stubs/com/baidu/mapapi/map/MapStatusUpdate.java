// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a change of the map's centre, zoom level or shown area.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	LatLng target;
	float zoom = Float.NaN;
	LatLng southwest;
	LatLng northeast;
}
