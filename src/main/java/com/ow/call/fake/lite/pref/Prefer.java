/*
 * Wraps the app's default shared preferences with typed getters and setters for call settings and
 * the ad tip counter. Each getter reads once and caches the value in a static field; each setter
 * commits synchronously and clears that cache, so the next read picks up the stored value. init
 * seeds the ringtone with the system default only on first run, guarded by a stored flag.
 */
package com.ow.call.fake.lite.pref;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.ow.call.fake.lite.App;

public class Prefer {
	
	private static final String KEY_LAST_NAME = "key_last_name";
	private static final String KEY_LAST_NUMBER = "key_last_number";
	private static final String KEY_LAST_PHOTO_URI = "key_last_photo_uri";
	private static final String KEY_CLOSE_AFTER_DONE = "key_close_after_done";
	private static final String KEY_WHEN_TYPE = "key_when_type";
	private static final String KEY_NEED_VIBRATE = "key_need_vibrate";
	private static final String KEY_RINGTONE_URI = "key_ringtone_uri";
	private static final String KEY_SAVE_CALL_LOGS = "key_save_call_logs";
	private static final String KEY_TIPS_COUNT_OF_SET_AD = "key_tips_count_of_set_ad";
	private static final String KEY_INITED = "key_inited";
	
	/**
	 * Created lazily from App.getApp(), so the application object must exist before any preference
	 * is read.
	 */
	private static SharedPreferences sDefaultPref = null;
	
	private static String sLastName = null; 
	private static String sLastNumber = null;
	private static Uri sLastPhotoUri = null;
	private static Boolean sCloseAfterDone = null;
	private static Integer sWhenType = null;
	private static Boolean sNeedVibrate = null;
	private static Uri sRingtoneUri = null;
	private static Boolean sSaveCallLogs = null;
	private static Integer sTipsCountOfSetAd = null;
	
	public static SharedPreferences getPref () {
		if (sDefaultPref == null) {
			sDefaultPref = PreferenceManager.getDefaultSharedPreferences(App.getApp());
		}
		return sDefaultPref;
	}
	
	/**
	 * Without this call a fresh install has no ringtone stored and getRingtoneUri returns null.
	 */
	public static void init () {
		boolean inited = getPref().getBoolean(KEY_INITED, false);
		if (!inited) {
			setRingtoneUri(Settings.System.DEFAULT_RINGTONE_URI);
			getPref().edit().putBoolean(KEY_INITED, true).commit();
		}
	}
	
	public static String getLastName () {
		if (sLastName == null) {
			// A stored null leaves the cache null, so each call rereads the preference.
			sLastName = getPref().getString(KEY_LAST_NAME, null);
		}
		return sLastName;
	}
	
	public static boolean setLastName (final String lastName) {
		boolean result = getPref().edit().putString(KEY_LAST_NAME, lastName).commit();
		sLastName = null;
		return result;
	}
	
	public static String getLastNumber () {
		if (sLastNumber == null) {
			sLastNumber = getPref().getString(KEY_LAST_NUMBER, null);
		}
		return sLastNumber;
	}
	
	public static boolean setLastNumber (final String lastNumber) {
		boolean result = getPref().edit().putString(KEY_LAST_NUMBER, lastNumber).commit();
		sLastNumber = null;
		return result;
	}
	
	public static Uri getLastPhotoUri () {
		if (sLastPhotoUri == null) {
			String uri = getPref().getString(KEY_LAST_PHOTO_URI, null);
			// A missing value stays null instead of being parsed.
			sLastPhotoUri = (uri == null) ? null : Uri.parse(uri);
		}
		return sLastPhotoUri;
	}
	
	public static boolean setLastPhotoUri (final Uri lastPhotoUri) {
		boolean result = getPref().edit().putString(KEY_LAST_PHOTO_URI, 
				lastPhotoUri == null ? null : lastPhotoUri.toString()).commit();
		sLastPhotoUri = null;
		return result;
	}
	
	public static boolean isCloseAfterDone () {
		if (sCloseAfterDone == null) {
			sCloseAfterDone = getPref().getBoolean(KEY_CLOSE_AFTER_DONE, true);
		}
		return sCloseAfterDone;
	}
	
	public static boolean setCloseAfterDone (final boolean closeAfterDone) {
		boolean result = getPref().edit().putBoolean(KEY_CLOSE_AFTER_DONE, closeAfterDone).commit();
		sCloseAfterDone = null;
		return result;
	}
	
	public static int getWhenType () {
		if (sWhenType == null) {
			// Defaults to 0 when never set.
			sWhenType = getPref().getInt(KEY_WHEN_TYPE, 0);
		}
		return sWhenType;
	}
	
	public static boolean setWhenType (final int whenType) {
		boolean result = getPref().edit().putInt(KEY_WHEN_TYPE, whenType).commit();
		sWhenType = null;
		return result;
	}
	
	public static boolean isNeedVibrate () {
		if (sNeedVibrate == null) {
			sNeedVibrate = getPref().getBoolean(KEY_NEED_VIBRATE, true);
		}
		return sNeedVibrate;
	}
	
	public static boolean setNeedVibrate (final boolean needVibrate) {
		boolean result = getPref().edit().putBoolean(KEY_NEED_VIBRATE, needVibrate).commit();
		sNeedVibrate = null;
		return result;
	}
	
	public static Uri getRingtoneUri () {
		if (sRingtoneUri == null) {
			String uri = getPref().getString(KEY_RINGTONE_URI, null);
			// Unlike getLastPhotoUri, an empty stored string also yields null here.
			sRingtoneUri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
		}
		return sRingtoneUri;
	}
	
	public static boolean setRingtoneUri (final Uri uri) {
		boolean result = getPref().edit().putString(KEY_RINGTONE_URI, 
				uri == null ? null : uri.toString()).commit();
		sRingtoneUri = null;
		return result;
	}
	
	public static boolean isSaveCallLogs () {
		if (sSaveCallLogs == null) {
			sSaveCallLogs = getPref().getBoolean(KEY_SAVE_CALL_LOGS, true);
		}
		return sSaveCallLogs;
	}
	
	public static boolean setSaveCallLogs (final boolean saveCallLogs) {
		boolean result = getPref().edit().putBoolean(KEY_SAVE_CALL_LOGS, saveCallLogs).commit();
		sSaveCallLogs = null;
		return result;
	}
	
	public static int getTipsCountOfSetAd () {
		if (sTipsCountOfSetAd == null) {
			// Defaults to 0, the starting point for the counter used by AdUtils.tipToSetAdShow.
			sTipsCountOfSetAd = getPref().getInt(KEY_TIPS_COUNT_OF_SET_AD, 0);
		}
		return sTipsCountOfSetAd;
	}
	
	public static boolean setTipsCountOfSetAd (final int count) {
		boolean result = getPref().edit().putInt(KEY_TIPS_COUNT_OF_SET_AD, count).commit();
		sTipsCountOfSetAd = null;
		return result;
	}
}
