// Stand-in for the MSA device-identifier (OAID) SDK (not served by any registry): InitSdk answers
// with the SDK's codes and gives the listener the device's OAID; contacts nothing.
// Codes: 0 the listener was answered before InitSdk returned; 1008614 it is answered later on a
// worker thread; 1008611 maker not supported, 1008612 device not supported, 1008613 config file
// error, 1008615 call error: the listener is not answered.
package com.bun.miitmdid.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class MdidSdkHelper {

    private static int code = 0;
    /** This device's OAID; empty means the device gives none (the listener hears isSupport false). */
    private static String oaid = UUID.randomUUID().toString();

    public static int initCount;
    public static boolean lastDebug;

    /** Test side: the code the next InitSdk calls return and the OAID they give. */
    public static void setResult(int resultCode, String resultOaid) {
        code = resultCode;
        oaid = resultOaid;
    }

    public static int InitSdk(Context context, boolean debug, final IIdentifierListener listener) {
        initCount++;
        lastDebug = debug;
        final int resultCode = code;
        final String resultOaid = oaid;
        if (resultCode == 0) {
            answer(listener, resultOaid);
        } else if (resultCode == 1008614) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    answer(listener, resultOaid);
                }
            }).start();
        }
        return resultCode;
    }

    private static void answer(IIdentifierListener listener, final String resultOaid) {
        listener.OnSupport(!TextUtils.isEmpty(resultOaid), new IdSupplier() {
            @Override
            public String getOAID() {
                return resultOaid;
            }
        });
    }
}
