/*
 * Form object whose every field has a setter, but only pic1 to pic3 have getters, so the other
 * fields cannot be read back from outside the class.
 */
package com.renvoto.antlink.model;

public class Hero {
    private int customerId;
    private String name;
    private String sex;
    private String idNumber;
    private String zjNumber;
    private String zhuanye;
    private String fuyi;
    private String jineng;
    /**
     * Position as plain doubles, 0.0 until set.
     */
    private double lat;
    private double lng;
    /**
     * Six picture slots; pic4 to pic6 have setters only.
     */
    private String pic1;
    private String pic2;
    private String pic3;
    private String pic4;
    private String pic5;
    private String pic6;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * The method names use IDNumber and ZJNumber casing, while the fields are named idNumber and
     * zjNumber.
     */
    public void setIDNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setZJNumber(String zjNumber) {
        this.zjNumber = zjNumber;
    }

    public void setZhuanye(String zhuanye) {
        this.zhuanye = zhuanye;
    }

    public void setFuyi(String fuyi) {
        this.fuyi = fuyi;
    }

    public void setJineng(String jineng) {
        this.jineng = jineng;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public void setPic4(String pic4) {
        this.pic4 = pic4;
    }

    public void setPic5(String pic5) {
        this.pic5 = pic5;
    }

    public void setPic6(String pic6) {
        this.pic6 = pic6;
    }
}
