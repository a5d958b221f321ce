/*
 * Wraps android.util.Log so each message is tagged with the calling file's name and prefixed with
 * the caller's method and line, read from a fresh stack trace. The short methods only pick a level
 * and pass it to debug, which logs nothing unless DevConfig.DEBUG is set.
 */
package com.ow.call.fake.lite;

public final class Log {
    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int WARN = 2;
    public static final int VERBOSE = 3;
    public static final int ERROR = 4;

    public static void d(String msg) {
        debug(DEBUG, msg);
    }

    public static void i(String msg) {
        debug(INFO, msg);
    }

    public static void w(String msg) {
        debug(WARN, msg);
    }

    public static void v(String msg) {
        // Verbose needs both VERBOSE and DEBUG to be set.
        if (DevConfig.VERBOSE)
            debug(VERBOSE, msg);
    }

    public static void e(String msg) {
        debug(ERROR, msg);
    }

    /**
     * When called directly rather than through d/i/w/v/e, element 2 is the caller's caller, so the
     * tag and line point one frame higher.
     */
    public static void debug(int type, String msg) {
        if (DevConfig.DEBUG) {
            // Element 2 is the caller of d/i/w/v/e.
            StackTraceElement[] stack = (new Exception()).getStackTrace();
            // With fewer than three frames the message is dropped.
            if (stack.length >= 3) {
                String file = stack[2].getFileName();
                // Strips the five-character ".java" suffix, so App.java gives the tag App.
                String tag = file.substring(0, file.length() - 5);
                String method = stack[2].getMethodName();
                int line = stack[2].getLineNumber();

                switch (type) {
                case DEBUG:
                    android.util.Log.d(tag, method + "()" + " [line:" + line
                            + "]" + (msg == null ? "" : " --> " + msg));
                    break;
                case INFO:
                    android.util.Log.i(tag, method + "()" + " [line:" + line
                            + "]" + (msg == null ? "" : " --> " + msg));
                    break;
                case WARN:
                    android.util.Log.w(tag, method + "()" + " [line:" + line
                            + "]" + (msg == null ? "" : " --> " + msg));
                    break;
                case VERBOSE:
                    android.util.Log.v(tag, method + "()" + " [line:" + line
                            + "]" + (msg == null ? "" : " --> " + msg));
                    break;
                case ERROR:
                    android.util.Log.e(tag, method + "()" + " [line:" + line
                            + "]" + (msg == null ? "" : " --> " + msg));
                    break;
                // Any other type value logs at debug level.
                default:
                    android.util.Log.d(tag, method + "()" + " [line:" + line
                            + "]" + (msg == null ? "" : " --> " + msg));
                }
            }
        }
    }
}
