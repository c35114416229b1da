// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi): the details of one place, which the app never asks for.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
