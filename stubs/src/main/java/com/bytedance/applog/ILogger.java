// Stand-in for the ByteDance AppLog SDK (not served by any registry): the app's log sink, given
// the SDK's log lines when logging is on.
package com.bytedance.applog;

public interface ILogger {
    void c(String msg, Throwable throwable);
}
