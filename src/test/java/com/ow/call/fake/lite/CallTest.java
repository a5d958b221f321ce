/*
 * Tests scheduling a fake incoming call and the call screen that follows. The main screen's four
 * when-buttons and call_me must set one RTC_WAKEUP alarm whose PendingIntent starts CoreService
 * with the caller's name and number. The alarm's intent then drives the service to start
 * InCallScreenActivity. Tests of that screen cover ringing, vibration, answering, each way of
 * ending, the one-minute timeout and the notification. Time moves only through the paused main
 * looper's clock, so delays such as 60 s or 400 ms are stepped by idle.
 */
package com.ow.call.fake.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.android.internal.widget.SlidingTab.OnTriggerListener;
import com.ow.call.fake.lite.pref.Prefer;
import com.ow.call.fake.lite.trans.CoreService;
import com.ow.call.fake.lite.ui.FakeCallActivity;
import com.ow.call.fake.lite.ui.InCallScreenActivity;
import com.ow.call.fake.lite.ui.SetupDateTimeActivity;
import com.ow.call.fake.lite.util.TimeUtils;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class CallTest extends AppTestCase {
    /**
     * The four when-buttons in screen order; the first three line up by index with the offsets in
     * callMeSchedulesTheCallAtEachOffset.
     */
    private static final int[] WHEN = {R.id.in_10_second, R.id.in_1_minute, R.id.in_5_minute, R.id.in_custom};

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Advances the main looper's clock by millis and runs every task falling due in that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The one scheduled call: its time, and that it starts CoreService with the caller. */
    private static long scheduledCall(String name, String number) {
        // Checks the next scheduled alarm, including that it starts the service for an incoming
        // call with both extras, and returns its trigger time for the caller to compare.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm's PendingIntent must start a service, not an activity or a broadcast.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CoreService.class.getName(), intent.getComponent().getClassName());
        assertEquals(CoreService.ACTION_INCOMING_CALL, intent.getAction());
        assertEquals(name, intent.getStringExtra(InCallScreenActivity.EXTRA_CALLER_NAME));
        assertEquals(number, intent.getStringExtra(InCallScreenActivity.EXTRA_CALLER_NUMBER));
        return alarm.triggerAtTime;
    }

    /**
     * The when-buttons behave as a group: only the one clicked stays checked.
     */
    private static void assertOnlyChecked(Activity main, int checked) {
        for (int id : WHEN) {
            assertEquals(id == checked, ((ToggleButton) main.findViewById(id)).isChecked());
        }
    }

    @Test
    public void callMeSchedulesTheCallAtEachOffset() {
        FakeCallActivity main = Robolectric.buildActivity(FakeCallActivity.class).setup().get();
        // The checkbox starts checked here, so this click turns exit-after-done off and the screen
        // stays open through the three schedules below.
        main.findViewById(R.id.exit_after_done).performClick();
        long[] offsets = {10000, 60000, 300000};
        // The third case has empty name and number; the call is still scheduled and the extras
        // carry empty strings.
        String[] names = {"Bob", "Dan", ""};
        String[] numbers = {"5550199", "5550123", ""};
        for (int i = 0; i < offsets.length; i++) {
            ((TextView) main.findViewById(R.id.edit_name)).setText(names[i]);
            ((TextView) main.findViewById(R.id.edit_number)).setText(numbers[i]);
            main.findViewById(WHEN[i]).performClick();
            assertOnlyChecked(main, WHEN[i]);
            long before = System.currentTimeMillis();
            main.findViewById(R.id.call_me).performClick();
            // The delay is measured from just before the click; for the one-minute button it must
            // fall in [60000, 61000).
            long delay = scheduledCall(names[i], numbers[i]) - before;
            assertTrue(delay >= offsets[i] && delay < offsets[i] + 1000);
        }
        // After the loop the newest toast is the success message.
        assertEquals(main.getString(R.string.tips_schedule_incomingcall_sucessfully),
                ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Checking exit-after-done again makes the next call_me finish the screen.
        main.findViewById(R.id.exit_after_done).performClick();
        main.findViewById(R.id.call_me).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void closingTheMainScreenStoresItsChoicesForTheNextStart() {
        ActivityController<FakeCallActivity> controller = Robolectric.buildActivity(FakeCallActivity.class).setup();
        FakeCallActivity main = controller.get();
        ((TextView) main.findViewById(R.id.edit_name)).setText("Bob");
        ((TextView) main.findViewById(R.id.edit_number)).setText("5550199");
        main.findViewById(R.id.in_5_minute).performClick();
        main.findViewById(R.id.exit_after_done).performClick();
        // Tearing the activity down stores its choices; the second build reads them back.
        controller.pause().stop().destroy();

        FakeCallActivity again = Robolectric.buildActivity(FakeCallActivity.class).setup().get();
        assertEquals("Bob", text(again, R.id.edit_name));
        assertEquals("5550199", text(again, R.id.edit_number));
        assertOnlyChecked(again, R.id.in_5_minute);
        // One click flipped the checkbox off, and that state is restored too.
        assertFalse(((CheckBox) again.findViewById(R.id.exit_after_done)).isChecked());
    }

    @Test
    public void customTimeIsPickedShownAndScheduledButNotStored() {
        // Exit-after-done off keeps call_me from finishing the screen before the schedule check.
        Prefer.setCloseAfterDone(false);
        ActivityController<FakeCallActivity> controller = Robolectric.buildActivity(FakeCallActivity.class).setup();
        FakeCallActivity main = controller.get();
        main.findViewById(R.id.in_custom).performClick();
        assertOnlyChecked(main, R.id.in_custom);
        // in_custom starts SetupDateTimeActivity for a result, passing the current time as the
        // starting value.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SetupDateTimeActivity.class.getName(), request.intent.getComponent().getClassName());
        long start = request.intent.getLongExtra(SetupDateTimeActivity.EXTRA_TIME_MILLIS, -1);
        assertTrue(Math.abs(System.currentTimeMillis() - start) < 5000);

        // Built from the request intent so the pickers start from the passed time.
        SetupDateTimeActivity setup = Robolectric.buildActivity(SetupDateTimeActivity.class, request.intent)
                .setup().get();
        // The wanted time is tomorrow at 7:30, keeping the seconds and milliseconds of start; for
        // example start 10:15:42.123 on the 5th gives 7:30:42.123 on the 6th. The exact match
        // below requires SetupDateTimeActivity to keep those fields.
        Calendar want = Calendar.getInstance();
        want.setTimeInMillis(start);
        want.add(Calendar.DAY_OF_MONTH, 1);
        want.set(Calendar.HOUR_OF_DAY, 7);
        want.set(Calendar.MINUTE, 30);
        ((DatePicker) setup.findViewById(R.id.date)).updateDate(want.get(Calendar.YEAR),
                want.get(Calendar.MONTH), want.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) setup.findViewById(R.id.time)).setCurrentHour(7);
        ((TimePicker) setup.findViewById(R.id.time)).setCurrentMinute(30);
        // The left button confirms; the right one cancels, as cancelledDateAndTimeReturnsCanceled
        // shows.
        setup.findViewById(R.id.left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        Intent result = shadowOf(setup).getResultIntent();
        assertEquals(want.getTimeInMillis(), result.getLongExtra(SetupDateTimeActivity.EXTRA_TIME_MILLIS, -1));

        // The result is handed to the main screen by hand; its custom button then shows the picked
        // time in TimeUtils' format.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(TimeUtils.formatTimeStampString(want.getTimeInMillis(), true), text(main, R.id.in_custom));
        main.findViewById(R.id.call_me).performClick();
        assertEquals(want.getTimeInMillis(), scheduledCall("", ""));

        controller.pause().stop().destroy();
        // After teardown the stored choice is TYPE_IN_10_SECS, not the custom one.
        assertEquals(FakeCallActivity.WhenType.TYPE_IN_10_SECS, Prefer.getWhenType());
    }

    @Test
    public void cancelledDateAndTimeReturnsCanceled() {
        SetupDateTimeActivity setup = Robolectric.buildActivity(SetupDateTimeActivity.class).setup().get();
        setup.findViewById(R.id.right).performClick();
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setup).getResultCode());
    }

    @Test
    public void alarmStartsTheServiceWhichShowsTheCallScreen() throws Exception {
        // Schedules directly, then starts the service with the alarm's saved intent, as the firing
        // alarm would.
        CoreService.scheduleIncomingCall("Bob", "5550199", System.currentTimeMillis() + 10000);
        Intent alarm = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(CoreService.class, alarm).create().startCommand(0, 1);

        // A one-element array lets the lambda keep the intent it found; the start may come after
        // startCommand returns, so await polls for it.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(InCallScreenActivity.class.getName(), started[0].getComponent().getClassName());
        // The service starts the screen from outside an activity, so FLAG_ACTIVITY_NEW_TASK must
        // be set.
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Bob", started[0].getStringExtra(InCallScreenActivity.EXTRA_CALLER_NAME));
        assertEquals("5550199", started[0].getStringExtra(InCallScreenActivity.EXTRA_CALLER_NUMBER));
    }

    private static InCallScreenActivity ring(String name, String number) {
        return Robolectric.buildActivity(InCallScreenActivity.class, new Intent()
                .putExtra(InCallScreenActivity.EXTRA_CALLER_NAME, name)
                .putExtra(InCallScreenActivity.EXTRA_CALLER_NUMBER, number)).setup().get();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void answeringStopsTheRingRunsTheTimerAndNotifies() {
        // Registers a 30 s length for the ringtone's data source so the shadow player can prepare
        // it; the nonzero ring volume lets it play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Prefer.getRingtoneUri()),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        InCallScreenActivity call = ring("Bob", "5550199");
        assertEquals(call.getString(R.string.card_title_incoming_call), text(call, R.id.upperTitle));
        // mMediaPlayer is private, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(call, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());

        // The call key answers: the player is released to END and the menu hint shows.
        assertTrue(call.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL)));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(View.VISIBLE, call.findViewById(R.id.menuButtonHint).getVisibility());
        // After 65 s of looper time the elapsed timer reads 01:04 and the screen stays open.
        idle(65000);
        assertEquals("01:04", text(call, R.id.elapsedTime));
        assertFalse(call.isFinishing());

        // The answered call posts a notification with the name as title and the number as text.
        Notification note = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Bob", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("5550199", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void noRingWhenTheRingVolumeIsZero() {
        // The ring volume is left at zero here, so the player must not be playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Prefer.getRingtoneUri()),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer player = ReflectionHelpers.getField(ring("Bob", null), "mMediaPlayer");
        assertFalse(player.isPlaying());
    }

    @Test
    public void vibratesEverySecondOnlyWhenVibrationIsOn() {
        // Vibrating at 1 s, still at 1.6 s, and vibrating again at 2 s: each second brings a pulse
        // shorter than 600 ms.
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        ring("Bob", null);
        idle(1000);
        assertTrue(shadowOf(vibrator).isVibrating());
        idle(600);
        assertFalse(shadowOf(vibrator).isVibrating());
        idle(400);
        assertTrue(shadowOf(vibrator).isVibrating());

        // Runs out the first call's minute before vibration is turned off and a second call rings
        // without vibrating.
        idle(60000);
        Prefer.setNeedVibrate(false);
        ring("Bob", null);
        idle(1000);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void eachWayOfDecliningEndsTheCall() {
        // All four calls are answered first; each is then ended a different way: the right handle,
        // back, end-call and power.
        InCallScreenActivity[] calls = new InCallScreenActivity[4];
        for (int i = 0; i < calls.length; i++) {
            calls[i] = ring("Bob", "5550199");
            calls[i].onTrigger(null, OnTriggerListener.LEFT_HANDLE);
        }
        int[] keys = {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ENDCALL, KeyEvent.KEYCODE_POWER};
        calls[0].onTrigger(null, OnTriggerListener.RIGHT_HANDLE);
        for (int i = 0; i < keys.length; i++) {
            assertTrue(calls[i + 1].onKeyDown(keys[i], new KeyEvent(KeyEvent.ACTION_DOWN, keys[i])));
        }
        for (InCallScreenActivity call : calls) {
            // Right after ending, each screen shows a red timer and the ended background but is
            // not yet finishing.
            assertEquals(Color.RED, ((TextView) call.findViewById(R.id.elapsedTime)).getCurrentTextColor());
            assertEquals(R.drawable.bg_in_call_gradient_ended,
                    shadowOf(call.findViewById(R.id.rootLayout).getBackground()).getCreatedFromResId());
            assertFalse(call.isFinishing());
        }
        // 400 ms later every screen finishes, and the answered calls' notifications are gone.
        idle(400);
        for (InCallScreenActivity call : calls) {
            assertTrue(call.isFinishing());
        }
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void unansweredCallIsDeclinedAfterAMinute() {
        // Unanswered, the call is still open at 60 s and finishing by 60.4 s.
        InCallScreenActivity call = ring(null, "5550199");
        idle(60000);
        assertFalse(call.isFinishing());
        idle(400);
        assertTrue(call.isFinishing());
    }

    @Test
    public void callWithNeitherNameNorNumberClosesAtOnce() {
        // With neither extra set, the screen finishes during setup.
        assertTrue(ring(null, null).isFinishing());
    }

    @Test
    public void notificationBringsBackTheRunningSingleInstanceCall() throws Exception {
        // Tapping the notification targets InCallScreenActivity, and its manifest launch mode is
        // single instance, so the tap reaches the running call.
        ring("Bob", "5550199").onTrigger(null, OnTriggerListener.LEFT_HANDLE);
        Notification note = shadowOf(notifications()).getAllNotifications().get(0);
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(InCallScreenActivity.class.getName(), tap.getComponent().getClassName());
        ActivityInfo info = app().getPackageManager().getActivityInfo(
                new ComponentName(app(), InCallScreenActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_INSTANCE, info.launchMode);
    }
}
