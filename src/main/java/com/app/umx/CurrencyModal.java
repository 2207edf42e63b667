package com.app.umx;

/**
 * One currency from the stored get-data list. The label is what the currency field shows.
 */
public class CurrencyModal {

    private int id;
    private String label;

    public CurrencyModal(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return label;
    }
}
