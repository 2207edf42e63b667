package com.app.umx.custom;

/**
 * One weight unit. The label reads like "Kilogram (kg)"; multiply turns one unit into grams.
 */
public class WeightModal {

    private int id;
    private String weight;
    private double multiply;

    public WeightModal(int id, String weight, double multiply) {
        this.id = id;
        this.weight = weight;
        this.multiply = multiply;
    }

    public int getId() {
        return id;
    }

    public String getWeight() {
        return weight;
    }

    public double getMultiply() {
        return multiply;
    }

    @Override
    public String toString() {
        return weight;
    }
}
