package com.app.umx.color;

/**
 * One pigment of a colour's formula. The ratio is a percent of the batch; cost is per gram.
 */
public class ColorDetailModal {

    private String name;
    private double ratio;
    private double cost;
    private String link;

    public ColorDetailModal(String name, double ratio, double cost, String link) {
        this.name = name;
        this.ratio = ratio;
        this.cost = cost;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public double getRatio() {
        return ratio;
    }

    public double getCost() {
        return cost;
    }

    public String getLink() {
        return link;
    }
}
