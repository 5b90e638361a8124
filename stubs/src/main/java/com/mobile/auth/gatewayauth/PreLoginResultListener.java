// Stand-in for the carrier phone-number sign-in SDK (gateway auth; not served by any registry):
// the listener that hears the number prefetch.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
