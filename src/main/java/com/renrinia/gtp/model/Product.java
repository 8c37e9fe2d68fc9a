/*
 * Holds one product's id, name, code and two fees as text, plus a selected flag that the
 * unfulfilled PO filter uses. It is Serializable, so SpotOrder can put a Product in a Bundle and
 * the product list can travel in an Intent.
 */
package com.renrinia.gtp.model;

import java.io.Serializable;

/**
 * A product that can be booked.
 */
public class Product implements Serializable {
    /**
     * Bundle keys of an order's value in RM or weight in grams, and the matching bookmethod values.
     */
    public static final String P_BY_AMOUNT = "amount";
    public static final String P_BY_WEIGHT = "weight";

    private String pId = "";
    private String pName = "";
    private String pCode = "";
    /**
     * The fees are kept as the text read from refine_fee and premium_fee.
     */
    private String refineFee = "";
    private String premiumFee = "";
    /**
     * Not part of the server data: false when created, read from the list returned on Apply, and
     * cleared by UnfulfilledPO on cancel; only the codes of selected products are sent as the
     * products filter.
     */
    private boolean selected;

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getpCode() {
        return pCode;
    }

    public void setpCode(String pCode) {
        this.pCode = pCode;
    }

    public String getRefineFee() {
        return refineFee;
    }

    public void setRefineFee(String refineFee) {
        this.refineFee = refineFee;
    }

    public String getPremiumFee() {
        return premiumFee;
    }

    public void setPremiumFee(String premiumFee) {
        this.premiumFee = premiumFee;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
