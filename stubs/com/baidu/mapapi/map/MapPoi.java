// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a place shown on the base map. The plain MapView draws no
// base map, so none is ever tapped.
package com.baidu.mapapi.map;

public class MapPoi {
}
