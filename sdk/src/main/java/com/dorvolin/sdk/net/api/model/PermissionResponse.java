/*
 * Adds no fields; callers read only the outer state and msg that BaseResponse parses.
 */
package com.dorvolin.sdk.net.api.model;

import com.dorvolin.sdk.net.model.BaseResponse;

/**
 * 订单通知的回复，只用到外层的 state
 */
public class PermissionResponse extends BaseResponse {

    public PermissionResponse(String json) {
        super(json);
    }
}
