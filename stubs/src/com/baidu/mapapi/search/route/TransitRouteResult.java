// Stand-in for the Baidu map SDK's TransitRouteResult (com.baidu.mapapi.search.route), written from this app's calls:
// only named in OnGetRoutePlanResultListener; no transit search is made.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
