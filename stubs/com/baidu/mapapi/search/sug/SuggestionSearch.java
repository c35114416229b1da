// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.sug): suggests the names of the places in the places
// list (search/core/places.txt) whose name or address holds the typed keyword, from the named city when the list
// has it (else from every city), at most MAX_SUGGESTIONS. Results go to the listener on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

public class SuggestionSearch {

	public static final int MAX_SUGGESTIONS = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;
	private boolean destroyed;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (destroyed || option == null || option.keyword == null || option.keyword.length() == 0) {
			return false;
		}
		boolean anyCity = !Places.knowsCity(option.city);
		final SuggestionResult result = new SuggestionResult();
		result.suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (Places.Place p : Places.all()) {
			if ((anyCity || p.inCity(option.city)) && p.matches(option.keyword)
					&& result.suggestions.size() < MAX_SUGGESTIONS) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = p.name;
				info.city = p.city;
				info.district = p.district;
				result.suggestions.add(info);
			}
		}
		if (result.suggestions.isEmpty()) {
			result.suggestions = null;
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
