// Stand-in for the AMap navi SDK's AmapNaviType.
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
