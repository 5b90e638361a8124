// Stand-in for the UC Gism ad-tracking SDK (not served by any registry): builds the events the
// wrapper reports, keeping each value it is given; contacts nothing.
package com.gism.sdk;

public class GismEventBuilder {

    private final GismEvent event;

    private GismEventBuilder(String name) {
        event = new GismEvent(name);
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("register");
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("pay");
    }

    public static GismEventBuilder onRoleEVent() {
        return new GismEventBuilder("role");
    }

    public static GismEventBuilder onUpgradeEvent() {
        return new GismEventBuilder("upgrade");
    }

    private GismEventBuilder put(String key, Object value) {
        event.values.put(key, value);
        return this;
    }

    public GismEventBuilder registerType(String registerType) {
        return put("registerType", registerType);
    }

    public GismEventBuilder isRegisterSuccess(boolean success) {
        return put("isRegisterSuccess", success);
    }

    public GismEventBuilder contentName(String contentName) {
        return put("contentName", contentName);
    }

    public GismEventBuilder payAmount(float payAmount) {
        return put("payAmount", payAmount);
    }

    public GismEventBuilder isPaySuccess(boolean success) {
        return put("isPaySuccess", success);
    }

    public GismEventBuilder level(int level) {
        return put("level", level);
    }

    public GismEvent build() {
        return event;
    }
}
