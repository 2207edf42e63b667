/*
 * Holds one saved color scheme as the list screen receives it: an int id, text fields kept as the
 * server sends them, the pigments that make up the scheme, and the relative path of its printable
 * page. The fragment builds one of these for each entry in the list response. The row adapter
 * shows four of its fields and uses the id and print path for its buttons, and the details sheet
 * reads the total and the pigments.
 */
package com.app.umx.custom.list;

import java.util.ArrayList;
import java.util.List;

public class ColorListModal {

    private int id;
    private String name;
    private String date;
    private String batchAmount;
    private String weight;
    private String weightCr;
    private String codeNameId;
    private String totalAmount;
    /**
     * The constructor replaces this with the list it is given. getList and setList pass that same
     * reference around, and the details sheet copies its contents instead of keeping it.
     */
    private List<ViewColorPigmentsModal> list = new ArrayList<>();
    private String printLink;

    /**
     * The argument order is not the field order: printLink comes before the pigment list.
     * ColorListModal declares no equals, so list lookups such as indexOf find an instance only by
     * identity.
     */
    public ColorListModal(int id, String name, String date, String batchAmount, String weight, String weightCr, String codeNameId, String totalAmount,
                          String printLink, List<ViewColorPigmentsModal> list) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.batchAmount = batchAmount;
        this.weight = weight;
        this.weightCr = weightCr;
        this.codeNameId = codeNameId;
        this.totalAmount = totalAmount;
        this.printLink = printLink;
        this.list = list;
    }

    public String getPrintLink() {
        return printLink;
    }

    public void setPrintLink(String printLink) {
        this.printLink = printLink;
    }

    public List<ViewColorPigmentsModal> getList() {
        return list;
    }

    public void setList(List<ViewColorPigmentsModal> list) {
        this.list = list;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBatchAmount() {
        return batchAmount;
    }

    public void setBatchAmount(String batchAmount) {
        this.batchAmount = batchAmount;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeightCr() {
        return weightCr;
    }

    public void setWeightCr(String weightCr) {
        this.weightCr = weightCr;
    }

    public String getCodeNameId() {
        return codeNameId;
    }

    public void setCodeNameId(String codeNameId) {
        this.codeNameId = codeNameId;
    }
}
