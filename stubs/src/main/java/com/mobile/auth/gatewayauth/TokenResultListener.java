// Stand-in for the carrier phone-number sign-in SDK (gateway auth; not served by any registry):
// the listener that hears the env check, the auth page and the token, each as a TokenRet JSON text.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
