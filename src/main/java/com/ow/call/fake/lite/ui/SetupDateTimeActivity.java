/*
 * Date and time picker screen that edits a single instant held in milliseconds. The caller may
 * pass a start time in EXTRA_TIME_MILLIS; otherwise the current time is used. OK writes the picked
 * year, month, day, hour and minute into a Calendar and returns its millis under the same extra
 * with RESULT_OK. Cancel returns RESULT_CANCELED with no data.
 */
package com.ow.call.fake.lite.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ow.call.fake.lite.Log;
import com.ow.call.fake.lite.R;
import com.ow.call.fake.lite.ad.AdUtils;
import com.ow.call.fake.lite.util.TimeUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class SetupDateTimeActivity extends Activity implements View.OnClickListener,
        DatePicker.OnDateChangedListener {

    /**
     * Key used both for the incoming start time and for the returned result.
     */
    public static final String EXTRA_TIME_MILLIS = "com.ow.call.fake.lite.EXTRA_TIME_MILLS";

    private Button mOkView;

    private Button mCancelView;

    private DatePicker mDatePick;

    private TimePicker mTimePick;

    /**
     * Seeded from the incoming millis in initStatus. Only the fields the pickers show are
     * overwritten on OK, so seconds and milliseconds carry through. For example, a start of
     * 10:15:42.500 with 11:30 picked returns 11:30:42.500.
     */
    private Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_date_time);
        initViewRes();
        initStatus();
        AdUtils.asyncServiceCheckMe();
    }

    private void initViewRes() {
        mOkView = (Button) findViewById(R.id.left);
        mOkView.setOnClickListener(this);
        mCancelView = (Button) findViewById(R.id.right);
        mCancelView.setOnClickListener(this);
        mDatePick = (DatePicker) findViewById(R.id.date);
        mTimePick = (TimePicker) findViewById(R.id.time);
    }

    private void initStatus() {
        // With no extra present, the pickers open at the moment the screen starts.
        long millis = getIntent().getLongExtra(EXTRA_TIME_MILLIS, System.currentTimeMillis());
        mCalendar.setTimeInMillis(millis);
        Log.d("time:" + TimeUtils.formatTimeStampString(millis, true));
        // Calendar months are zero-based, and so is the DatePicker's month, so the value passes
        // through unchanged. This activity is registered as the change listener, but its callback
        // does nothing because the values are read from the pickers on OK.
        mDatePick.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), this);
        // HOUR_OF_DAY is the 0-23 hour, matching what TimePicker stores whether or not it displays
        // 24-hour time.
        mTimePick.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePick.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
    }

    /** {@inheritDoc} */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left: {
                // clearing focus commits any value still being typed into the pickers
                View focus = getCurrentFocus();
                if (focus != null) {
                    focus.clearFocus();
                }
                // The fields are set one by one on the shared Calendar, and the time zone is the
                // device default it was created with.
                mCalendar.set(Calendar.YEAR, mDatePick.getYear());
                mCalendar.set(Calendar.MONTH, mDatePick.getMonth());
                mCalendar.set(Calendar.DAY_OF_MONTH, mDatePick.getDayOfMonth());
                mCalendar.set(Calendar.HOUR_OF_DAY, mTimePick.getCurrentHour());
                mCalendar.set(Calendar.MINUTE, mTimePick.getCurrentMinute());
                Log.d("time:" + TimeUtils.formatTimeStampString(mCalendar.getTimeInMillis(), true));
                Intent i = new Intent();
                i.putExtra(EXTRA_TIME_MILLIS, mCalendar.getTimeInMillis());
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
            }
            case R.id.right: {
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            }
        }
    }
}
