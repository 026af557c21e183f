// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map), written from this app's calls:
// only named in OnMapClickListener; the plain map has no points of interest to click.
package com.baidu.mapapi.map;

public class MapPoi {
}
