package com.app.umx.color;

/**
 * One colour system from the stored get-data list; the name is what the select field shows.
 */
public class ColorSystemModal {

    private int id;
    private String name;

    public ColorSystemModal(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
