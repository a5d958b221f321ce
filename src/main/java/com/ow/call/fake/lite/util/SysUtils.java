/*
 * Static helpers for an Android app that read device state (API level, memory, storage, telephony
 * and radio status), switch Wi-Fi and Bluetooth, and open system screens through intents. The
 * system-service getters fetch their manager from App.getApp() on first call and keep it in a
 * static field, and the identifier getters cache the value read through the context passed on
 * their first call. Helpers that launch from the application context add FLAG_ACTIVITY_NEW_TASK,
 * while those that take a caller's context do not. Total RAM is parsed from /proc/meminfo once,
 * when the class is initialised, through getTotalMem, matchText and extractMemValue.
 */
package com.ow.call.fake.lite.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ow.call.fake.lite.App;
import com.ow.call.fake.lite.DevConfig;
import com.ow.call.fake.lite.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class SysUtils {

    /**
     * This and the other manager fields below start null, are filled by their getters on first
     * use, and are then reused for the life of the process.
     */
    private static WindowManager sWindowManager;

    private static PowerManager sPowerManager;

    private static PackageManager sPackageManager;

    private static ActivityManager sActivityManager;

    private static AlarmManager sAlarmManager;

    private static NotificationManager sNotificationManager;

    private static Vibrator sVibrator;

    /**
     * Null means the API level has not been read yet; getAPILevel fills it on its first call.
     */
    private static Integer SDK = null;

    public static final int RATE_OK = 0;
    public static final int RATE_ALERT = 1;
    public static final int RATE_WARNING = 2;

    /**
     * The identifier caches are filled on the first lookup; if the system returns null the field
     * stays null, so the next call queries again. getDevicesId and getIMEI share this field, so
     * whichever runs first fills it for both.
     */
    private static String sDevicesId = null;    // IMEI
    private static String sSubscriberId = null; // IMSI
    private static String sOperatorName = null;
    private static String sBuildId = null;
    public static final String ACTION_ONEKEY = "com.netqin.mobileguard.onekey_action";

    /**
     * Runs during class initialisation, so the first use of SysUtils reads /proc/meminfo; the
     * value stays fixed afterwards and is 0 if the file could not be read or parsed.
     */
    public static long sTotalMemory = getTotalMem();

    private static String sVersionName;

    /**
     * Each of these version checks compares the cached API level with a fixed threshold: 9 here,
     * then 8, 7, 6 and 5 for the checks below, so a device at level 8 passes every check except
     * this one.
     */
    public static boolean isGBSDK() {
        Log.d(" sdk level:" + Build.VERSION.SDK);
        return (getAPILevel() >= 9);
    }

    public static boolean isFroyoSDK() {
        Log.d(" sdk level:" + Build.VERSION.SDK);
        return (getAPILevel() >= 8);
    }

    public static boolean isEclair21SDK() {
        Log.d(" sdk level:" + Build.VERSION.SDK);
        return (getAPILevel() >= 7);
    }

    public static boolean isEclair201SDK() {
        Log.d(" sdk level:" + Build.VERSION.SDK);
        return (getAPILevel() >= 6);
    }

    public static boolean isEclair20SDK() {
        Log.d(" sdk level:" + Build.VERSION.SDK);
        return (getAPILevel() >= 5);
    }

    public static int getAPILevel() {
        Log.d(" sdk level:" + Build.VERSION.SDK);
        if (SDK == null) {
            // Build.VERSION.SDK is the level as a string, so it is parsed once and kept in SDK.
            SDK = Integer.parseInt(Build.VERSION.SDK);
        }

        return SDK;
    }

    /**
     * 获取总内存大小
     *
     * @return
     */
    public static long getTotalMem() {
        Log.v(null);
        // Only the first 1024 bytes of the file are read, which is enough as long as the MemTotal
        // line appears within them.
        final byte buffer[] = new byte[1024];
        try {
            final int len;
            FileInputStream is = new FileInputStream("/proc/meminfo");
            // An empty file makes read return -1, so the loop below does not run and the method
            // returns 0.
            len = is.read(buffer);
            is.close();
            // Scans byte by byte for the label and returns on the first match; if no match is
            // found in the bytes read, the result is 0.
            for (int i = 0; i < len; i++) {
                if (matchText(buffer, i, "MemTotal")) {
                    // Skips most of the eight-character label, leaving the index on its last
                    // letter; extractMemValue then moves on to the first digit. For a line
                    // "MemTotal:  3882876 kB" it returns 3882876 * 1024 bytes.
                    i += 7;
                    long total = extractMemValue(buffer, i);
                    Log.d("total memory:" + total);
                    return total;
                }
            }
        } catch (FileNotFoundException e) {
            return 0;
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    /**
     * Compares the characters of text against the bytes starting at index, one char per byte, so
     * it only matches ASCII text.
     */
    public static boolean matchText(byte[] buffer, int index, String text) {
        Log.v(null);
        int N = text.length();
        // The check is strict, so a match that would end exactly at the last byte of the buffer is
        // reported as false.
        if ((index + N) >= buffer.length) {
            return false;
        }
        for (int i = 0; i < N; i++) {
            if (buffer[index + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Skips non-digits until the first digit run on the current line, then reads that run as
     * kibibytes and returns it in bytes. If the line holds no digit before its newline or the
     * buffer ends, it returns 0.
     */
    public static long extractMemValue(byte[] buffer, int index) {
        while (index < buffer.length && buffer[index] != '\n') {
            if (buffer[index] >= '0'
                    && buffer[index] <= '9') {
                int start = index;
                index++;
                while (index < buffer.length && buffer[index] >= '0'
                        && buffer[index] <= '9') {
                    index++;
                }
                // The four-argument String constructor takes each byte as the low half of a char
                // with a high byte of 0, so the digits are copied as ASCII.
                String str = new String(buffer, 0, start, index - start);
                Log.d("" + Integer.parseInt(str) * 1024L);
                // The int is widened to long before the multiply, so the product is computed in 64
                // bits; for example 2048 gives 2097152.
                return ((long) Integer.parseInt(str)) * 1024;
            }
            index++;
        }
        return 0;
    }

    /**
     * 获取系统的可用内存
     *
     * @param context
     * @return
     */
    public static long getAvailMem(Context context) {
        Log.v(null);

        // The result is available memory in bytes, as the system reports it.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(mi);
        Log.d("" + mi.availMem);
        return mi.availMem;
    }

    /**
     * Any stored value other than 0 counts as airplane mode on; a missing setting defaults to 0,
     * which reads as off.
     */
    public static final boolean isAirplaneMode(Context context) {
        Log.v(null);
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static WifiManager getWifiManager(Context context) {
        Log.v(null);
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        Log.v(null);
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void closeWifi(Context context) {
        Log.v(null);
        WifiManager wm = getWifiManager(context);
        int status = wm.getWifiState();
        // The state is checked first so that a radio that is already off or turning off is left
        // alone; openWifi mirrors this for the disabled and disabling states.
        if (status == WifiManager.WIFI_STATE_ENABLED
                || status == WifiManager.WIFI_STATE_ENABLING) {
            wm.setWifiEnabled(false);
        }
    }

    public static void openWifi(Context context) {
        Log.v(null);
        WifiManager wm = getWifiManager(context);
        int status = wm.getWifiState();
        if (status == WifiManager.WIFI_STATE_DISABLED
                || status == WifiManager.WIFI_STATE_DISABLING) {
            wm.setWifiEnabled(true);
        }
    }

    /**
     * 关闭蓝牙
     */
    public static void closeBluetooth() {
        Log.v(null);
        setBluetoothEnabled(false);
    }

    /**
     * 开启蓝牙
     */
    public static void openBluetooth() {
        setBluetoothEnabled(true);
    }

    /**
     * Returns false when the device has no Bluetooth adapter; otherwise returns the result of the
     * enable or disable request itself, which can still be refused or finish later.
     */
    public static boolean setBluetoothEnabled(boolean enabled) {
        Log.v("enabled:" + enabled);
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            return false;
        }
        return enabled ? ba.enable() : ba.disable();
    }

    public static ActivityManager getActivityManager() {
        Log.v(null);
        if (sActivityManager == null) {
            sActivityManager = (ActivityManager) App.getApp().getSystemService(
                    Context.ACTIVITY_SERVICE);
        }
        return sActivityManager;
    }

    public static PackageManager getPackageManager() {
        Log.v(null);
        if (sPackageManager == null) {
            sPackageManager = App.getApp().getPackageManager();
        }
        return sPackageManager;
    }

    public static WindowManager getWindowManager() {
        Log.v(null);
        if (sWindowManager == null) {
            sWindowManager = (WindowManager) App.getApp().getSystemService(
                    Context.WINDOW_SERVICE);
        }
        return sWindowManager;
    }

    public static AlarmManager getAlarmManager() {
        Log.v(null);
        if (sAlarmManager == null) {
            sAlarmManager = (AlarmManager) App.getApp().getSystemService(Context.ALARM_SERVICE);
        }
        return sAlarmManager;
    }

    public static PowerManager getPowerManager() {
        Log.v(null);
        if (sPowerManager == null) {
            sPowerManager = (PowerManager) App.getApp().getSystemService(
                    Context.POWER_SERVICE);
        }
        return sPowerManager;
    }

    public static NotificationManager getNotificationManager() {
        Log.v(null);
        if (sNotificationManager == null) {
            sNotificationManager = (NotificationManager) App.getApp()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return sNotificationManager;
    }

    public static Vibrator getVibrator() {
        Log.v(null);
        if (sVibrator == null) {
            sVibrator = (Vibrator) App.getApp().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return sVibrator;
    }

    /**
     * 获取在运行的app进程列表
     */
    public static final List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        Log.v(null);
        List<ActivityManager.RunningAppProcessInfo> appList = null;

        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            appList = am.getRunningAppProcesses();
        } catch (Exception e) {
            // On any failure the error is shown through Utils.alert and the method returns null,
            // so callers must handle a null list.
            Utils.alert(context, e.getClass().getName(), "Error: " + e);
        }
        return appList;
    }

    /**
     * 获取在运行的app进程个数
     */
    public static final int getRunningAppProcessInfoNum(Context context) {
        Log.v(null);
        List<ActivityManager.RunningAppProcessInfo> appList = getRunningAppProcessInfo(context);
        // A null list from a failed lookup is reported as zero processes.
        if (appList == null) {
            return 0;
        } else {
            return appList.size();
        }
    }

    /**
     * 是否开启WIFI
     *
     * @param context
     * @return
     */
    public static boolean isWifiEnabled(Context context) {
        Log.v(null);
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        boolean isOpened = false;
        // A radio that is still enabling counts as enabled, while disabling and unknown states
        // count as disabled.
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:
                isOpened = true;
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                isOpened = false;
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                isOpened = true;
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                isOpened = false;
                break;
            default:
                isOpened = false;
        }
        return isOpened;
    }

    /**
     * 获取手机IMEI
     *
     * @param context
     * @return
     */
    public static String getDevicesId(Context context) {
        Log.v(null);
        if (sDevicesId == null) {
            TelephonyManager tManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            sDevicesId = tManager.getDeviceId();
        }
        return sDevicesId;
    }

    /**
     * 获取蓝牙状态，是否开启
     *
     * @param context
     * @return
     */
    public static boolean isBluetoothEnabled(Context context) {
        Log.v(null);
        BluetoothAdapter ba = null;
        try {
            ba = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
        	if(DevConfig.DEBUG)
        	    e.printStackTrace();
        }
        
        if (ba == null) {
            return false;
        }
        boolean isOpened = false;
        // Unlike isWifiEnabled, an adapter that is still turning on is reported as off; only
        // STATE_ON gives true.
        switch (ba.getState()) {
            case BluetoothAdapter.STATE_OFF:
                isOpened = false;
                break;
            case BluetoothAdapter.STATE_ON:
                isOpened = true;
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                isOpened = false;
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                isOpened = false;
                break;
            default:
                isOpened = false;
                break;
        }
        return isOpened;
    }

    /**
     * get phone imsi, when sim card have been changed phone imsi will changed
     *
     * @param context
     * @return
     */
    public static String getSubscriberId(Context context) {
        Log.v(null);
        if (sSubscriberId == null) {
            TelephonyManager tManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            sSubscriberId = tManager.getSubscriberId();
        }
        return sSubscriberId;
    }

    /**
     * get machine model
     *
     * @return
     */
    public static String getMachineModel() {
        Log.v(null);
        return Build.MODEL;
    }

    /**
     * get the app's version code as a string
     *
     * @param context
     * @return
     */
    public static String getBuildId(Context context) {
        Log.v(null);
        if (null == sBuildId) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                // versionCode is turned into a string; if the package lookup fails, sBuildId stays
                // null and the lookup is retried on the next call.
                sBuildId = packageInfo.versionCode + "";
            } catch (PackageManager.NameNotFoundException e) {
            	if(DevConfig.DEBUG)
            	    e.printStackTrace();
            }
        }
        return sBuildId;
    }

    /**
     * get the version code of the given package
     *
     * @param context
     * @return
     */
    public static int getTargetBuildId(Context context, String pkgname) {
        // Starts at 0, which is returned when the named package is not installed.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                            pkgname, PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * get version name
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        if (sVersionName == null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                                context.getPackageName(), PackageManager.GET_META_DATA);
                // String concatenation turns a null versionName into the text "null", and that
                // text is cached.
                sVersionName = packageInfo.versionName + "";

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return sVersionName;
    }

    /**
     * 安装APK
     *
     * @param context
     * @param absPath
     */
    public static void installApk(Context context, String absPath) {
        File apkFile = new File(absPath);
        // A missing file is silently ignored; the File overload below has no such check.
        if (apkFile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            // No FLAG_ACTIVITY_NEW_TASK is added here or in the other installer and uninstaller,
            // so the context passed in must be one that can start activities without it.
            context.startActivity(i);
        }
    }

    /**
     * 安装APK
     *
     * @param context
     * @param apkFile
     *            需要安装的apk文件
     */
    public static void installApk(Context context, File apkFile) {
        Log.d("apk file:" + apkFile.toString());
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    /**
     * 卸载APK
     *
     * @param context
     * @param pkgName
     */
    public static void uninstallPackage(Context context, String pkgName) {
        // Builds a "package:" URI for the package name, which ACTION_DELETE uses to pick the app
        // to remove.
        Uri packageURI = Uri.fromParts("package", pkgName, null);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(uninstallIntent);
    }

    /**
     * 获取星级评比的图片
     * 当星级评比以drawable/id形式提供时
     *
     * @param context
     * @param rateImgOn
     * @param rateImgOff
     * @param rateImgHalf
     * @param rateValue
     * @return
     */
    public static Bitmap getRatingBitmap(Context context, int rateImgOn, int rateImgOff,
            int rateImgHalf, Double rateValue) {
        Log.v(null);

        // The whole part of the rating gives the number of full stars; any fraction above it gives
        // a single half star. For 3.5 the row is three full stars, one half and one empty; for 3.0
        // it is three full and two empty.
        int starOnNum = rateValue.intValue(); // 需要显示的满星的个数
        boolean drawHalfStar = false;

        if (rateValue > rateValue.intValue()) {
            drawHalfStar = true;
        }

        // All three resources must be bitmap drawables, or these casts throw a ClassCastException.
        BitmapDrawable starOn = (BitmapDrawable) context.getResources().getDrawable(rateImgOn);
        BitmapDrawable starOff = (BitmapDrawable) context.getResources().getDrawable(rateImgOff);
        BitmapDrawable starHalf = (BitmapDrawable) context.getResources().getDrawable(
                rateImgHalf);

        // The bitmap is five star widths wide and two pixels taller than one star; the star widths
        // are taken from the full-star image, so the other two images are expected to have the
        // same size.
        Bitmap b = Bitmap.createBitmap(starOn.getIntrinsicWidth() * 5,
                starOn.getIntrinsicHeight() + 2, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(b);
        Paint paint = new Paint();

        int offset = starOn.getIntrinsicWidth();

        // Always draws five slots; a rating of 5 or above fills them all with full stars, and a
        // negative rating leaves them all empty.
        for (int i = 0; i < 5; i++) {
            int left = i * offset;
            if (i < starOnNum) {
                canvas.drawBitmap(starOn.getBitmap(), left, 0, paint);
            } else {
                if (drawHalfStar) {
                    canvas.drawBitmap(starHalf.getBitmap(), left, 0, paint); // need half pic
                    // The flag is cleared after use so that only the first slot after the full
                    // stars gets the half image.
                    drawHalfStar = false;
                } else {
                    canvas.drawBitmap(starOff.getBitmap(), left, 0, paint);
                }
            }
        }
        return b;
    }

    /**
     * 获取网络运营商名称：中国移动，中国联通，中国电信
     *
     * @param context
     * @return
     */
    public static String getNetworkOperatorName(Context context) {
        if (sOperatorName == null) {
            TelephonyManager tManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            sOperatorName = tManager.getNetworkOperatorName();
        }
        return sOperatorName;
    }

    /**
     * 获取当前使用的语言
     *
     * @return
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public static boolean isMarketInstalled(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        boolean install = false;
        try {
            // Reports true only when this exact package is present; the result picks between a
            // market: URI and a web URL in the two methods below.
            pm.getPackageInfo("com.google.android.gm", 0);
            install = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return install;
    }

    public static void viewMarketAppDetail(String packageName) {
        Context context = App.getApp();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isMarketInstalled(context)) {
            // Opens the store app when the package check passes, otherwise the web page;
            // FLAG_ACTIVITY_NEW_TASK is needed because App.getApp() is not an activity.
            intent.setData(Uri.parse("market://details?id=" + packageName));
        } else {
            intent.setData(Uri.parse("http://market.android.com/details?id=" + packageName));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void viewTeamApp(String team) {
        Context context = App.getApp();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isMarketInstalled(context)) {
            // The team name is wrapped in quotes inside a pub: search query, and the whole string
            // then goes through String.format.
            intent.setData(Uri.parse(String.format("market://search?q=pub:\"" + team + "\"")));
        } else {
            intent.setData(Uri.parse(String.format("http://market.android.com/search?q=pub:\"" + team + "\"")));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转到网页
     *
     * @param website
     */
    public static void viewWebpage(String website) {
        // A null or empty address does nothing rather than starting an intent with an empty URI.
        if (!TextUtils.isEmpty(website)) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getApp().startActivity(i);
        }
    }

    public static void viewAppDetail(String packageName) {
        Context context = App.getApp();
        Intent intent = new Intent();
        // Three cases by API level: from 9 the settings details action with a "package:" URI, at 8
        // a view intent with the "pkg" extra, and below 8 the older extra key. Both view intents
        // name the settings component directly.
        if (isGBSDK()) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + packageName));
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.applications.InstalledAppDetails"));
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            if (isFroyoSDK()) {
                intent.putExtra("pkg", packageName);
            } else {
                intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
            }
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.InstalledAppDetails"));
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        Log.v(null);

        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent();
        intent.setPackage(packageName);
        // Asks for any activity in that package, so an installed package that declares no
        // activities is reported as not installed.
        List<ResolveInfo> result = packageManager.queryIntentActivities(intent, 0);

        return (result != null && result.size() > 0);
    }

    public static boolean isSystemPackage(final ApplicationInfo pkg) {
        Log.v(null);
        // FLAG_SYSTEM has the value 1, so the masked flags equal 1 exactly when the system bit is
        // set.
        return (pkg.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
    }

    /**
     * Convert Dip to Pixel
     *
     * @param dip
     * @return
     */
    public static int getPixByDip(float dip) {
        DisplayMetrics metrics = new DisplayMetrics();
        // setToDefaults fills in the default device density rather than the metrics of a
        // particular display or resource set.
        metrics.setToDefaults();
        // The product is truncated, not rounded: with density 1.5, 3 dip gives 4.5, which becomes
        // 4 pixels.
        return (int) (metrics.density * dip);
    }

    /**
     * Convert Pixel to sp
     *
     * @param pix
     * @return
     */
    public static int getSpByPix(float pix) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        // Divides by the same default density and truncates, so with density 2.0 a value of 5
        // gives 2.
        return (int) (pix / metrics.density);
    }

    public static InputMethodManager getInputMethodManager() {
        return (InputMethodManager) App.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideInputKeyBoard(View v) {
        InputMethodManager imm = SysUtils.getInputMethodManager();
        // Null views are ignored; the hide request uses the view's window token, so it only takes
        // effect while the view is attached to a window.
        if (imm != null && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showInputKeyBoard(View v) {
        InputMethodManager imm = SysUtils.getInputMethodManager();
        if (imm != null && v != null) {
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * 执行命令，并输出其结果
     *
     * @param cmd
     */
    public static void execCommand(String cmd) {
        try {
            // The command runs as a separate process; only its standard output is read, line by
            // line, until it closes, and any exception is printed and swallowed.
            Process p = Runtime.getRuntime().exec(cmd);

            InputStream is = p.getInputStream();
            BufferedReader read = new BufferedReader(new InputStreamReader(is));
            // The first line is logged here, and the loop logs every line after it.
            Log.d("line:" + read.readLine());
            String line = null;
            while ((line = read.readLine()) != null) {
                Log.d("line:" + line);
            }
            read.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在ListView FooterView 放置一个空TextView，起到划线作用
     */
    public static void enableListBottomLine(Context context, ListView listView) {
        if (context != null && listView != null) {
            TextView emptyView = new TextView(context);
            // The footer is two pixels tall but set to GONE, so it takes no space.
            emptyView.setHeight(2);
            emptyView.setVisibility(View.GONE);
            listView.addFooterView(emptyView);
        }
    }

    /**
     * 退到后台
     *
     * @param activity
     */
    public static void toBack(Activity activity) {
        // Passing true whenever the activity is not the task root, and false when it is, means the
        // whole task is moved to the back in both cases.
        activity.moveTaskToBack(!activity.isTaskRoot());
    }

    public static void toHome() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required because the launch comes from the application context, not from an
        // activity.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        App.getApp().startActivity(homeIntent);
    }

    public static void sleep(long millis) {
        try {
            // An interrupt ends the sleep early; the exception is only printed in debug builds and
            // is not passed on.
            Thread.sleep(millis);
        } catch (InterruptedException ie) {
        	if(DevConfig.DEBUG)
        	ie.printStackTrace();
        }
    }

    /**
     * 保持CPU运行 获取到锁后，务必在使用后释放锁
     *
     * @param context
     */
    public static PowerManager.WakeLock acquireWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Holds a partial wake lock so the CPU keeps running while the screen may turn off; the
        // caller must pass the returned lock to releaseWakeLock when done.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "PansiMsg Backup_Restore");
        // With reference counting off, one release frees the lock no matter how many times acquire
        // was called.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
        return wakeLock;
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        // Skips null locks and locks that are no longer held, so calling this more than once has
        // no further effect.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public static long getInstalledTime() {
        String sourceDir = App.getApp().getApplicationInfo().sourceDir;
        Log.d("sourceDir:" + sourceDir);
        File file = new File(sourceDir);
        // Uses the modification time of the installed APK file in milliseconds since the epoch;
        // File.lastModified returns 0 if the file cannot be read.
        return file.lastModified();
    }

    /**
     * get IMEI
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        // Same lookup and cache as getDevicesId, so the two methods always return the same value.
        if (sDevicesId == null) {
            TelephonyManager tManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            sDevicesId = tManager.getDeviceId();
        }

        return sDevicesId;
    }

    /**
     * get country code, example.
     * <ul>
     * <li>CN</li>
     * <li>US</li>
     * <li>JP</li>
     * <li>KR</li>
     * <li>FR</li>
     * </ul>
     */
    public static String getCountryCode() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    public static boolean isPhoneEngaged() {
        TelephonyManager telephony =
                (TelephonyManager) App.getApp().getSystemService(Context.TELEPHONY_SERVICE);

        // The non-short-circuit | calls getCallState twice; the result is true while a call is
        // active or ringing, and false when idle.
        return ((telephony.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) |
                (telephony.getCallState() == TelephonyManager.CALL_STATE_RINGING));
    }

    /**
     * get available internal Memory Size
     *
     * @return
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Block size and count are both longs, so the product is computed in 64 bits and does not
        // overflow on large volumes.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static long getAvailableExternalMemorySize() {
        // -1 marks missing or unmounted external storage, so callers can tell it apart from a full
        // volume that reports 0.
        if (isExternalStorageAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }


    public static long getTotalExternalMemorySize() {
        if (isExternalStorageAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * check external storage whether existed
     *
     * @return
     */
    public static boolean isExternalStorageAvailable() {
        // Both conditions must hold: the directory exists and its state is MEDIA_MOUNTED. A
        // read-only mount reports a different state and gives false.
        boolean isSDExist = Environment.getExternalStorageDirectory().exists();
        if (!isSDExist) {
            return false;
        }

        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            return true;
        }

        return false;
    }
}
