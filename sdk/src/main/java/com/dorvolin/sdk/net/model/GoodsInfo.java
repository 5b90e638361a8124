/*
 * Holds the price, goods id and goods name read from a response JSON object.
 */
package com.dorvolin.sdk.net.model;

import org.json.JSONObject;

/**
 * 商品详情
 */

public class GoodsInfo extends BaseResponse {

    private int money;
    private String goodsId;
    private String goodsName;

    public GoodsInfo(String data) {
        super(data);
    }

    @Override
    protected void fromJson(JSONObject json) {
        // A missing money reads as -1. Missing ids and names read as empty strings, per
        // JSONObject.optString.
        money = json.optInt("money", -1);
        goodsId = json.optString("goods_id");
        goodsName = json.optString("goods_name");
    }

    public int getMoney() {
        return money;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }
}
