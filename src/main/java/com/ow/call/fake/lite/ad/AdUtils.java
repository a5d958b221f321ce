/*
 * Decides whether the banner ad is shown, builds the AdMob banner view, and checks at runtime that
 * the installed package still declares the expected publisher id, network permissions and ad
 * activity, ending the process when a check fails. The publisher id used by createAdView and
 * serviceCheckMe is DES-encrypted, and its key is kept in shared preferences with padding bytes,
 * so initSecretKey must store the key before either can decrypt. Preference values are cached in
 * static fields that each setter clears, so the next getter rereads storage. showAd layers a
 * remote config flag over a just-installed grace period, the user's like-ad choice and a delay
 * since the last ad click.
 */
package com.ow.call.fake.lite.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;
import com.ow.call.fake.lite.App;
import com.ow.call.fake.lite.Log;
import com.ow.call.fake.lite.R;
import com.ow.call.fake.lite.pref.Prefer;
import com.ow.call.fake.lite.util.SysUtils;

public class AdUtils {
	
	public static final byte[] sPushId = {'p','u','b','l','i','s','h','e','r','_','i','d'};
	
	/**
	 * Base64 form of the publisher id that checkMe compares with the manifest meta-data; decoding
	 * it needs no key.
	 */
	public static final String sBase64PushId = "YTE0ZTlhYTM1MTY0Zjc2";
	
	// mNV4g4EsBQFnZU2mgztaaQ==
	public static final String sDESPushId = "mNV4g4EsBQFnZU2mgztaaQ==";
	// LBPEAv0Whb8=
	public static final String sSecretKey = "LBPEAv0Whb8=";
	
	private static final String KEY_LIKE_AD = "key_like_ad";
	private static final String KEY_LAST_CLICK_AD_TIME = "key_last_click_ad_time";
	private static final String KEY_KEY = "key_key";
	private static final String KEY_INSTALLED_TIME = "key_installed_time";
	
	/**
	 * Lazy caches where null means not read yet; sJustInstalled is computed once per process and
	 * never reset.
	 */
	private static Boolean sJustInstalled = null;
	private static Boolean sLikeAd = null;
	private static Long sLastClickAdTime = null;
	private static byte[] sKey = null;
	private static Long sInstalledTime = null;
	
	/**
	 * The second encoding uses the key generated on the line above, not the key held in
	 * preferences.
	 */
	public static void printEncode (String pid) {
		String key = encodeSecretKey();
		String id1 = encodePublishId_1(pid);
		String id2 = encodePublishId_2(pid, key);
		Log.d("encodeKey:<" + key + "> publishId1:<" + id1 + "> publishId2:<" + id2 + ">");
	}
	
	// 生成加密密钥算法
	public static String encodeSecretKey () {
		String key = null;
		try {
			// Any exception is swallowed, so the result is null when key generation fails.
			key = Base64.encode(DES.getSecretKey());
		} catch(Exception e) {}
		return key;
	}
	
	// 编码pid算法：simple
	public static String encodePublishId_1 (final String pid) {
		return Base64.encode(pid.getBytes());
	}
	
	
	// 编码pid算法，用使用加密密钥加密
	public static String encodePublishId_2 (final String pid, final String base64EncodeKey) {
		String pid1 = null;
		try {
			// The pid bytes use the platform default charset; any failure in decoding or
			// encryption returns null.
			pid1 = Base64.encode(DES.encryptData(pid.getBytes(), Base64.decode(base64EncodeKey))); 
		}catch (Exception e) {
		}
		return pid1;
	}
	
	public static AdView createAdView (final Activity activity) {
		AdView adView = null;
        try {
        	// Decryption depends on the key stored by initSecretKey; any exception here makes the
        	// method return null, so callers must handle a missing view.
        	final String publishID = new String(DES.decryptData(Base64.decode(sDESPushId), getKey()));
        	Log.d("publish id:" + publishID);
        	// Landscape gets IAB_BANNER and portrait the narrower BANNER.
        	boolean isLandscape = (activity.getResources().getConfiguration().orientation 
					== android.content.res.Configuration.ORIENTATION_LANDSCAPE);
        	Log.d("isLandscape:" + isLandscape);
        	adView = new AdView(activity, 
					isLandscape ? AdSize.IAB_BANNER : AdSize.BANNER, 
					publishID);
        	
        } catch (Exception e) {
        	e.printStackTrace();
        	adView = null;
        }
        return adView;
	}
	
