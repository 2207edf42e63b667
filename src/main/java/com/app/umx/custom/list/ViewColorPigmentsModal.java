package com.app.umx.custom.list;

/**
 * One pigment of a saved colour scheme. grams stays the string the server sent.
 */
public class ViewColorPigmentsModal {

    private String name;
    private double ratio;
    private String link;
    private String grams;

    public ViewColorPigmentsModal(String name, double ratio, String link, String grams) {
        this.name = name;
        this.ratio = ratio;
        this.link = link;
        this.grams = grams;
    }

    public String getName() {
        return name;
    }

    public double getRatio() {
        return ratio;
    }

    public String getLink() {
        return link;
    }

    public String getGrams() {
        return grams;
    }
}
