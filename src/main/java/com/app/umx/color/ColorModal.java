package com.app.umx.color;

import java.util.ArrayList;
import java.util.List;

/**
 * One colour shown in the carousel, with the pigments of its mixing formula.
 */
public class ColorModal {

    private int nameId;
    private int codeId;
    private String name;
    private String colorCode;
    private String backgroundColor;
    private List<ColorDetailModal> colorDetailList = new ArrayList<>();

    /**
     * backgroundColor is the hex string from the response ("haxcode"); the list is kept as passed.
     */
    public ColorModal(int nameId, int codeId, String name, String colorCode, String backgroundColor, List<ColorDetailModal> colorDetailList) {
        this.nameId = nameId;
        this.codeId = codeId;
        this.name = name;
        this.colorCode = colorCode;
        this.backgroundColor = backgroundColor;
        this.colorDetailList = colorDetailList;
    }

    public int getCodeId() {
        return codeId;
    }

    public String getName() {
        return name;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public List<ColorDetailModal> getColorDetailList() {
        return colorDetailList;
    }
}
