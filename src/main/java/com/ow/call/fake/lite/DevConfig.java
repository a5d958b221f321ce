/*
 * Mutable global flags; Log reads DEBUG and VERBOSE at call time.
 */
package com.ow.call.fake.lite;

public final class DevConfig {
    public static boolean TEST = false;

    public static boolean DEBUG = false;

    public static boolean VERBOSE = false;
}
