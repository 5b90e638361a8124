// Stand-in for the carrier phone-number sign-in SDK (gateway auth; not served by any registry):
// the auth page's look. The builder keeps every value it is given under the setter's name without
// "set" (e.g. "logBtnText"; two-value setters keep a list); contacts nothing.
package com.mobile.auth.gatewayauth;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records the auth page's look as name-value pairs that callers read back through get or the
 * public values map; get returns null for any name that was never set. The builder owns a single
 * config, and create returns that same object rather than a copy, so setter calls made after
 * create still change it. Calling a setter twice replaces its value, but the name keeps its first
 * place in the map's insertion order.
 */
public class AuthUIConfig {

    public final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String name) {
        return values.get(name);
    }

    public static class Builder {

        private final AuthUIConfig config = new AuthUIConfig();

        private Builder put(String name, Object value) {
            config.values.put(name, value);
            return this;
        }

        public Builder setNavHidden(boolean value) {
            return put("navHidden", value);
        }

        public Builder setSloganHidden(boolean value) {
            return put("sloganHidden", value);
        }

        public Builder setNavColor(int value) {
            return put("navColor", value);
        }

        public Builder setWebNavColor(int value) {
            return put("webNavColor", value);
        }

        public Builder setLogoWidth(int value) {
            return put("logoWidth", value);
        }

        public Builder setLogoHeight(int value) {
            return put("logoHeight", value);
        }

        public Builder setLogoImgPath(String value) {
            return put("logoImgPath", value);
        }

        public Builder setLogoOffsetY(int value) {
            return put("logoOffsetY", value);
        }

        public Builder setNumberLayoutGravity(int value) {
            return put("numberLayoutGravity", value);
        }

        public Builder setNumberSize(int value) {
            return put("numberSize", value);
        }

        public Builder setNumberColor(int value) {
            return put("numberColor", value);
        }

        public Builder setNumFieldOffsetY(int value) {
            return put("numFieldOffsetY", value);
        }

        public Builder setCheckedImgPath(String value) {
            return put("checkedImgPath", value);
        }

        public Builder setUncheckedImgPath(String value) {
            return put("uncheckedImgPath", value);
        }

        public Builder setCheckBoxHeight(int value) {
            return put("checkBoxHeight", value);
        }

        public Builder setCheckBoxWidth(int value) {
            return put("checkBoxWidth", value);
        }

        public Builder setAppPrivacyOne(String first, String second) {
            return put("appPrivacyOne", Arrays.asList(first, second));
        }

        public Builder setAppPrivacyColor(int first, int second) {
            return put("appPrivacyColor", Arrays.asList(first, second));
        }

        public Builder setPrivacyOffsetY_B(int value) {
            return put("privacyOffsetY_B", value);
        }

        public Builder setPageBackgroundPath(String value) {
            return put("pageBackgroundPath", value);
        }

        public Builder setLogBtnWidth(int value) {
            return put("logBtnWidth", value);
        }

        public Builder setLogBtnLayoutGravity(int value) {
            return put("logBtnLayoutGravity", value);
        }

        public Builder setLogBtnHeight(int value) {
            return put("logBtnHeight", value);
        }

        public Builder setLogBtnOffsetY(int value) {
            return put("logBtnOffsetY", value);
        }

        public Builder setLogBtnText(String value) {
            return put("logBtnText", value);
        }

        public Builder setLogBtnBackgroundPath(String value) {
            return put("logBtnBackgroundPath", value);
        }

        public Builder setSwitchAccText(String value) {
            return put("switchAccText", value);
        }

        public Builder setSwitchAccTextSize(int value) {
            return put("switchAccTextSize", value);
        }

        public Builder setSwitchAccTextColor(int value) {
            return put("switchAccTextColor", value);
        }

        public Builder setSwitchOffsetY(int value) {
            return put("switchOffsetY", value);
        }

        public Builder setDialogWidth(int value) {
            return put("dialogWidth", value);
        }

        public Builder setDialogHeight(int value) {
            return put("dialogHeight", value);
        }

        public Builder setDialogBottom(boolean value) {
            return put("dialogBottom", value);
        }

        public Builder setStatusBarHidden(boolean value) {
            return put("statusBarHidden", value);
        }

        public Builder setAuthPageActIn(String first, String second) {
            return put("authPageActIn", Arrays.asList(first, second));
        }

        public Builder setAuthPageActOut(String first, String second) {
            return put("authPageActOut", Arrays.asList(first, second));
        }

        public Builder setVendorPrivacyPrefix(String value) {
            return put("vendorPrivacyPrefix", value);
        }

        public Builder setVendorPrivacySuffix(String value) {
            return put("vendorPrivacySuffix", value);
        }

        public Builder setPrivacyState(boolean value) {
            return put("privacyState", value);
        }

        public Builder setProtocolGravity(int value) {
            return put("protocolGravity", value);
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
