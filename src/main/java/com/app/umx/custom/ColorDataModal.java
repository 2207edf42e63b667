package com.app.umx.custom;

/**
 * One pigment row of a custom colour. Hand-typed pigments use id -1 and an empty link. The percent
 * is the row's share of the batch; cost is per gram.
 */
public class ColorDataModal {

    private int id;
    private String name;
    private String hexCode;
    private double cost;
    private String link;
    private double percent;

    public ColorDataModal(int id, String name, String hexCode, double cost, String link, double percent) {
        this.id = id;
        this.name = name;
        this.hexCode = hexCode;
        this.cost = cost;
        this.link = link;
        this.percent = percent;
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

    public String getLink() {
        return link;
    }

    public double getPercent() {
        return percent;
    }
}
