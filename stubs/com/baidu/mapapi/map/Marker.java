// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker on the map; a draggable one moves with the finger.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	LatLng position;
	final BitmapDescriptor icon;
	final boolean draggable;

	Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
		draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}
}
