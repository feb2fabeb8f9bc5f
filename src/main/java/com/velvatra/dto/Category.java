/*
 * Mutable bean with no logic: each setter stores its value as given, with no range or null check.
 * The two counts are plain ints that stay 0 until set, so a new Category reports no messages
 * rather than unknown counts.
 */
package com.velvatra.dto;

/**
 * @apiNote This class holds a row of the Category table, with the counts of its messages.
 */
public class Category {

    private int id;
    private String name;
    private int unreadMessagesCount;
    private int totalMessagesCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    public int getTotalMessagesCount() {
        return totalMessagesCount;
    }

    public void setTotalMessagesCount(int totalMessagesCount) {
        this.totalMessagesCount = totalMessagesCount;
    }
}
