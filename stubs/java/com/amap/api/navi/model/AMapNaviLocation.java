// Stand-in for the AMap navi SDK's AMapNaviLocation (only a callback parameter type here).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
