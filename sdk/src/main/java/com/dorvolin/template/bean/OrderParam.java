/*
 * Carries the game's payment request to the channel and holds the order data gathered along the
 * way.
 */
package com.dorvolin.template.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道下单参数：游戏的支付参数，加上渠道要带给服务器订单的额外参数
 */
public class OrderParam {

    private PayParam payParam;
    /**
     * Created empty for each instance and returned by reference, so a channel adds entries through
     * getExtraParam().put.
     */
    private Map<String, String> extraParam = new HashMap<>();
    private String sswlOrderId;     // 服务器订单号
    private String extraResult;     // 服务器下单返回的 data

    public OrderParam(PayParam payParam) {
        this.payParam = payParam;
    }

    public PayParam getPayParam() {
        return payParam;
    }

    public Map<String, String> getExtraParam() {
        return extraParam;
    }

    public void setSswlOrderId(String sswlOrderId) {
        this.sswlOrderId = sswlOrderId;
    }

    public void setExtraResult(String extraResult) {
        this.extraResult = extraResult;
    }
}
