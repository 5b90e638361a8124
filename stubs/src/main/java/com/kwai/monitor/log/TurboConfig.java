// Stand-in for the Kwai monitor SDK (not served by any registry): the settings TurboAgent.init is
// given, kept in public fields; contacts nothing.
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {

    public Context context;
    public String appId;
    public String appName;
    public String appChannel;
    public OAIDProxy oaidProxy;
    public boolean enableDebug;

    public static class TurboConfigBuilder {

        private final TurboConfig config = new TurboConfig();

        public static TurboConfigBuilder create(Context context) {
            TurboConfigBuilder builder = new TurboConfigBuilder();
            builder.config.context = context;
            return builder;
        }

        public TurboConfigBuilder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public TurboConfigBuilder setAppChannel(String appChannel) {
            config.appChannel = appChannel;
            return this;
        }

        public TurboConfigBuilder setOAIDProxy(OAIDProxy oaidProxy) {
            config.oaidProxy = oaidProxy;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enableDebug) {
            config.enableDebug = enableDebug;
            return this;
        }

        public TurboConfig build() {
            return config;
        }
    }
}
