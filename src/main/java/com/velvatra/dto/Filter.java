package com.velvatra.dto;

/**
 * @apiNote This class holds a row of the Filter table, with the name of its category.
 * A null sender means any sender, and a null filter text means no text to match.
 */
public class Filter {

    private int id;
    private String sender;
    private String filterText;
    private int filterTypeId;
    private int categoryId;
    private boolean deleteInboxMessage;
    private boolean notifyMe;
    private String categoryName;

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

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public int getFilterTypeId() {
        return filterTypeId;
    }

    public void setFilterTypeId(int filterTypeId) {
        this.filterTypeId = filterTypeId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isDeleteInboxMessage() {
        return deleteInboxMessage;
    }

    public void setDeleteInboxMessage(boolean deleteInboxMessage) {
        this.deleteInboxMessage = deleteInboxMessage;
    }

    public boolean isNotifyMe() {
        return notifyMe;
    }

    public void setNotifyMe(boolean notifyMe) {
        this.notifyMe = notifyMe;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
