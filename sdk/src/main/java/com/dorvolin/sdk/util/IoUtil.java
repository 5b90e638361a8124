/*
 * Closes any Closeable quietly: null is ignored and a failing close is only printed, so it can sit
 * in finally blocks after a stream was already closed.
 */
package com.dorvolin.sdk.util;

import java.io.Closeable;

public class IoUtil {

    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
