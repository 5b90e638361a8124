// Stand-in for the carrier phone-number sign-in SDK (gateway auth; not served by any registry):
// told when the app's own layout on the auth page has been inflated.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/**
 * Lacks the real delegate's findViewById and root-view helpers, which the app can call inside
 * onViewCreated.
 */
public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
