// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

/** Describes an overlay; BaiduMap.addOverlay makes it. */
public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
