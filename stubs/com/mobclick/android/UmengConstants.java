// Stand-in for the analytics SDK's constants (no analytics service here): the one flag Umeng sets.
package com.mobclick.android;

public class UmengConstants {
    public static boolean enableCacheInUpdate = false;
}
