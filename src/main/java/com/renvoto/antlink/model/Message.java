/*
 * Read-only message record. Every field has a getter and none has a setter, so values can only be
 * filled reflectively. Besides the text fields it carries several ids (customer, alarm, chat,
 * railout) and two coordinate pairs, lat/lng and lat2/lng2.
 */
package com.renvoto.antlink.model;

public class Message {
    private int messageId;
    /**
     * type is a bare int; nothing here says which ids or coordinates go with which type.
     */
    private int type;
    private String title;
    private String msg;
    private String createDate;
    /**
     * Exposed through isReaded, the boolean getter form.
     */
    private boolean readed;
    private int customerId;
    private String name;
    private String avatar;
    private String address;
    private int alarmId;
    private int chatId;
    private int railoutId;
    private double lat;
    private double lng;
    private double lat2;
    private double lng2;

    public int getMessageId() {
        return messageId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getCreateDate() {
        return createDate;
    }

    public boolean isReaded() {
        return readed;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAddress() {
        return address;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public int getChatId() {
        return chatId;
    }

    public int getRailoutId() {
        return railoutId;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getLat2() {
        return lat2;
    }

    public double getLng2() {
        return lng2;
    }
}
