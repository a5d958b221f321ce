/*
 * Checks that each settings row stores its choice through Prefer or AdUtils, or opens the right
 * screen or dialog. Every test builds a fresh SettingsActivity with open(), clicks rows by view id
 * and reads the result back. It reads from the stored preferences, the activity's shadow or the
 * latest alert dialog. The ringtone tests play the picker's part themselves by answering the
 * captured request with receiveResult. One of them checks that the stored choice reaches the
 * in-call screen.
 */
package com.ow.call.fake.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CheckBox;

import com.ow.call.fake.lite.ad.AdUtils;
import com.ow.call.fake.lite.pref.Prefer;
import com.ow.call.fake.lite.promote.AboutActivity;
import com.ow.call.fake.lite.ui.InCallScreenActivity;
import com.ow.call.fake.lite.ui.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTestCase {

    /**
     * Runs the full create, start and resume sequence, so the views exist and their listeners are
     * set before any click.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void openingSettingsMakesTheAdSelfCheckEndTheProcess() throws Exception {
        open();
        // Passes once ShadowProcess records a kill for this process's uid; await is inherited from
        // AppTestCase.
        await(() -> ShadowProcess.wasKilled(android.os.Process.myUid()));
    }

    @Test
    public void turningLikeAdsOffShowsTheHateAdAlertAndStoresIt() {
        SettingsActivity settings = open();
        // The like-ads box starts checked, so one click on its row turns it off.
        assertTrue(((CheckBox) settings.findViewById(R.id.like_ad_check)).isChecked());

        settings.findViewById(R.id.like_ad_layout).performClick();

        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(settings.getString(R.string.dialog_title_hate_ad), alert.getTitle());
        assertEquals(settings.getString(R.string.hate_ad_tips), alert.getMessage());
        // The new value is already stored while the dialog is still showing, without any
        // dismissal.
        assertFalse(AdUtils.isLikeAd());
    }

    @Test
    public void ringtoneRowStoresThePickedRingtoneAndCancelKeepsIt() {
        SettingsActivity settings = open();
        Uri old = Prefer.getRingtoneUri();
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI, old);

        settings.findViewById(R.id.ringtone_layout).performClick();
        // The picker is started for a result, so the request is read from
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        Intent i = picker.intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, i.getAction());
        assertEquals(RingtoneManager.TYPE_RINGTONE, i.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
        // The current choice is passed as the existing URI, with the system default ringtone as
        // the picker's default entry.
        assertEquals(old, i.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI,
                i.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI));

        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // receiveResult hands this intent back to onActivityResult as if the picker had returned
        // picked.
        shadowOf(settings).receiveResult(i, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked, Prefer.getRingtoneUri());

        // A cancelled pick with no data must leave the stored URI alone, here still the one ending
        // in /7.
        shadowOf(settings).receiveResult(i, Activity.RESULT_CANCELED, null);
        assertEquals(picked, Prefer.getRingtoneUri());
    }

    @Test
    public void silentRingtoneStoresNoneAndTheCallPlaysNothing() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.ringtone_layout).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        // RESULT_OK with no picked-URI extra is how the picker reports the silent choice, and it
        // is stored as null.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertNull(Prefer.getRingtoneUri());

        InCallScreenActivity call = Robolectric.buildActivity(InCallScreenActivity.class,
                new Intent().putExtra(InCallScreenActivity.EXTRA_CALLER_NAME, "Bob")).setup().get();
        // With no ringtone stored, the in-call screen never creates its player, so the field stays
        // null.
        assertNull(ReflectionHelpers.getField(call, "mMediaPlayer"));
    }

    @Test
    public void vibrateAndCallLogSettingsAreStoredAndShownAgain() {
        SettingsActivity settings = open();
        // One row click and one direct box click both toggle their setting; both values start
        // true, so each ends false.
        settings.findViewById(R.id.vibrate_layout).performClick();
        ((CheckBox) settings.findViewById(R.id.save_call_logs_check)).performClick();
        assertFalse(Prefer.isNeedVibrate());
        assertFalse(Prefer.isSaveCallLogs());

        // A second, fresh activity shows the boxes from the stored values, not from the first
        // screen's views.
        SettingsActivity again = open();
        assertFalse(((CheckBox) again.findViewById(R.id.vibrate_check)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.save_call_logs_check)).isChecked());
    }

    @Test
    public void aboutRowOpensAbout() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.about_layout).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
