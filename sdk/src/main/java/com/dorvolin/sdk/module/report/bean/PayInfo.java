/*
 * Immutable record of one payment, filled once in the constructor and read through getters by the
 * reporting code.
 */
package com.dorvolin.sdk.module.report.bean;

/**
 * 一次支付，交给各广告/统计 SDK 上报；金额单位都是分
 */
public class PayInfo {

    private final int payAmount;
    /**
     * Kept apart from payAmount so that a discount shows as the gap: a payAmount of 600 with a
     * price of 648 means 48 cents off.
     */
    private final int price;
    private final String productName;
    private final String productId;
    /**
     * Failed payments are reported too, with this flag set to false.
     */
    private final boolean payStatus;

    /**
     * @param payAmount 实付金额（分）
     * @param price     原价（分）
     * @param payStatus 是否支付成功
     */
    public PayInfo(int payAmount, int price, String productName, String productId, boolean payStatus) {
        this.payAmount = payAmount;
        this.price = price;
        this.productName = productName;
        this.productId = productId;
        this.payStatus = payStatus;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public int getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductId() {
        return productId;
    }

    public boolean getPayStatus() {
        return payStatus;
    }
}
