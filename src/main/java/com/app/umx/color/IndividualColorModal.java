package com.app.umx.color;

/**
 * One colour code of a colour system. toString gives the code, which the code field shows and
 * ColorFragment compares with the code of the colour in view.
 */
public class IndividualColorModal {

    private int id;
    private String code;
    private String hexCode;

    public IndividualColorModal(int id, String code, String hexCode) {
        this.id = id;
        this.code = code;
        this.hexCode = hexCode;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return code;
    }
}
