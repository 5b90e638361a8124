// Stand-in for the carrier phone-number sign-in SDK (gateway auth; not served by any registry):
// its log switch; contacts nothing.
package com.mobile.auth.gatewayauth;

public class PnsReporter {

    public boolean loggerEnable;

    /**
     * Only stores the flag, while the real SDK turns its own logging on or off.
     */
    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
