// Stand-in for the ByteDance AppLog SDK (not served by any registry): the settings AppLog.init is
// given, kept in public fields; contacts nothing.
package com.bytedance.applog;

public class InitConfig {

    public final String aid;
    public final String channel;
    public int uriConfig;
    public boolean imeiEnable;
    public boolean logEnable;
    public ILogger logger;
    public boolean autoTrackEnabled;
    public boolean enablePlay;
    public boolean autoStart;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setImeiEnable(boolean imeiEnable) {
        this.imeiEnable = imeiEnable;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
}
