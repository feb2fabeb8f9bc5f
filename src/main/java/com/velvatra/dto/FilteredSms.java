/*
 * Mutable bean with one getter and setter per column and no validation or derived values; unset
 * ints stay 0 and unset references stay null.
 */
package com.velvatra.dto;

import java.util.Date;

/**
 * @apiNote This class holds a row of the FilteredSms table: a message stored under a category.
 */
public class FilteredSms {

    private int id;
    private String sender;
    private String message;
    private int categoryId;
    /**
     * Must be set before FilteredSmsAdapter shows the message, because it formats this date for
     * each row.
     */
    private Date receivedOn;
    private boolean read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public Date getReceivedOn() {
        return receivedOn;
    }

    /**
     * Keeps the Date object passed in, not a copy, so changing that Date later changes this
     * message's timestamp.
     */
    public void setReceivedOn(Date receivedOn) {
        this.receivedOn = receivedOn;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
