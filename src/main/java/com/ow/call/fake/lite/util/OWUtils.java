/*
 * Tells whether a package name contains "com.ow." anywhere. Null or empty names return false.
 */
package com.ow.call.fake.lite.util;

import android.text.TextUtils;

public class OWUtils {
    public static boolean isOWApp(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        return pkgName.contains("com.ow.");
    }
}
