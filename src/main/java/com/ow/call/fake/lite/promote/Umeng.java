/*
 * Wraps MobclickAgent for the app. It builds a custom ad banner from online config values, or
 * returns null when those values are incomplete. It refreshes the online config and error reports
 * at most once a day, gated by a timestamp kept in preferences. It also forwards activity pause
 * and resume. The timestamp is read lazily into a static cache, and saving it clears that cache so
 * the next read goes back to preferences.
 */
package com.ow.call.fake.lite.promote;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengConstants;
import com.ow.call.fake.lite.App;
import com.ow.call.fake.lite.Log;
import com.ow.call.fake.lite.R;
import com.ow.call.fake.lite.ad.AdUtils;
import com.ow.call.fake.lite.pref.Prefer;
import com.ow.call.fake.lite.util.SysUtils;

public class Umeng {
	/**
	 * Create the Umeng custom ad view from the online config. Returns null when
	 * the config lacks a complete ad.
	 */
	public static View createCustomAdView(final Context context) {
		final View view;

		// A missing or non-numeric count leaves adCountInteger at 0, which forces the unindexed
		// keys below.
		String adCount = MobclickAgent.getConfigParams(context, "old_ad_count");
		int adCountInteger = 0;
		try {
			adCountInteger = Integer.valueOf(adCount);
		} catch (Exception e) {
		}
		String adName;
		String adDescription;
		final String adWebsite;
		final String adPkgName;
		// Uses the unindexed keys when there are no numbered ads, and otherwise still about one
		// time in three, since Math.random() * 3 lies in [0,3) and only [2,3) passes.
		if (adCountInteger < 1 || (Math.random() * 3) >= 2) {
			adName = MobclickAgent.getConfigParams(context, "ad_name");
			adDescription = MobclickAgent.getConfigParams(context, "ad_description");
			adPkgName = MobclickAgent.getConfigParams(context, "ad_package_name");
			adWebsite = MobclickAgent.getConfigParams(context, "ad_website");
		} else {
			// Math.random() is below 1, so the index runs from 0 to count - 1; for example, count
			// 3 and random 0.7 give index 2 and keys such as "ad_name_2".
			int adIndex = (int) (Math.random() * adCountInteger);
			adName = MobclickAgent.getConfigParams(context, "ad_name_" + adIndex);
			adDescription = MobclickAgent.getConfigParams(context, "ad_description_" + adIndex);
			adPkgName = MobclickAgent.getConfigParams(context, "ad_package_name_" + adIndex);
			adWebsite = MobclickAgent.getConfigParams(context, "ad_website_" + adIndex);
		}
		// An ad needs a name, a description and at least one target, a package or a website;
		// otherwise null is returned and a failure event is logged.
		if (!TextUtils.isEmpty(adName) && !TextUtils.isEmpty(adDescription) && (!TextUtils.isEmpty(adPkgName) || !TextUtils.isEmpty(adWebsite))) {
			LinearLayout adLayout = new LinearLayout(context);
			// The 320 by 50 dip banner is split into a 260 dip text column and a 60 dip click
			// image, placed side by side.
			adLayout.setLayoutParams(new LinearLayout.LayoutParams(SysUtils.getPixByDip(320), SysUtils.getPixByDip(50)));
			adLayout.setOrientation(LinearLayout.HORIZONTAL);
			adLayout.setBackgroundResource(R.drawable.admob_bg);
			int adLayoutPadding = SysUtils.getPixByDip(1);
			adLayout.setPadding(adLayoutPadding, adLayoutPadding, adLayoutPadding, adLayoutPadding);

			LinearLayout textLayout = new LinearLayout(context);
			textLayout.setLayoutParams(new LinearLayout.LayoutParams(SysUtils.getPixByDip(260), SysUtils.getPixByDip(50)));
			textLayout.setOrientation(LinearLayout.VERTICAL);

			TextView nameView = new TextView(context);
			nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			nameView.setText(adName);
			nameView.setTextColor(Color.WHITE);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			nameView.setLines(1);
			int textViewPadding = SysUtils.getPixByDip(8);
			nameView.setPadding(textViewPadding, 0, 0, 0);

			TextView descriptionView = new TextView(context);
			// The description fills the height left below the one-line name and shows up to two
			// lines, centered vertically.
			descriptionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			descriptionView.setText(adDescription);
			descriptionView.setTextColor(Color.WHITE);
			descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			descriptionView.setMaxLines(2);
			descriptionView.setGravity(Gravity.CENTER_VERTICAL);
			descriptionView.setPadding(textViewPadding, 0, 0, 0);

			ImageView clickView = new ImageView(context);
			clickView.setLayoutParams(new LinearLayout.LayoutParams(SysUtils.getPixByDip(60), SysUtils.getPixByDip(50)));
			clickView.setImageResource(R.drawable.admob_click);
			int imagePadding = SysUtils.getPixByDip(8);
			clickView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

			textLayout.addView(nameView);
			textLayout.addView(descriptionView);
			adLayout.addView(textLayout);
			adLayout.addView(clickView);

			adLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "Ads_Custom_Event", "onClickAdBar");
					// A package name wins over a website when both are set.
					if (!TextUtils.isEmpty(adPkgName)) {
						SysUtils.viewMarketAppDetail(adPkgName);
						MobclickAgent.onEvent(context, "Ads_Custom_Event", "onPresentAndroidMarket");
					} else if (!TextUtils.isEmpty(adWebsite)) {
						SysUtils.viewWebpage(adWebsite);
						MobclickAgent.onEvent(context, "Ads_Custom_Event", "onPresentWebpage");
					}

					// Unless AdUtils.isLikeAd() is true, the click time is stored and the banner
					// is hidden at once.
					if (!AdUtils.isLikeAd()) {
						AdUtils.setClickAdTime(System.currentTimeMillis());
						v.setVisibility(View.GONE);
					}
				}
			});
			view = adLayout;
			MobclickAgent.onEvent(context, "Ads_Custom_Event", "onCreatedAd");
		} else {
			view = null;
			MobclickAgent.onEvent(context, "Ads_Custom_Event", "onFailedToCreateAd");
		}

		return view;
	}

	/**
	 * Call at application onCreate(). At most once a day, updates the Umeng
	 * online config and error reporting in a background thread.
	 */
	public static void onApplicationCreate() {
		// 86400000 ms is one day. A stored 0 means no update yet, so the first launch always
		// updates; Math.abs also lets a stored time a day or more ahead of the clock trigger an
		// update.
		if (Math.abs(System.currentTimeMillis() - getLastUpdateUmengTime()) >= 86400000L) {
			Thread updateUmengThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Application app = App.getApp();
					UmengConstants.enableCacheInUpdate = true;
					MobclickAgent.setDefaultReportPolicy(app, 4);
					// Waits five seconds before reporting and fetching; the timestamp is saved
					// only after both calls return, so if the process ends first the next launch
					// tries again.
					SysUtils.sleep(5000L);
					MobclickAgent.onError(app);
					MobclickAgent.updateOnlineConfig(app);
					setLastUpdateUmengTime(System.currentTimeMillis());
					Log.d("onApplicationCreate()");
				}
			});
			updateUmengThread.setPriority(Thread.MIN_PRIORITY);
			updateUmengThread.start();
		}
	}

	/**
	 * Cached copy of the stored timestamp; null means it has not been read from preferences yet.
	 */
	private static Long sLastUpdateUmengTime;
	private static final String KEY_LAST_UPDATE_UMENG_TIME = "key_last_update_umeng_time";

	public static long getLastUpdateUmengTime() {
		if (sLastUpdateUmengTime == null)
			sLastUpdateUmengTime = Prefer.getPref().getLong(KEY_LAST_UPDATE_UMENG_TIME, 0);
		return sLastUpdateUmengTime;
	}

	/** Saves the time and clears the cached value so it is read again. */
	public static boolean setLastUpdateUmengTime(long time) {
		// commit writes synchronously and returns whether it succeeded; the cache is cleared
		// either way.
		boolean ok = Prefer.getPref().edit().putLong(KEY_LAST_UPDATE_UMENG_TIME, time).commit();
		sLastUpdateUmengTime = null;
		return ok;
	}

	/**
	 * Activities call this and onActivityResume in pairs, as AboutActivity does, to keep analytics
	 * sessions balanced.
	 */
	public static void onActivityPause(Activity act) {
		MobclickAgent.onPause(act);
	}

	public static void onActivityResume(Activity act) {
		MobclickAgent.onResume(act);
	}
}
