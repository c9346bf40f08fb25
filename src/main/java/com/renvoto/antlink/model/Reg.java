/*
 * Mutable customer registration or profile payload: id, name, phone, password, avatar, sex,
 * birthday and address, each settable before the object is sent.
 */
package com.renvoto.antlink.model;

public class Reg {
    private int customerId;
    private String name;
    private String phone;
    private String password;
    private String avatar;
    private String sex;
    private String birthDay;
    private String address;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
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

    /**
     * password has a setter but no getter, so it is read back only by serializing the object, for
     * example as a request body.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    /**
     * sex and birthDay are free Strings; no format or value check happens here.
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
