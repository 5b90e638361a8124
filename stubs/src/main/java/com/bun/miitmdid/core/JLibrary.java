// Stand-in for the MSA device-identifier (OAID) SDK's loader (not served by any registry): records
// that it was loaded; contacts nothing.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static Context context;

    public static void InitEntry(Context context) {
        JLibrary.context = context;
    }
}
