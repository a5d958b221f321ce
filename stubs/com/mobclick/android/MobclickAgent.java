// Stand-in for the analytics SDK's agent: no analytics service here. The online config is read
// from a local store standing for the SDK's cache of the service's values; reports are log lines.
package com.mobclick.android;

import android.content.Context;
import android.content.SharedPreferences;

public class MobclickAgent {
    /** The SharedPreferences file that holds the cached online config. */
    public static final String CONFIG_PREFS = "mobclick_online_config";
    private static final String TAG = "MobclickAgent";

    private static SharedPreferences config(Context context) {
        return context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
    }

    /** The cached online value of the key, or "" when there is none. */
    public static String getConfigParams(Context context, String key) {
        return config(context).getString(key, "");
    }

    /** No server to ask here: the cached values stay as they are. */
    public static void updateOnlineConfig(Context context) {
        android.util.Log.i(TAG, "updateOnlineConfig: no server, " + config(context).getAll().size()
                + " cached values kept");
    }

    public static void onEvent(Context context, String eventId, String label) {
        android.util.Log.i(TAG, "onEvent " + eventId + " " + label);
    }

    public static void onError(Context context) {
        android.util.Log.i(TAG, "onError");
    }

    public static void onResume(Context context) {
        android.util.Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        android.util.Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void setDefaultReportPolicy(Context context, int policy) {
        android.util.Log.i(TAG, "setDefaultReportPolicy " + policy);
    }
}
