// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode): finds the address of a position in the places
// list (search/core/places.txt): that of the nearest place within MAX_DISTANCE_M, else RESULT_NOT_FOUND. The
// result, which keeps the asked position, goes to the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	public static final double MAX_DISTANCE_M = 50000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = option.location;
		Places.Place nearest = null;
		double best = MAX_DISTANCE_M;
		for (Places.Place p : Places.all()) {
			double d = Places.distance(option.location, p.location);
			if (d <= best) {
				best = d;
				nearest = p;
			}
		}
		if (nearest == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.address = nearest.address;
			result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
			result.addressDetail.province = nearest.province;
			result.addressDetail.city = nearest.city;
			result.addressDetail.district = nearest.district;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
