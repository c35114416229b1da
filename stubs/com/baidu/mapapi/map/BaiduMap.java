// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map shown by a MapView. It keeps its markers and its
// status (centre, zoom level) and turns taps and drags on the view into calls to its listeners, placing screen
// points with the Web Mercator projection of the status (a 256-pixel world at zoom 0).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng position);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 19;

	final List<Marker> markers = new ArrayList<Marker>();
	private final MapView view;
	private LatLng center = new LatLng(0, 0);
	private float zoom = 12;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMarkerDragListener markerDragListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	/** No location layer is drawn on the plain view. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		if (update.target != null) {
			center = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
		}
		if (update.southwest != null && update.northeast != null) {
			fit(update.southwest, update.northeast);
		}
		view.invalidate();
	}

	/** Nothing is drawn, so there is nothing to animate: the status changes at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		if (marker.position != null) {
			markers.add(marker);
			view.invalidate();
		}
		return marker;
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	void release() {
		markers.clear();
		mapClickListener = null;
		markerClickListener = null;
		markerDragListener = null;
	}

	// ---- taps and drags from the view (width and height of the view in pixels) ----

	void tap(float x, float y, Marker hit, int width, int height) {
		if (hit != null && markerClickListener != null && markerClickListener.onMarkerClick(hit)) {
			return;
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(toLatLng(x, y, width, height));
		}
	}

	void drag(Marker marker, float x, float y, int width, int height, int phase) {
		if (phase != 0) {
			marker.position = toLatLng(x, y, width, height);
		}
		if (markerDragListener == null) {
			return;
		}
		if (phase == 0) {
			markerDragListener.onMarkerDragStart(marker);
		} else if (phase == 1) {
			markerDragListener.onMarkerDrag(marker);
		} else {
			markerDragListener.onMarkerDragEnd(marker);
		}
	}

	void pan(float dx, float dy, int width, int height) {
		center = toLatLng(width / 2f - dx, height / 2f - dy, width, height);
	}

	/** The topmost marker within radius pixels of the point, or null. */
	Marker markerAt(float x, float y, float radius, int width, int height) {
		for (int i = markers.size() - 1; i >= 0; i--) {
			double[] p = toScreen(markers.get(i).position, width, height);
			if (Math.hypot(p[0] - x, p[1] - y) <= radius) {
				return markers.get(i);
			}
		}
		return null;
	}

	// ---- projection ----

	private double worldSize() {
		return 256 * Math.pow(2, zoom);
	}

	private static double mercatorX(double lng) {
		return (lng + 180) / 360;
	}

	private static double mercatorY(double lat) {
		double r = Math.toRadians(Math.max(-85, Math.min(85, lat)));
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
	}

	double[] toScreen(LatLng p, int width, int height) {
		double w = worldSize();
		return new double[] { width / 2.0 + (mercatorX(p.longitude) - mercatorX(center.longitude)) * w,
				height / 2.0 + (mercatorY(p.latitude) - mercatorY(center.latitude)) * w };
	}

	LatLng toLatLng(float x, float y, int width, int height) {
		double w = worldSize();
		double mx = mercatorX(center.longitude) + (x - width / 2.0) / w;
		double my = mercatorY(center.latitude) + (y - height / 2.0) / w;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new LatLng(lat, mx * 360 - 180);
	}

	private void fit(LatLng sw, LatLng ne) {
		center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		int width = view.getWidth() > 0 ? view.getWidth() : 256;
		int height = view.getHeight() > 0 ? view.getHeight() : 256;
		double spanX = Math.abs(mercatorX(ne.longitude) - mercatorX(sw.longitude)) * 256;
		double spanY = Math.abs(mercatorY(ne.latitude) - mercatorY(sw.latitude)) * 256;
		// the largest zoom at which the span, with a margin, still fits the view
		double zx = spanX > 0 ? Math.log(width * 0.8 / spanX) / Math.log(2) : MAX_ZOOM;
		double zy = spanY > 0 ? Math.log(height * 0.8 / spanY) / Math.log(2) : MAX_ZOOM;
		zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.floor(Math.min(zx, zy))));
	}
}
