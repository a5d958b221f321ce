/*
 * Settings screen that shows three stored on/off options as checkboxes and lets the user pick a
 * ringtone through the system picker. findViews must run before initViewStatus, which attaches
 * listeners and then loads saved values. Each row's click is forwarded to its checkbox with
 * performClick, so tapping either the row or the box goes through onCheckedChanged, which writes
 * the new value. The chosen ringtone comes back through onActivityResult and is stored there.
 */
package com.ow.call.fake.lite.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ow.call.fake.lite.R;
import com.ow.call.fake.lite.ad.AdUtils;
import com.ow.call.fake.lite.pref.Prefer;
import com.ow.call.fake.lite.promote.AboutActivity;
import com.ow.call.fake.lite.util.Utils;

public class SettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code matched in onActivityResult to recognise the ringtone picker's reply.
     */
    private static final int REQUEST_CODE_PICK_RINGTONE = 0;

    private ViewGroup mSelectRingtoneLayout;
    private ViewGroup mVibrateLayout;
    private CheckBox mVibrateCheck;
    private ViewGroup mSaveCallLogsLayout;
    private CheckBox mSaveCallLogsCheck;
    private ViewGroup mLikeAdLayout;
    private CheckBox mLikeAdCheck;
    private ViewGroup mAboutLayout;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_view);
        findViews();
        initViewStatus();
        AdUtils.asyncServiceCheckMe();
    }

    private void findViews() {
        mSelectRingtoneLayout = (ViewGroup) findViewById(R.id.ringtone_layout);
        mVibrateLayout = (ViewGroup) findViewById(R.id.vibrate_layout);
        mVibrateCheck = (CheckBox) findViewById(R.id.vibrate_check);
        mSaveCallLogsLayout = (ViewGroup) findViewById(R.id.save_call_logs_layout);
        mSaveCallLogsCheck = (CheckBox) findViewById(R.id.save_call_logs_check);
        mLikeAdLayout = (ViewGroup) findViewById(R.id.like_ad_layout);
        mLikeAdCheck = (CheckBox) findViewById(R.id.like_ad_check);
        mAboutLayout = (ViewGroup) findViewById(R.id.about_layout);
    }

    /**
     * Listeners are attached before setChecked, so loading a saved value that differs from the
     * box's current state fires onCheckedChanged and writes that same value back. For the ad box,
     * only a load of false could show the alert.
     */
    private void initViewStatus() {
        mSelectRingtoneLayout.setOnClickListener(this);
        mVibrateLayout.setOnClickListener(this);
        mVibrateCheck.setOnCheckedChangeListener(this);
        mSaveCallLogsLayout.setOnClickListener(this);
        mSaveCallLogsCheck.setOnCheckedChangeListener(this);
        mLikeAdLayout.setOnClickListener(this);
        mLikeAdCheck.setOnCheckedChangeListener(this);
        mAboutLayout.setOnClickListener(this);
        mVibrateCheck.setChecked(Prefer.isNeedVibrate());
        mSaveCallLogsCheck.setChecked(Prefer.isSaveCallLogs());
        mLikeAdCheck.setChecked(AdUtils.isLikeAd());
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ringtone_layout: {
                // The type extra limits the list to phone ringtones. The existing URI preselects
                // the current choice. The default URI backs the picker's "Default" entry with the
                // system ringtone.
                Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                        RingtoneManager.TYPE_RINGTONE);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                        Prefer.getRingtoneUri());
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                        Settings.System.DEFAULT_RINGTONE_URI);
                startActivityForResult(i, REQUEST_CODE_PICK_RINGTONE);
                break;
            }
            case R.id.vibrate_layout: {
                // performClick toggles the box and fires onCheckedChanged, so a row tap saves
                // exactly as a direct tap on the box would.
                mVibrateCheck.performClick();
                break;
            }
            case R.id.save_call_logs_layout: {
                mSaveCallLogsCheck.performClick();
                break;
            }
            case R.id.like_ad_layout: {
                mLikeAdCheck.performClick();
                break;
            }
            case R.id.about_layout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.vibrate_check: {
                Prefer.setNeedVibrate(isChecked);
                break;
            }
            case R.id.save_call_logs_check: {
                Prefer.setSaveCallLogs(isChecked);
                break;
            }
            case R.id.like_ad_check: {
                // The choice is saved before likeAdChanged runs, so the alert is shown only after
                // the new value is stored.
                AdUtils.setLikeAd(isChecked);
                likeAdChanged(isChecked);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only switching the option off shows an alert. Switching it on saves silently.
     */
    private void likeAdChanged(boolean like) {
        if (!like) {
            Utils.alert(this, getString(R.string.dialog_title_hate_ad),
                    getString(R.string.hate_ad_tips));
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_RINGTONE: {
                // A cancelled picker, or a reply with no data, leaves the stored ringtone
                // untouched.
                if (data == null || resultCode != Activity.RESULT_OK) {
                    break;
                }
                // The picker leaves this extra null when "Silent" is chosen, so null is passed on
                // to the preference in that case.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                Prefer.setRingtoneUri(uri);
                break;
            }
            default:
                break;
        }
    }
}
