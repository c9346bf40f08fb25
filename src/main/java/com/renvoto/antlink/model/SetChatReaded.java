/*
 * Write-only request body holding a customer id and a chat id.
 */
package com.renvoto.antlink.model;

public class SetChatReaded {
    private int customerId;
    private int chatId;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }
}
