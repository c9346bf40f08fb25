/*
 * Search result that can describe either a person or a device. The person side has id, name,
 * phone, avatar, position, status flags and chats; the device side has ids, type, numbers and
 * defence state. Most fields are read-only; setters exist for name, avatar, online, num,
 * onDefStat, devId and devType.
 */
package com.renvoto.antlink.model;

import java.util.List;

public class SearchModel {
    /**
     * customerId is a String here, unlike the int ids in the other models.
     */
    private String customerId;
    private String name;
    private String phone;
    private String avatar;
    /**
     * lat and lng are boxed Doubles, so a missing position stays null; assigning a null from
     * getLat or getLng to a double throws NullPointerException.
     */
    private Double lat;
    private Double lng;
    /**
     * online and offline are separate primitives, so both can be false or both true; neither is
     * derived from the other.
     */
    private boolean online;
    private boolean offline;
    private boolean family;
    private boolean request;
    private boolean rail;
    private List<ChatModel> chats;
    private int deviceId;
    private int type;
    private String number;
    /**
     * number and num are independent fields, and only num has a setter.
     */
    private String num;
    private int defence;
    private int onDefStat;
    /**
     * devId is read and written through getDevID and setDevID; converters that read fields, such
     * as Gson, still use the key devId.
     */
    private String devId;
    /**
     * devType can be set but has no getter.
     */
    private int devType;

    public String getCustomerId() {
        return customerId;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isFamily() {
        return family;
    }

    public boolean isRequest() {
        return request;
    }

    public boolean isRail() {
        return rail;
    }

    public List<ChatModel> getChats() {
        return chats;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getDefence() {
        return defence;
    }

    public int getOnDefStat() {
        return onDefStat;
    }

    public void setOnDefStat(int onDefStat) {
        this.onDefStat = onDefStat;
    }

    public String getDevID() {
        return devId;
    }

    public void setDevID(String devId) {
        this.devId = devId;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }
}
