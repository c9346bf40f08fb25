/*
 * Parcelable device record with getters only. Its single constructor reads a Parcel, and
 * writeToParcel writes the same seven fields.
 */
package com.renvoto.antlink.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GetDevice implements Parcelable {
    private int deviceId;
    private boolean expired;
    private String last;
    private double lat;
    private double lng;
    private String name;
    private double price;

    protected GetDevice(Parcel in) {
        deviceId = in.readInt();
        // The boolean travels as one byte: written as 1 or 0 below, and read back as true for any
        // non-zero byte.
        expired = in.readByte() != 0;
        last = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        name = in.readString();
        price = in.readDouble();
    }

    public int getDeviceId() {
        return deviceId;
    }

    public boolean getExpired() {
        return expired;
    }

    public String getLast() {
        return last;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor: int, byte, string, double, double,
        // string, double.
        dest.writeInt(deviceId);
        dest.writeByte((byte) (expired ? 1 : 0));
        dest.writeString(last);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(name);
        dest.writeDouble(price);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Creator<GetDevice> CREATOR = new Creator<GetDevice>() {
        @Override
        public GetDevice createFromParcel(Parcel in) {
            return new GetDevice(in);
        }

        @Override
        public GetDevice[] newArray(int size) {
            return new GetDevice[size];
        }
    };
}
