/*
 * Mutable pair of a chat id and its message text, set and read through plain accessors.
 */
package com.renvoto.antlink.model;

public class ChatModel {
    private int chatId;
    private String msg;

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
