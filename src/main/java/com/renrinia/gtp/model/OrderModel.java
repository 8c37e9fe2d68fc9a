/*
 * Holds one order as plain strings: date, id, number, price, booking method, weight, product type,
 * order type, side, status and gross total. Every field starts as an empty string, so a getter
 * returns "" rather than null unless a setter was given null. The class is Serializable, so an
 * order can be passed in a Bundle or an Intent.
 */
package com.renrinia.gtp.model;

import java.io.Serializable;

/**
 * A spot or future order of the trade books.
 */
public class OrderModel implements Serializable {
    /**
     * The date is text in whatever form it was set; nothing here checks or formats it.
     */
    private String orderDate = "";
    private String orderId = "";
    private String orderNo = "";
    /**
     * Price, weight and gross total are stored as text, so any arithmetic needs parsing first, and
     * an empty string will not parse as a number.
     */
    private String price = "";
    private String bookBy = "";
    private String xauWeight = "";
    private String productType = "";
    private String customerOrderType = "";
    /**
     * The side, like the status, is kept as the text given; no values are checked here.
     */
    private String aceBuySell = "";
    private String orderStatus = "";
    private String grossTotal = "";

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBookBy() {
        return bookBy;
    }

    public void setBookBy(String bookBy) {
        this.bookBy = bookBy;
    }

    public String getXauWeight() {
        return xauWeight;
    }

    public void setXauWeight(String xauWeight) {
        this.xauWeight = xauWeight;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getCustomerOrderType() {
        return customerOrderType;
    }

    public void setCustomerOrderType(String customerOrderType) {
        this.customerOrderType = customerOrderType;
    }

    public String getAceBuySell() {
        return aceBuySell;
    }

    public void setAceBuySell(String aceBuySell) {
        this.aceBuySell = aceBuySell;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getGrossTotal() {
        return grossTotal;
    }

    public void setGrossTotal(String grossTotal) {
        this.grossTotal = grossTotal;
    }
}
