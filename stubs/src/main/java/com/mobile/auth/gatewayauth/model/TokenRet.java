// Stand-in for the carrier phone-number sign-in SDK (gateway auth; not served by any registry):
// reads the JSON answer {"code":..,"msg":..,"token":..} its listener is given.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {

    private String code;
    private String msg;
    private String token;

    /**
     * Reads only code, msg and token, while the real TokenRet also carries other fields.
     */
    public static TokenRet fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        TokenRet ret = new TokenRet();
        ret.code = object.optString("code");
        ret.msg = object.optString("msg");
        ret.token = object.optString("token");
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
