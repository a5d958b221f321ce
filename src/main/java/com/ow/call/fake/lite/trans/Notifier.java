/*
 * Shows and removes one ongoing notification for the fake call; the fixed id makes each post
 * replace the last, and cancel removes it by the same id.
 */
package com.ow.call.fake.lite.trans;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ow.call.fake.lite.App;
import com.ow.call.fake.lite.R;
import com.ow.call.fake.lite.ui.InCallScreenActivity;

public class Notifier {
	public static void notifyCalling(String name, String number) {
		// With only a number, the number becomes the title and the text is blank; for example,
		// name null and number 555 give title 555 and empty text.
		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number)) {
			name = "";
			number = "";
		} else if (TextUtils.isEmpty(name)) {
			name = number;
			number = "";
		}

		Context context = App.getApp();
		Notification note = new Notification(R.drawable.ic_incall_ongoing, null, 0);
		Intent intent = new Intent(context, InCallScreenActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		note.setLatestEventInfo(context, name, number, pIntent);
		// No-clear keeps it through clear all, so cancelCallingNotifier is how it goes away.
		note.flags |= Notification.FLAG_NO_CLEAR;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_CALLING_ID, note);
	}

	public static void cancelCallingNotifier() {
		Context context = App.getApp();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_CALLING_ID);
	}

	private static final int NOTIFY_CALLING_ID = 3796;
}
