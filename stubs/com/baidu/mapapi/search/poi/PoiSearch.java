// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi): searches the places list (search/core/places.txt)
// for a keyword (in the name or address): in a city, or within NEARBY_RADIUS_M of a position (nearest first),
// PAGE_SIZE a page. Nothing found is RESULT_NOT_FOUND. Results go to the listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Matches are found and paged on the calling thread from the local places list and only their
 * delivery is posted, unlike the SDK, which sends the query to its online service.
 */
public class PoiSearch {

	public static final double NEARBY_RADIUS_M = 5000;
	public static final int PAGE_SIZE = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (destroyed || option == null) {
			return false;
		}
		List<Places.Place> found = new ArrayList<Places.Place>();
		for (Places.Place p : Places.all()) {
			if (p.inCity(option.city) && p.matches(option.keyword)) {
				found.add(p);
			}
		}
		answer(found, 0);
		return true;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		if (destroyed || option == null || option.location == null) {
			return false;
		}
		final com.baidu.mapapi.model.LatLng center = option.location;
		List<Places.Place> found = new ArrayList<Places.Place>();
		for (Places.Place p : Places.all()) {
			if (p.matches(option.keyword) && Places.distance(center, p.location) <= NEARBY_RADIUS_M) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<Places.Place>() {
			public int compare(Places.Place a, Places.Place b) {
				return Double.compare(Places.distance(center, a.location), Places.distance(center, b.location));
			}
		});
		// The SDK counts pages from 0, so there a pageNum of 1 asks for the second page; here 0
		// and 1 both give the first ten.
		answer(found, Math.max(option.pageNum, 1) - 1);
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private void answer(List<Places.Place> found, int page) {
		final PoiResult result = new PoiResult();
		int from = page * PAGE_SIZE;
		if (from >= found.size()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.pois = new ArrayList<PoiInfo>();
			for (Places.Place p : found.subList(from, Math.min(found.size(), from + PAGE_SIZE))) {
				result.pois.add(p.toPoiInfo());
			}
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}
}
