// Stand-in for the carrier phone-number sign-in SDK (gateway auth; not served by any registry):
// an app layout to place on the auth page and the delegate told when it is inflated.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {

    public int layoutId;
    public AbstractPnsViewDelegate delegate;

    public static class Builder {

        private final AuthRegisterXmlConfig config = new AuthRegisterXmlConfig();

        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            config.layoutId = layoutId;
            config.delegate = delegate;
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return config;
        }
    }
}