	/**
	 * Fallback used by showAd when the remote "show_ad" parameter is empty: hidden while just
	 * installed, shown if the user likes ads, otherwise hidden inside a fixed window of epoch
	 * milliseconds and, outside it, shown once the click delay has passed.
	 */
	private static boolean defaultShowAd () {
		boolean result = false;
		if (isJustInstalled()) {
			result = false;
		} else if (isLikeAd()) {
			result = true;
		} else {
			long now = System.currentTimeMillis();
			if (now > 1316091774483L && now < 1320152666243L) {
				result = false;
			} else if (showAdIfDontLikeAd()) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Order matters: the install grace period wins over the like-ad choice, which wins over the
	 * remote flag.
	 */
	public static boolean showAd () {
		boolean result = false;
		if (isJustInstalled()) {
			result = false;
		} else if (isLikeAd()) {
			result = true;
		} else {
			// An empty or missing value falls back to defaultShowAd, "true" in any case applies
			// the click delay, and any other value keeps the result false.
			String show = MobclickAgent.getConfigParams(App.getApp(), "show_ad");
			if (TextUtils.isEmpty(show)) {
				result = defaultShowAd ();
			} else if (show.equalsIgnoreCase("true")) {
				result = showAdIfDontLikeAd();
			}
		}
		return result;
	}
	
	private static boolean showAdIfDontLikeAd () {
		Context ctx = App.getApp();
		long lastClickTime = getLastClickAdTime();
		long now = System.currentTimeMillis();
		// Default of two days, 172,800,000 ms, which still fits in an int; a missing or unparsable
		// remote value keeps it.
		long delayTime = 1000 * 60 * 60 * 24 * 2;
		try {
			delayTime = Long.valueOf(MobclickAgent.getConfigParams(
					ctx, "delay_time_if_dont_like_ad"));
		} catch (Exception e) {}
		
		// With no click stored the time is 0, so ads show at once; after a click at time t with
		// the default delay, a check at t plus one day returns false.
		return (Math.abs(now - lastClickTime) > delayTime);
	}
	
	/**
	 * The first call with no stored time records now, so a fresh install counts as just installed
	 * for 6 hours (21,600,000 ms); the result is cached, so crossing the 6-hour mark within one
	 * process does not change it.
	 */
	private static boolean isJustInstalled () {
		
		if (sJustInstalled == null) {
			long now = System.currentTimeMillis();
			long lastInstalledTime = getInstalledTime();
			if (lastInstalledTime < 0) {
				lastInstalledTime = now;
				setInstalledTime(lastInstalledTime);
			}
			sJustInstalled = (Math.abs(now - lastInstalledTime)
					< 1000 * 60 * 60 * 6);
		}
		
		return sJustInstalled;
	}
	
	/**
	 * Because the check is count <= 3, the tip is shown for counts 0 through 3, four times in all.
	 */
	private static int sTipsCountOfSetAd = 3;
	public static void tipToSetAdShow (Context ctx) {
		int count = Prefer.getTipsCountOfSetAd();
		if (count <= sTipsCountOfSetAd) {
			Toast.makeText(ctx, R.string.tips_for_set_ad, Toast.LENGTH_LONG)
			.show();
			Prefer.setTipsCountOfSetAd(count + 1);
		}
	}
	
	/**
	 * Stores the built-in key only when none is stored yet, so it does not overwrite an existing
	 * key.
	 */
	public static void initSecretKey () {
		
		byte[] b = getKey();
		if (b == null || 1 > b.length) {
			try {
				setKey(Base64.decode(sSecretKey));
			} catch (Exception e) {
				Log.d(e.getMessage());
			}
		}
	}
	
	/**
	 * checkMe may end the process, so it runs on a low-priority thread rather than the caller's.
	 */
	public static void asyncCheckMe () {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				AdUtils.checkMe();
			}
		});
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
	// service 里面使用
	public static void asyncServiceCheckMe () {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				AdUtils.serviceCheckMe();
			}
		});
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
	/**
	 * Checks in order that the manifest meta-data matches the Base64 publisher id, that INTERNET
	 * and ACCESS_NETWORK_STATE are granted, and that AdActivity is declared; the first failing
	 * check calls killSelf and returns.
	 */
	public static void checkMe () {
		
		PackageManager pm = SysUtils.getPackageManager();
		ApplicationInfo appInfo = null;
		
		try {
			appInfo = pm.getApplicationInfo(App.getApp().getPackageName(), 
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			appInfo = null;
		}
		
		if (null == appInfo) {
			killSelf ();
			return;
		}
		
		String myPublishID = appInfo.metaData.getString("ADMOB_PUBLISHER_ID");
		final String publishID = new String(Base64.decode(sBase64PushId));
		Log.d("publish id:" + publishID);
		
		// 检查pushid
		if (!publishID.equals(myPublishID)) {
			killSelf ();
			return;
		}
		
			
		// 验证internet权限
		if (pm.checkPermission("android.permission.INTERNET", App.getApp().getPackageName()) == PackageManager.PERMISSION_DENIED) {
			killSelf ();
			return;
		}
		
			
		// 验证 access_network_state 权限
		if (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", App.getApp().getPackageName()) == PackageManager.PERMISSION_DENIED) {
			killSelf();
			return;
		}
			
		// check activity
		ActivityInfo actInfo = null;
		try {
			actInfo = pm.getActivityInfo(
					new ComponentName(App.getApp(), "com.google.ads.AdActivity"), 
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			actInfo = null;
		}
			
		if (null == actInfo) {
			killSelf ();
			return;
		}
		
	}
	
	/**
	 * Same checks as checkMe, but the expected id is decrypted with the stored key, so a
	 * decryption failure, for example before initSecretKey ran, also ends the process.
	 */
	public static void serviceCheckMe () {

		PackageManager pm = SysUtils.getPackageManager();
		ApplicationInfo appInfo = null;
    	
		try {
			appInfo = pm.getApplicationInfo(App.getApp().getPackageName(), 
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			appInfo = null;
		}
		
		if (null == appInfo) {
			killSelf ();
			return;
		}
		
		String myPublishID = appInfo.metaData.getString("ADMOB_PUBLISHER_ID");
		final String publishID;
		try {
			
			publishID = new String(
					DES.decryptData(Base64.decode(sDESPushId), getKey()));
			Log.d("id:" + publishID);
			
		} catch (Exception e) {
			killSelf ();
			return;
		}
    	
    	// 检查pushid
    	if (!publishID.equals(myPublishID)) {
    		killSelf ();
    		return;
    	}

    	// 验证internet权限
    	if (pm.checkPermission("android.permission.INTERNET", App.getApp().getPackageName()) == PackageManager.PERMISSION_DENIED) {
    		killSelf ();
    		return;
    	}

    	// 验证 access_network_state 权限
    	if (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", App.getApp().getPackageName()) == PackageManager.PERMISSION_DENIED) {
    		killSelf();
    		return;
    	}

    	// check activity
    	ActivityInfo actInfo = null;
    	try {
    		actInfo = pm.getActivityInfo(
    				new ComponentName(App.getApp(), "com.google.ads.AdActivity"), 
    				PackageManager.GET_META_DATA);
    	} catch (NameNotFoundException e) {
    		actInfo = null;
    	}

    	if (null == actInfo) {
    		killSelf ();
    		return;
    	}
    	
	}
	
	/**
	 * On the branch chosen by SysUtils.isFroyoSDK the process is killed and the VM exited with
	 * that value; otherwise the package is restarted through ActivityManager.
	 */
	public static void killSelf () {
		Log.d(null);
    	Context ctx = App.getApp();
    	if (SysUtils.isFroyoSDK()) {
    		int pid = android.os.Process.myUid();
    		android.os.Process.killProcess(pid);
    		System.exit(pid);
    	} else {
    		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
    		am.restartPackage(ctx.getPackageName());
    	}
    }
	
	public static boolean isLikeAd () {
		if (sLikeAd == null) {
			// Defaults to true when the preference was never set.
			sLikeAd = Prefer.getPref().getBoolean(KEY_LIKE_AD, true);
		}
		return sLikeAd;
	}
	
	public static boolean setLikeAd (final boolean likeAd) {
		// Commits synchronously and clears the cache so the next isLikeAd rereads storage; returns
		// the commit result.
		boolean result = Prefer.getPref().edit().putBoolean(KEY_LIKE_AD, likeAd).commit();
		sLikeAd = null;
		return result;
	}
	
	public static Long getLastClickAdTime () {
		if (sLastClickAdTime == null) {
			sLastClickAdTime = Prefer.getPref().getLong(KEY_LAST_CLICK_AD_TIME, 0);
		}
		return sLastClickAdTime;
	}
	
	public static boolean setClickAdTime (final long time) {
		boolean result = Prefer.getPref().edit().putLong(KEY_LAST_CLICK_AD_TIME, time).commit();
		sLastClickAdTime = null;
		return result;
	}
	
	// 每个密钥字节后插入一个随机字节
	public static void setKey (final byte[] key) {
		// A key {k0, k1} is stored as {k0, r0, k1, r1}; values of Math.random() * 256 above 127
		// wrap to negative bytes, which getKey discards anyway.
		byte[] b = new byte[key.length * 2];
		for (int i = 0; i < key.length; i ++) {
			b[i * 2] = key[i];
			b[i * 2 + 1] = (byte)Math.abs(Math.random() * 256);
		}
		String value = Base64.encode(b);
		Prefer.getPref().edit().putString(KEY_KEY, value).commit();
		Log.d("setKey() key:" + value);
		sKey = null;
	}
	
	/**
	 * Returns the cached key, or decodes the stored value and keeps only even-indexed bytes, so 16
	 * stored bytes yield an 8-byte key; returns null when nothing is stored.
	 */
	public static byte[] getKey () {
		byte[] result = null;
		if (sKey != null) {
			result = sKey;
		} else {
			String value = Prefer.getPref().getString(KEY_KEY, null);
			Log.d("getKey() key:" + value);
			if (!TextUtils.isEmpty(value)) {
				byte[] b = Base64.decode(value);
				result = new byte[b.length / 2];
				for (int i = 0; i < b.length; i += 2) {
					result[i / 2] = b[i];
				}
				sKey = result;
			}
		}
		return result;
	}
	
	public static Long getInstalledTime () {
		if (sInstalledTime == null) {
			// -1 marks that no install time has been recorded; isJustInstalled depends on this
			// sentinel.
			sInstalledTime = Prefer.getPref().getLong(KEY_INSTALLED_TIME, -1);
		}
		return sInstalledTime;
	}
	
	public static boolean setInstalledTime (final long time) {
		boolean result = Prefer.getPref().edit().putLong(KEY_INSTALLED_TIME, time).commit();
		sInstalledTime = null;
		return result;
	}
}
