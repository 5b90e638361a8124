/*
 * Turns raw reply text into a RequestCallback outcome. The text is parsed here only to read state
 * and msg, and the Parser builds the model from that same text only when state is 1.
 */
package com.dorvolin.sdk.net.http;

import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.net.model.BaseResponse;

import org.json.JSONObject;

/**
 * 把服务器回复交给 RequestCallback：state 为 1 时 onSuccess(解析出的模型)，否则 onFailure(state, msg)
 */
public class ModelCallback implements ResponseCallback {

    public interface Parser {
        BaseResponse parse(String json);
    }

    private final RequestCallback callback;
    private final Parser parser;

    public ModelCallback(RequestCallback callback, Parser parser) {
        this.callback = callback;
        this.parser = parser;
    }

    @Override
    public void onResponse(String json) {
        if (callback == null) {
            return;
        }
        JSONObject root;
        try {
            // Text that is not JSON reports code -1 with the exception message and never reaches
            // the parser.
            root = new JSONObject(json);
        } catch (Exception e) {
            callback.onFailure(-1, e.getMessage());
            return;
        }
        // A missing state defaults to -1, so it fails like any other value except 1.
        int state = root.optInt("state", -1);
        if (state == 1) {
            callback.onSuccess(parser.parse(json));
        } else {
            callback.onFailure(state, root.optString("msg"));
        }
    }
}
