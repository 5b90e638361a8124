/*
 * Reads the order number and the payment page address from the reply's data. Both come from
 * optString, so a missing field yields an empty string, never null.
 */
package com.dorvolin.sdk.net.api.model;

import com.dorvolin.sdk.net.model.BaseResponse;

import org.json.JSONObject;

/**
 * 下单结果：平台订单号，和 H5 支付页地址（为空时走渠道支付）
 */
public class OrderResponse extends BaseResponse {

    private String orderSn;
    private String h5Url;

    public OrderResponse(String json) {
        super(json);
    }

    @Override
    protected void fromJson(JSONObject json) {
        orderSn = json.optString("order_sn");
        h5Url = json.optString("h5_url");
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getH5Url() {
        return h5Url;
    }
}
