// Stand-in for com.youth.banner 1.4 BannerConfig (indicator position).
package com.youth.banner;

public class BannerConfig {
    public static final int CENTER = 6;
}
