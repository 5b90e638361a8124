/*
 * Parses the outer state, msg and data shared by every reply, then passes data to the subclass
 * hook fromJson.
 */
package com.dorvolin.sdk.net.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 服务器回复的外层：{"state":1,"msg":"..","data":{..}}；子类在 fromJson 里读取 data。
 * fromJson 在本构造方法里调用，子类字段不要写初始值，否则会覆盖读到的值。
 */
public class BaseResponse implements Serializable {

    private int state;
    private String msg;
    /**
     * transient, so after Java deserialization data is null while state, msg and subclass fields
     * survive.
     */
    private transient JSONObject data;

    public BaseResponse(String json) {
        JSONObject data = null;
        try {
            JSONObject root = new JSONObject(json);
            state = root.optInt("state", -1);
            msg = root.optString("msg");
            data = root.optJSONObject("data");
        } catch (Exception e) {
            state = -1;
            msg = "";
        }
        // data is never null after this point: a missing or non-object data becomes an empty
        // object, so fromJson needs no null check.
        this.data = data == null ? new JSONObject() : data;
        fromJson(this.data);
    }

    protected void fromJson(JSONObject json) {
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getData() {
        return data;
    }
}
