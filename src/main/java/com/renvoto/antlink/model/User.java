/*
 * Customer profile with contact details, avatar, status flags, a balance and points, a link
 * contact, and two username and password pairs. Most fields can be set, so the profile can be
 * edited or stored; amount and point are read-only.
 */
package com.renvoto.antlink.model;

public class User {
    private int customerId;
    private String name;
    private String phone;
    private String avatar;
    /**
     * hero, reqhero and offline are primitives and default to false when absent from the data.
     */
    private boolean hero;
    private boolean reqhero;
    private boolean offline;
    /**
     * amount and point have no setters, so only deserialization fills them.
     */
    private double amount;
    private int point;
    private String linkName;
    private String linkPhone;
    /**
     * centerUser with centerPwd and sabUser with sabPwd form two separate credential pairs, held
     * as plain Strings that can each be read and set.
     */
    private String centerUser;
    private String centerPwd;
    private String sabUser;
    private String sabPwd;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isHero() {
        return hero;
    }

    public void setHero(boolean hero) {
        this.hero = hero;
    }

    public boolean isReqhero() {
        return reqhero;
    }

    public void setReqhero(boolean reqhero) {
        this.reqhero = reqhero;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public double getAmount() {
        return amount;
    }

    public int getPoint() {
        return point;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getLinkPhone() {
        return linkPhone;
    }

    public void setLinkPhone(String linkPhone) {
        this.linkPhone = linkPhone;
    }

    public String getCenterUser() {
        return centerUser;
    }

    public void setCenterUser(String centerUser) {
        this.centerUser = centerUser;
    }

    public String getCenterPwd() {
        return centerPwd;
    }

    public void setCenterPwd(String centerPwd) {
        this.centerPwd = centerPwd;
    }

    /**
     * The accessors spell SAB in capitals while the fields are lowercase; converters that read
     * fields, such as Gson, use the field names as keys.
     */
    public String getSABUser() {
        return sabUser;
    }

    public void setSABUser(String sabUser) {
        this.sabUser = sabUser;
    }

    public String getSABPwd() {
        return sabPwd;
    }

    public void setSABPwd(String sabPwd) {
        this.sabPwd = sabPwd;
    }
}
