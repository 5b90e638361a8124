/*
 * Reads the service page address and the image path from the reply's data. Both are empty strings
 * when missing, and the image path is kept relative, exactly as sent.
 */
package com.dorvolin.sdk.net.model;

import org.json.JSONObject;

/**
 * 在线客服：网页地址，或客服图片的相对路径（拼在 BASE_URL 后）
 */
public class ServiceInfo extends BaseResponse {

    private String serviceUrl;
    private String serviceImage;

    public ServiceInfo(String json) {
        super(json);
    }

    @Override
    protected void fromJson(JSONObject json) {
        serviceUrl = json.optString("service_url");
        serviceImage = json.optString("service_image");
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getServiceImage() {
        return serviceImage;
    }
}
