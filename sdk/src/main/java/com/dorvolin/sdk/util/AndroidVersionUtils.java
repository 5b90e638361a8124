/*
 * Computes the major version from Build.VERSION.RELEASE by reading only its leading digits.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.os.Build;

public class AndroidVersionUtils {

    /**
     * 系统的大版本号，例如 Android 10 返回 10；读不出时返回 0
     */
    public static int getAndroidVersion(Context context) {
        String release = Build.VERSION.RELEASE;
        int version = 0;
        // Example: "8.1.0" stops at the dot and gives 8, "12" gives 12, and a release starting
        // with a non-digit gives 0.
        for (int i = 0; release != null && i < release.length() && Character.isDigit(release.charAt(i)); i++) {
            version = version * 10 + (release.charAt(i) - '0');
        }
        return version;
    }
}
