/*
 * Outcome of a channel payment: the order number plus two flags saying which server follow-up is
 * still needed.
 */
package com.dorvolin.template.bean;

/**
 * 渠道支付结果：needNotifyResult 需通知服务器，needQueryResult 需向服务器查询是否已支付
 */
public class PayResult {

    private String orderSn;
    private boolean needNotifyResult;
    private boolean needQueryResult;

    /**
     * When its payment page closes, the official channel passes false for needNotifyResult and
     * true for needQueryResult.
     */
    public PayResult(String orderSn, boolean needNotifyResult, boolean needQueryResult) {
        this.orderSn = orderSn;
        this.needNotifyResult = needNotifyResult;
        this.needQueryResult = needQueryResult;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public boolean isNeedNotifyResult() {
        return needNotifyResult;
    }

    public boolean isNeedQueryResult() {
        return needQueryResult;
    }
}
