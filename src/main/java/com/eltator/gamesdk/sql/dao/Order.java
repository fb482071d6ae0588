package com.eltator.gamesdk.sql.dao;

/**
 * A row of the order table: isReportFail 1 marks a failed media report, 0 a payment not yet
 * confirmed.
 */
public class Order {
    private String orderId;
    private String payParams;
    private int isReportFail;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayParams() {
        return payParams;
    }

    public void setPayParams(String payParams) {
        this.payParams = payParams;
    }

    public int getIsReportFail() {
        return isReportFail;
    }

    public void setIsReportFail(int isReportFail) {
        this.isReportFail = isReportFail;
    }
}
