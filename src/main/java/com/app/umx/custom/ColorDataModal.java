package com.app.umx.custom;

/**
 * One pigment row of a custom colour. Hand-typed pigments use id -1 and an empty link. The percent
 * is the row's share of the batch; cost is per gram.
 */
public class ColorDataModal extends PigmentModal {

    private double percent;

    public ColorDataModal(int id, String name, String hexCode, double cost, String link, double percent) {
        super(id, name, hexCode, cost, link);
        this.percent = percent;
    }

    public String getLink() {
        return getBuyLink();
    }

    public double getPercent() {
        return percent;
    }
}
