/*
 * Builds hex-text command frames and reads fields from hex-text replies. Every builder goes
 * through the four-argument com2LxATP, which lays out header, code, ID, payload and trailer, then
 * writes the frame's byte length into the header.
 */
package com.prinera.sabsdk.utils;

import android.support.annotation.NonNull;

public class LxTools {

    @NonNull public static String com2A200(String ID, String data) {
        return com2LxATP("A200", ID, data);
    }

    @NonNull public static String com2LxATP(String lxCode, String ID, String data) {
        return com2LxATP(lxCode, ID, data, true);
    }

    @NonNull
    public static String com2LxATP(String lxCode, String ID, String data, boolean isPwd) {

        String temp;
        // With true, "@@00" and data are hex-encoded together through getBytes; with false, only
        // "@@00" is encoded and data is appended as given.
        if (isPwd) {
            String mdata = "@@00" + data;
            temp = StrTools.ByteArrToStrByteStr(mdata.getBytes(), mdata.getBytes().length);
        } else {
            String mdata = "@@00";
            String datastr = StrTools.ByteArrToStrByteStr(mdata.getBytes(), mdata.getBytes().length);
            temp = datastr + data;
        }
        String comdata = lxCode + ID;
        // This is substring(0, 8), the hex of "@@00"; code and ID follow unencoded, then the
        // payload hex and the trailer.
        String final_data = temp.substring(0, temp.length() - (temp.length() - 8)) + comdata;
        final_data += temp.substring(8) + "FFFF0D0A";
        // Characters 4 to 8 become the byte count: code "A200", ID "01" and empty data make 22
        // characters, so "000B".
        final_data = final_data.substring(0, 4) + String.format("%04X", final_data.length() / 2) + final_data.substring(8);
        return final_data;
    }

    public static String A132Data2Str(String msg, String str) {
        return msgData2Str(msg, str);
    }

    public static String A146Data2Str(String str) {
        return str.substring(str.length() - 10, str.length()).substring(0, 2);
    }

    // Drops the last 8 characters and returns what follows the first occurrence of msg
    public static String msgData2Str(String msg, String str) {
        if (str.length() <= 16) return "";
        str = str.substring(0, str.length() - 8);
        // An absent msg gives index -1, so the result starts at msg.length() - 1.
        msg = str.substring(str.indexOf(msg) + msg.length());
        return msg;
    }
}
