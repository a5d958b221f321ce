package com.ow.call.fake.lite.trans;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.ow.call.fake.lite.App;
import com.ow.call.fake.lite.Log;
import com.ow.call.fake.lite.ad.AdUtils;
import com.ow.call.fake.lite.ui.InCallScreenActivity;
import com.ow.call.fake.lite.util.TimeUtils;

/**
 * The core background service of the app, fake a phone call.<br>
 * A scheduled alarm triggers this service. The UI is
 * {@link com.ow.call.fake.lite.ui.InCallScreenActivity}
 *
 */
public class CoreService extends Service {
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	/** Keeps the CPU awake while the service runs */
	private PowerManager.WakeLock mWakeLock;
	/** Initialized in {@link #onCreate} if not set yet */
	private static ActivityManager sActivityManager;
	private static PackageManager sPackageManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// The wake lock is held from creation until onDestroy. Because it is not reference
		// counted, the single release there frees it.
		createWakeLock();
		acquireWakeLock();
		// These are static and only filled when null, so values from the first service instance
		// are reused by later ones.
		sActivityManager = sActivityManager == null ? (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE) : sActivityManager;
		sPackageManager = sPackageManager == null ? getPackageManager() : sPackageManager;
		// Commands run off the main thread on this HandlerThread, one at a time, in arrival order.
		HandlerThread thread = new HandlerThread(getClass().getSimpleName(), 0);
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		AdUtils.asyncServiceCheckMe();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(null);
		handleCommand(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(null);
		handleCommand(intent, startId);
		// A killed service is not restarted until the next explicit start, such as the alarm.
		return START_NOT_STICKY;
	}

	private void handleCommand(Intent intent, int startId) {
		Message message = mServiceHandler.obtainMessage();
		message.obj = intent;
		message.arg1 = startId;
		mServiceHandler.sendMessage(message);
		Log.v(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Quitting the looper drops any messages still queued.
		mServiceLooper.quit();
		releaseWakeLock();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Create the wake lock (first time executed), and the one is reference not
	 * counted. We want only one Wake Lock even we call this method several times.
	 */
	private synchronized void createWakeLock() {
		if (mWakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TimeService");
			mWakeLock.setReferenceCounted(false);
		}
	}

	/** Acquire the wake lock */
	private void acquireWakeLock() {
		mWakeLock.acquire();
	}

	/** Release the wake lock */
	private void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	/**
	 * Handle a scheduled incoming call by showing the fake call screen.
	 */
	void handleIncomingCall(Intent intent) {
		String callerName = intent.getStringExtra(InCallScreenActivity.EXTRA_CALLER_NAME);
		String callerNumber = intent.getStringExtra(InCallScreenActivity.EXTRA_CALLER_NUMBER);

		/* Open the InCallScreenActivity to show the faked call. */
		Intent inCallIntent = new Intent(CoreService.this, InCallScreenActivity.class);
		// Starting an activity from a service context requires NEW_TASK.
		inCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		inCallIntent.putExtra(InCallScreenActivity.EXTRA_CALLER_NAME, callerName);
		inCallIntent.putExtra(InCallScreenActivity.EXTRA_CALLER_NUMBER, callerNumber);
		CoreService.this.startActivity(inCallIntent);
	}

	/** Schedule a fake call. */
	public static final String ACTION_INCOMING_CALL = "com.ow.call.fake.lite.trans.ACTION_SCHEDULE";

	public static void scheduleIncomingCall(String displayName, String displayNumber, long deliverTime) {
		Context context = App.getApp();
		Intent intent = new Intent(context, CoreService.class);
		intent.setAction(ACTION_INCOMING_CALL);
		intent.putExtra(InCallScreenActivity.EXTRA_CALLER_NAME, displayName);
		intent.putExtra(InCallScreenActivity.EXTRA_CALLER_NUMBER, displayNumber);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock deliverTime even when the device is asleep. An equal
		// intent replaces any earlier alarm, so only one call is pending at a time.
		am.set(AlarmManager.RTC_WAKEUP, deliverTime, PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		Log.d("name:" + displayName + " number:" + displayNumber + " scheduleTime:" + TimeUtils.formatTimeStampString(deliverTime, true) + " currentTime:"
				+ TimeUtils.formatTimeStampString(System.currentTimeMillis(), true) + " schedule intent:" + intent.toString());
	}

	/** Core background service logic. */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(msg.toString());
			Intent intent = (Intent) msg.obj;
			int startId = msg.arg1;

			// A null intent does no work but still counts against its start id.
			if (intent == null) {
				stopSelf(startId);
				return;
			}
			String action = intent.getAction();
			if (ACTION_INCOMING_CALL.equals(action)) {
				handleIncomingCall(intent);
			}
			// stopSelf(startId) stops the service only when this is the latest start, so a newer
			// queued command keeps it running.
			stopSelf(startId);
		}
	}
}
