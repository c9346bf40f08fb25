/*
 * Holds app-wide static settings: server hosts and ports, a vendor code, login fields, one-byte
 * add and delete result codes, and fields for a temporary play session.
 */
package com.renvoto.antlink.utils;

public class Constants {
    public static String UMID = "YOUR_UMID";
    public static String user = "admin";
    public static String password = "YOUR_PASSWORD";
    public static String server = "cloud.example";
    public static String v6VideoServer = "relay.example";
    public static int v6VideoProt = 9179;
    public static int port = 8300;// 8300
    public static final int vendor =  2060;
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // 微信提供的ID
    public static final String imsi = "";
    /**
     * Five distinct codes from 0x11 to 0x15, each of which fits in one byte.
     */
    public static final byte DELETE_FAILED = 0x12;
    public static final byte DELETE_SUCCEED = 0x13;
    public static final byte ADD_FAILED = 0x14;
    public static final byte ADD_SUCCEED = 0x15;
    public static final byte NEW_DATA = 0x11;

    /**
     * Mutable session fields. tempPlayPort and tempPlayHandler stay at 0 until assigned.
     */
    public static int tempPlayPort;
    public static String tempPlayServer = "127.0.0.1";
    public static String tempPlayID = "0019AE203771";
    public static long tempPlayHandler;
    public static int tempDevMediaPortPort = 5000;

}
