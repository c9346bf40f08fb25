/*
 * Read-only video channel entry: a channel number, a device id and device name, its own name, and
 * num, which is a string rather than a number.
 */
package com.renvoto.antlink.model;

public class GetVideo {
    private int chlNum;
    private int deviceId;
    private String deviceName;
    private String name;
    private String num;

    public int getChlNum() {
        return chlNum;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
