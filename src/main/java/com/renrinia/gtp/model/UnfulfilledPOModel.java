/*
 * Holds one unfulfilled PO line as text, each field starting as an empty string rather than null.
 * UnfulfilledPO fills every field from the matching key of a reply row with getString, so numbers
 * arrive as their JSON text and any arithmetic needs parsing first. The class is Serializable, so
 * a line can be passed in a Bundle or an Intent.
 */
package com.renrinia.gtp.model;

import java.io.Serializable;

/**
 * An unfulfilled purchase order line.
 */
public class UnfulfilledPOModel implements Serializable {
    /**
     * Set from po_no, and poDate from po_date, both kept as the text received.
     */
    private String poNo = "";
    private String poDate = "";
    /**
     * Set from vendor_code; poProduct comes from product.
     */
    private String poVendorCode = "";
    private String poProduct = "";
    /**
     * poQty comes from po_qty, and the next three fields come from unfulfill_qty_1,
     * draft_grn_qty_2 and balance_1_2.
     */
    private String poQty = "";
    private String poUnfulfillQty_1 = "";
    private String draftGrnQty_2 = "";
    private String balance_1_2 = "";
    /**
     * poUnitPrice, poAmount, poGst and poTotal come from unit_price, po_amount, po_gst and
     * po_total, all as text.
     */
    private String poUnitPrice = "";
    private String poAmount = "";
    private String poGst = "";
    private String poTotal = "";
    /**
     * grnRef and gtpBookingNo come from grn_ref and gtp_booking_no.
     */
    private String grnRef = "";
    private String gtpBookingNo = "";

    public String getPoNo() {
        return poNo;
    }

    public void setPoNo(String poNo) {
        this.poNo = poNo;
    }

    public String getPoDate() {
        return poDate;
    }

    public void setPoDate(String poDate) {
        this.poDate = poDate;
    }

    public String getPoVendorCode() {
        return poVendorCode;
    }

    public void setPoVendorCode(String poVendorCode) {
        this.poVendorCode = poVendorCode;
    }

    public String getPoProduct() {
        return poProduct;
    }

    public void setPoProduct(String poProduct) {
        this.poProduct = poProduct;
    }

    public String getPoQty() {
        return poQty;
    }

    public void setPoQty(String poQty) {
        this.poQty = poQty;
    }

    public String getPoUnfulfillQty_1() {
        return poUnfulfillQty_1;
    }

    public void setPoUnfulfillQty_1(String poUnfulfillQty_1) {
        this.poUnfulfillQty_1 = poUnfulfillQty_1;
    }

    public String getDraftGrnQty_2() {
        return draftGrnQty_2;
    }

    public void setDraftGrnQty_2(String draftGrnQty_2) {
        this.draftGrnQty_2 = draftGrnQty_2;
    }

    public String getBalance_1_2() {
        return balance_1_2;
    }

    public void setBalance_1_2(String balance_1_2) {
        this.balance_1_2 = balance_1_2;
    }

    public String getPoUnitPrice() {
        return poUnitPrice;
    }

    public void setPoUnitPrice(String poUnitPrice) {
        this.poUnitPrice = poUnitPrice;
    }

    public String getPoAmount() {
        return poAmount;
    }

    public void setPoAmount(String poAmount) {
        this.poAmount = poAmount;
    }

    public String getPoGst() {
        return poGst;
    }

    public void setPoGst(String poGst) {
        this.poGst = poGst;
    }

    public String getPoTotal() {
        return poTotal;
    }

    public void setPoTotal(String poTotal) {
        this.poTotal = poTotal;
    }

    public String getGrnRef() {
        return grnRef;
    }

    public void setGrnRef(String grnRef) {
        this.grnRef = grnRef;
    }

    public String getGtpBookingNo() {
        return gtpBookingNo;
    }

    public void setGtpBookingNo(String gtpBookingNo) {
        this.gtpBookingNo = gtpBookingNo;
    }
}
