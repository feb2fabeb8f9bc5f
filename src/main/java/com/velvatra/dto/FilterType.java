package com.velvatra.dto;

/**
 * @apiNote This class holds a row of the FilterType table.
 */
public class FilterType {

    private int id;
    private String name;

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
}
