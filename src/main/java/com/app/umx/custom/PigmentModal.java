/*
 * Holds one saved pigment's id, name, hex code, cost and buy link, all fixed at construction.
 * ColorDataModal extends it to add a percent and exposes the link through getBuyLink.
 */
package com.app.umx.custom;

/**
 * One saved pigment from the stored get-data list; the name is what the pigment picker shows.
 */
public class PigmentModal {

    private int id;
    private String name;
    private String hexCode;
    private double cost;
    private String buyLink;

    public PigmentModal(int id, String name, String hexCode, double cost, String buyLink) {
        this.id = id;
        this.name = name;
        this.hexCode = hexCode;
        this.cost = cost;
        this.buyLink = buyLink;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHexCode() {
        return hexCode;
    }

    public double getCost() {
        return cost;
    }

    public String getBuyLink() {
        return buyLink;
    }

    /**
     * Returns only the name, so two pigments that share a name look the same wherever toString is
     * displayed.
     */
    @Override
    public String toString() {
        return name;
    }
}
