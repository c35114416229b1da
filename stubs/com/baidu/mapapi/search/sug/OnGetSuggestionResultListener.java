// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.sug): receives a SuggestionSearch's results.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
