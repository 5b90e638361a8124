// Stand-in for the Kwai monitor SDK (not served by any registry): the app's source of the OAID,
// asked by TurboAgent each time it reports.
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
