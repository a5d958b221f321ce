/*
 * Simulates an incoming call for a caller passed as intent extras: it rings and vibrates until the
 * user answers or declines, then shows a running call timer. onCreate starts the ringing timer and
 * wake lock, and the first onResume fills in the caller from the intent and the contacts provider
 * and starts the ringtone. The sliding tab, the keys, the menu and the 60-second timeout all go
 * through onTrigger, which sets mConnectedTime and mIsNew; the timers and saveCallLog read those
 * fields. If the screen was off at creation, the keyguard is disabled for the call and re-enabled
 * on screen-off or in onDestroy, which also releases the wake lock and writes the call log.
 */
package com.ow.call.fake.lite.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.widget.SlidingTab;
import com.android.internal.widget.SlidingTab.OnTriggerListener;
import com.ow.call.fake.lite.R;
import com.ow.call.fake.lite.pref.Prefer;
import com.ow.call.fake.lite.trans.Notifier;
import com.ow.call.fake.lite.util.ContactsUtils;
import com.ow.call.fake.lite.util.SysUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;

public class InCallScreenActivity extends Activity implements OnTriggerListener {
    /** 来电联系人名字 */
    public static final String EXTRA_CALLER_NAME = "com.ow.call.fake.lite.EXTRA_CALLER_NAME";
    /** 来电联系人号码 */
    public static final String EXTRA_CALLER_NUMBER = "com.ow.call.fake.lite.EXTRA_CALLER_NUMBER";

    private static final int MENU_END_CALL = Menu.FIRST;
    /**
     * Length in milliseconds of the fade-out that hideIncomingCallWidget applies to the sliding
     * tab.
     */
    private static final int IN_CALL_WIDGET_TRANSITION_TIME = 250;

    private View mRootLayout;
    private TextView mUpperTitle;
    private ImageView mPhotoView;
    private TextView mElapsedTime;
    private TextView mNameView;
    private TextView mLabel;
    private TextView mPhoneNumberView;
    private SlidingTab mSlidingTab;
    private TextView mMenuHint;
    private View mDialerTab;

    private PowerManager.WakeLock mWakeLock;
    /**
     * Created only in initScreenReceiver, that is only when mIsScreenLocked is true; every use of
     * it is behind that flag or inside the receiver registered alongside it.
     */
    private KeyguardLock mScreenLock;

    /** 默认头像，这个将被其它照片替换掉 */
    private int mDefaultPhoto = R.drawable.picture_unknown;
    private Drawable mPhoto;
    private String mName;
    private String mNumber;
    private int mNumberType;
    private long mContactId;

    private Handler mHandler;
    /**
     * Runs once per second while ringing. It stops rescheduling itself once the activity is
     * finishing or the call is answered (mConnectedTime > 0). After 60 s it declines the call.
     * Example: created at elapsed time 5000 ms, the tick at 65000 ms sees a difference of 60000
     * and triggers the right handle.
     */
    private Runnable mIncomingTimerRunnable = new Runnable() {
        // Both values are read once, when the activity object is built, so changing the vibration
        // preference while it rings has no effect.
        private Vibrator mVibrator = SysUtils.getVibrator();
        private boolean mNeedVibrate = Prefer.isNeedVibrate();

        public void run() {
            if (isFinishing() || mConnectedTime > 0) {
                return;
            }

            if (SystemClock.elapsedRealtime() - mIncomingTime >= 60000) {
                // 1分钟后如果没有摘机，则挂断电话
                onTrigger(null, SlidingTab.OnTriggerListener.RIGHT_HANDLE);
                return;
            }

            if (mNeedVibrate) {
                mVibrator.vibrate(500);
            }
            mHandler.postDelayed(mIncomingTimerRunnable, 1000);
        }
    };

    /**
     * Rewrites the mm:ss label every second after the call is answered. Only isFinishing stops the
     * loop, so during the 400 ms before finish after a hang-up it keeps ticking.
     */
    private Runnable mElapseTimerRunnable = new Runnable() {
        public void run() {
            mElapsedTime.setText(getElapseTimeText());
            if (!isFinishing()) {
                mHandler.postDelayed(mElapseTimerRunnable, 1000);
            }
        }
    };

