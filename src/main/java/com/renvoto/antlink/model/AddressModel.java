/*
 * Address record that can be passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the same five fields in the same order.
 */
package com.renvoto.antlink.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressModel implements Parcelable {
    private String address1;
    private int addressId;
    private String name;
    private String phone;
    /**
     * Has a setter and is parcelled, but there is no getter for it.
     */
    private int customerId;

    /**
     * Empty constructor for building an address through the setters.
     */
    public AddressModel() {
    }

    /**
     * Reads must match writeToParcel exactly (string, int, string, string, int), or values land in
     * the wrong fields.
     */
    protected AddressModel(Parcel in) {
        address1 = in.readString();
        addressId = in.readInt();
        name = in.readString();
        phone = in.readString();
        customerId = in.readInt();
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors among the fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address1);
        dest.writeInt(addressId);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeInt(customerId);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };
}