    /** 铃声 */
    private MediaPlayer mMediaPlayer;
    /** 第一次显示这个页面，而不是从后台恢复 */
    private boolean mJustCreated = true;
    /** 开始来电的时间 */
    private long mIncomingTime;
    /** 连接成功开始计时的时间，-1为电话没有接 */
    private long mConnectedTime = -1;
    /** 是否是新的通话记录，用于存到提供器去时 */
    private boolean mIsNew = true;
    /** 屏幕是否锁屏 */
    private boolean mIsScreenLocked;
    /** 监听屏幕亮灭广播 */
    private ScreenReceiver mScreenReceiver = new ScreenReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.in_call_screen);

        // 60秒后自动挂断，并震动
        mHandler = new Handler();
        // elapsedRealtime is the base for the ring timeout, the call timer and the log start time,
        // so changes to the wall clock do not affect any of them.
        mIncomingTime = SystemClock.elapsedRealtime();
        mHandler.postDelayed(mIncomingTimerRunnable, 1000);

        findViews();
        initViewStatus();

        // A screen that is off when the call arrives is treated as locked; only then are the
        // receiver and keyguard lock set up.
        mIsScreenLocked = !SysUtils.getPowerManager().isScreenOn();
        if (mIsScreenLocked) {
            // 屏幕已锁，此时电话拨入，要在挂断、接听都做屏幕锁限制
            initScreenReceiver();
            // 暂时解除锁屏
            mScreenLock.disableKeyguard();
        }

        // 防止在一段时间内休眠
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the call appears. Turning reference
        // counting off after the one acquire lets the single release in onDestroy free the lock.
        mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getName());
        mWakeLock.acquire();
        mWakeLock.setReferenceCounted(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 第一次显示这个页面，初始化数据
        if (mJustCreated) {
            mJustCreated = false;
            // Runs only on the first resume, so coming back from the background neither repeats
            // the contact queries nor restarts the ringtone.
            initActivityStatus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Notifier.cancelCallingNotifier();
        stopRingtone();

        // The wake lock is acquired unconditionally in onCreate, so it is released unconditionally
        // here. The receiver and keyguard are undone only when onCreate set them up.
        mWakeLock.release();
        if (mIsScreenLocked) {
            unregisterReceiver(mScreenReceiver);
            mScreenLock.reenableKeyguard();
        }
        // Runs last, when mConnectedTime and mIsNew hold their final values for this call.
        saveCallLog();
    }

    private void findViews() {
        mRootLayout = findViewById(R.id.rootLayout);
        mUpperTitle = (TextView) findViewById(R.id.upperTitle);
        mPhotoView = (ImageView) findViewById(R.id.photo);
        mElapsedTime = (TextView) findViewById(R.id.elapsedTime);
        mNameView = (TextView) findViewById(R.id.name);
        mLabel = (TextView) findViewById(R.id.label);
        mPhoneNumberView = (TextView) findViewById(R.id.phoneNumber);
        mSlidingTab = (SlidingTab) findViewById(R.id.slide_tab);
        mMenuHint = (TextView) findViewById(R.id.menuButtonHint);
        mDialerTab = findViewById(R.id.dialer_tab);
    }

    private void initViewStatus() {
        mSlidingTab.setLeftTabResources(R.drawable.ic_jog_dial_answer,
                R.drawable.jog_tab_target_green,
                R.drawable.jog_tab_bar_left_answer,
                R.drawable.jog_tab_left_answer);
        mSlidingTab.setRightTabResources(R.drawable.ic_jog_dial_decline,
                R.drawable.jog_tab_target_red,
                R.drawable.jog_tab_bar_right_decline,
                R.drawable.jog_tab_right_decline);

        // text
        mSlidingTab.setLeftHintText(R.string.slide_to_answer_hint);
        mSlidingTab.setRightHintText(R.string.slide_to_decline_hint);

        mSlidingTab.setOnTriggerListener(this);
    }

    /**
     * Whichever of name and number is missing is looked up from the other through the phone table.
     * With both known, the contact id and number type select the label and the photo. If neither
     * extra is given, the activity finishes without ringing.
     */
    private void initActivityStatus() {
        // 初始化来电联系人名字、号码
        Intent intent = getIntent();
        mName = intent.getStringExtra(EXTRA_CALLER_NAME);
        mNumber = intent.getStringExtra(EXTRA_CALLER_NUMBER);

        // With both extras empty, mNumberType and mContactId keep their defaults of 0, and
        // saveCallLog still runs in onDestroy.
        if (TextUtils.isEmpty(mName) && TextUtils.isEmpty(mNumber)) {
            // 参数不合法
            finish();
        } else {
            // 参数合法
            // 初始化状态标题
            mUpperTitle.setText(R.string.card_title_incoming_call);

            // 设置名字、号码、头像。
            if (TextUtils.isEmpty(mName)) {
                mName = queryNameByNumber(mNumber);
            }

            if (TextUtils.isEmpty(mNumber)) {
                // query number by name, maybe return null
                mNumber = queryNumberByName(mName);
            }

            // Falls back to the number when no name is given or found; if both lookups failed this
            // shows the one non-empty extra.
            mNameView.setText(TextUtils.isEmpty(mName) ? mNumber : mName);

            // The label and number rows are filled only when both are known; otherwise they keep
            // their layout defaults.
            if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mNumber)) {
                try {
                    long[] lRes = new long[2];
                    queryIdTypeByNameNumber(mName, mNumber, lRes);
                    // 联系人号码的类型
                    mNumberType = (int) lRes[1];
                    mContactId = lRes[0];
                } catch (Exception e) {
                    // Reached when no row matches both name and number, or the provider returns no
                    // cursor. The label becomes "other" and the id -1, so the photo lookup below
                    // is skipped and the log entry carries -1.
                    mNumberType = Phone.TYPE_OTHER;
                    mContactId = -1;
                }

                int phoneLabelRes = Phone.getTypeLabelResource(mNumberType);
                // 设置号码类型、号码
                mLabel.setText(phoneLabelRes);
                mPhoneNumberView.setText(mNumber);

                // 存在联系人，查询是否有照片
                if (0 < mContactId) {
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, mContactId);
                    InputStream photoStream = Contacts.openContactPhotoInputStream(
                            getContentResolver(), uri);
                    mPhoto = Drawable.createFromStream(photoStream, null);
                    if (photoStream != null) {
                        try {
                            photoStream.close();
                        } catch (IOException e) {
                            // 忽略关闭错误
                        }
                    }
                }
            }

            // No contact photo, or no contact at all, falls back to the built-in unknown picture.
            if (mPhoto == null) {
                mPhoto = getResources().getDrawable(mDefaultPhoto);
            }
            mPhotoView.setImageDrawable(mPhoto);

            playRingtone();
        }
    }

    private void initScreenReceiver() {
        // 接受屏幕灭掉的消息
        registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // 初始化屏幕锁
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The lock is tagged with the class name; disableKeyguard and reenableKeyguard act on this
        // one lock object.
        mScreenLock = km.newKeyguardLock(this.getClass().getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 只添加结束通话
        menu.add(0, MENU_END_CALL, 0, R.string.menu_end_call)
                .setIcon(R.drawable.ic_menu_end_call);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The menu item ends the call by the same path as the decline handle.
            case MENU_END_CALL:
                onTrigger(null, SlidingTab.OnTriggerListener.RIGHT_HANDLE);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // End-call, Back and Power all decline, and Call answers. Each is consumed so that Back
        // does not finish the activity by itself; after an answer, the same keys end the connected
        // call.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_POWER:
                // 结束通话
                onTrigger(null, SlidingTab.OnTriggerListener.RIGHT_HANDLE);
                handled = true;
                break;
            case KeyEvent.KEYCODE_CALL:
                // 接听
                onTrigger(null, SlidingTab.OnTriggerListener.LEFT_HANDLE);
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Minutes and seconds are zero-padded to two digits. Example: elapsed 125300 ms gives minute 2
     * and second 5, so "02:05". At 100 minutes or more the minute part grows to three digits.
     */
    private String getElapseTimeText() {
        // 获取通话时长
        long elapsed = SystemClock.elapsedRealtime() - mConnectedTime;
        long minute = elapsed / 60000;
        long second = (elapsed % 60000) / 1000;
        return (minute < 10 ? ("0" + minute) : minute) + ":" +
                (second < 10 ? ("0" + second) : second);
    }

    @Override
    public void onTrigger(View v, int whichHandle) {
        switch (whichHandle) {
            case OnTriggerListener.LEFT_HANDLE:
                // 开始计时
                mConnectedTime = SystemClock.elapsedRealtime();
                hideIncomingCallWidget();
                mRootLayout.setBackgroundResource(R.drawable.bg_in_call_gradient_connected);
                // 计时开始了，在Runnable自己使用mElapseTimerRunnable继续循环
                mHandler.postDelayed(mElapseTimerRunnable, 100);

                mUpperTitle.setText(null);
                mMenuHint.setVisibility(View.VISIBLE);
                mDialerTab.setVisibility(View.VISIBLE);

                Notifier.notifyCalling(mName, mNumber);
                // 停掉铃声、震动
                stopRingtone();
                // Both handles clear mIsNew, and the 60-second timeout goes through the right
                // handle too. It stays true only when the activity is destroyed with no trigger at
                // all.
                mIsNew = false;
                break;
            case OnTriggerListener.RIGHT_HANDLE:
                hideIncomingCallWidget();
                // End call.
                mRootLayout.setBackgroundResource(R.drawable.bg_in_call_gradient_ended);
                mElapsedTime.setTextColor(Color.RED);
                // Display red elapsed time, then finish after a 400 ms delay.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish(); // NB: timer task will run on the main thread
                        Notifier.cancelCallingNotifier();
                        stopRingtone();
                    }
                }, 400);

                mIsNew = false;
                break;
            default:
                mRootLayout.setBackgroundResource(R.drawable.bg_in_call_gradient_unidentified);
                break;
        }

        // slide鼠标可能会改变mPhoneNumberView样式，还原之
        restorePhoneNumberStatus();
    }

    @Override
    public void onGrabbedStateChange(View v, int grabbedState) {
        // While a handle is held, the number row shows the matching slide hint in the answer or
        // decline color. Releasing the handle (any other state) restores it.
        switch (grabbedState) {
            case OnTriggerListener.LEFT_HANDLE:
                mLabel.setVisibility(View.GONE);
                mPhoneNumberView.setText(R.string.slide_to_answer);
                mPhoneNumberView.setTextColor(getResources().getColor(R.color.incall_textConnected));
                break;
            case OnTriggerListener.RIGHT_HANDLE:
                mLabel.setVisibility(View.GONE);
                mPhoneNumberView.setText(R.string.slide_to_decline);
                mPhoneNumberView.setTextColor(getResources().getColor(R.color.incall_textEnded));
                break;
            default:
                restorePhoneNumberStatus();
                break;
        }
    }

    /**
     * 存储通话记录
     */
    private void saveCallLog() {
        if (Prefer.isSaveCallLogs()) {
            // The start time is the wall-clock now minus the time since the call arrived. Example:
            // a call that arrived 30 s ago is logged as starting 30000 ms before now.
            long beginTime = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - mIncomingTime);
            // Duration is 0 when the call was never answered. Otherwise milliseconds are cut to
            // whole seconds below; an answer 65400 ms ago is logged as 65 s.
            int duration = (mConnectedTime > 0) ? (int) (SystemClock.elapsedRealtime() - mConnectedTime) : 0;

            ContactsUtils.addCall(this, mNumber, Calls.INCOMING_TYPE, beginTime,
                    duration / 1000, mName, mNumberType, null, mContactId, mIsNew);
        }
    }

    private void playRingtone() {
        // A null ringtone URI means no player is created, so the call is silent apart from the
        // vibration.
        Uri ringtoneUri = Prefer.getRingtoneUri();
        if (ringtoneUri != null) {
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(this, ringtoneUri);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The player is kept in mMediaPlayer even when the ring volume is zero and it
                // never starts, so stopRingtone still stops and releases it.
                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
                // 忽略铃声播放错误
            }
        }
    }

    /**
     * Setting the field to null after release makes later calls do nothing; onTrigger, its delayed
     * task and onDestroy can all call it.
     */
    private void stopRingtone() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void restorePhoneNumberStatus() {
        mLabel.setVisibility(View.VISIBLE);
        // Resets the text to an opaque grey after the answer or decline colors set while dragging.
        mPhoneNumberView.setTextColor(0xFFB8B8B8);
        // 如果name和number都存在，则显示number
        if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mNumber)) {
            mPhoneNumberView.setText(mNumber);
        } else {
            mPhoneNumberView.setText(null);
        }
    }

    private void hideIncomingCallWidget() {
        // Starts the fade only once. Further triggers, or a tab already gone, leave it untouched.
        if (mSlidingTab.getVisibility() == View.VISIBLE &&
                mSlidingTab.getAnimation() == null) {
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(IN_CALL_WIDGET_TRANSITION_TIME);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the animation makes getAnimation null again, and GONE removes the
                    // tab from the layout once the fade ends.
                    mSlidingTab.clearAnimation();
                    mSlidingTab.setVisibility(View.GONE);
                }
            });

            mSlidingTab.startAnimation(anim);
        }
    }

    /**
     * Exact match on the stored number; the most-contacted match wins, with LIMIT 1 appended to
     * the sort order. The do-while(false) gives early exits. Returns null for an empty number, a
     * null cursor or no matching row.
     */
    private String queryNameByNumber(String number) {
        String ret;

        do {
            if (TextUtils.isEmpty(number)) {
                ret = null;
                break;
            }

            String selection = Phone.NUMBER + "=?";

            Cursor cur = getContentResolver().query(Phone.CONTENT_URI,
                    new String[] {Phone.DISPLAY_NAME},
                    selection, new String[] {number},
                    Phone.TIMES_CONTACTED + " DESC LIMIT 1");

            if (cur == null) {
                ret = null;
                break;
            }

            try {
                if (cur.moveToFirst()) {
                    return cur.getString(0);
                }
            } finally {
                cur.close();
            }

            ret = null;
        } while (false);

        return ret;
    }

    /**
     * Mirror of queryNameByNumber: exact display-name match, most-contacted first, with null for
     * an empty name, a null cursor or no row.
     */
    private String queryNumberByName(String name) {
        String ret;

        do {
            if (TextUtils.isEmpty(name)) {
                ret = null;
                break;
            }

            String selection = Phone.DISPLAY_NAME + "=?";

            Cursor cur = getContentResolver().query(Phone.CONTENT_URI,
                    new String[] {Phone.NUMBER},
                    selection, new String[] {name},
                    Phone.TIMES_CONTACTED + " DESC LIMIT 1");

            if (cur == null) {
                ret = null;
                break;
            }

            try {
                if (cur.moveToFirst()) {
                    return cur.getString(0);
                }
            } finally {
                cur.close();
            }

            ret = null;
        } while (false);

        return ret;
    }

    /**
     * On a match, writes the contact id into iResult[0] and the phone type into iResult[1]. It
     * throws IllegalArgumentException for an empty argument and NoSuchProviderException for a null
     * cursor or no matching row; the caller catches all of these.
     */
    private void queryIdTypeByNameNumber(String name,String number, long[] iResult) throws NoSuchProviderException {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
            throw new IllegalArgumentException();
        }

        String selection = Phone.NUMBER + "=? AND " +
                Phone.DISPLAY_NAME + "=?";

        Cursor cur = getContentResolver().query(Phone.CONTENT_URI,
                new String[] {Phone.CONTACT_ID, Phone.TYPE},
                selection, new String[] {number, name},
                Phone.TIMES_CONTACTED + " DESC LIMIT 1");

        if (cur == null) {
            throw new NoSuchProviderException();
        }

        try {
            if (cur.moveToFirst()) {
                iResult[0] = cur.getLong(0);
                iResult[1] = cur.getInt(1);
                return;
            }
        } finally {
            cur.close();
        }

        throw new NoSuchProviderException();
    }

    /**
     * Registered only when the screen was off at creation. If the screen goes off again during the
     * call, the keyguard is restored at once instead of waiting for onDestroy.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // 这次通话完，屏幕要是锁的
                mScreenLock.reenableKeyguard();
            }
        }
    }
}
