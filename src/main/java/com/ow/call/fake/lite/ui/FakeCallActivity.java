/*
 * Lets the user enter a caller name and number, choose when a simulated incoming call should
 * arrive (10 seconds, 1 minute, 5 minutes or a custom time), and pass that request to
 * CoreService.scheduleIncomingCall. The four timing toggles act as one radio group:
 * onCheckedChanged stores the chosen WhenType in mWhenType, then updateWhenStatus re-checks every
 * toggle. Name and number come from Prefer in onCreate, while the timing and auto-close choice
 * come from Prefer on the first onResume. onDestroy writes all four back. An ad banner is set up
 * one second after that first resume, with a custom view used when AdMob fails or is not chosen.
 */
package com.ow.call.fake.lite.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;
import com.ow.call.fake.lite.DevConfig;
import com.ow.call.fake.lite.Log;
import com.ow.call.fake.lite.R;
import com.ow.call.fake.lite.ad.AdUtils;
import com.ow.call.fake.lite.pref.Prefer;
import com.ow.call.fake.lite.promote.AboutActivity;
import com.ow.call.fake.lite.promote.Umeng;
import com.ow.call.fake.lite.trans.CoreService;
import com.ow.call.fake.lite.util.TimeUtils;

/**
 * Serves as its own click and checked-change listener, so onClick and onCheckedChanged dispatch on
 * the view id.
 */
public class FakeCallActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Request codes let onActivityResult tell the date-time picker's result from the contact
	 * picker's.
	 */
	private static final int 	REQUEST_CODE_SETUP_DATE_TIME	= 2;
	private static final int	REQUEST_CODE_PICK_CONTACT		= 3;
	
	private static final int	MENU_SETTINGS			= 1;
	private static final int	MENU_ABOUT				= 2;
	private static final int 	MENU_EXIT				= 3;

	private EditText	mNameEdit;
	private EditText	mNumberEdit;
	
	private ImageView	mPickContact;
	private ToggleButton mIn10Secs;
	private ToggleButton mIn1Mins;
	private ToggleButton mIn5Mins;
	private ToggleButton mInCustomize;
	private Button		mCallMe;
	private Button		mMoreSettings;
	private CheckBox 	mAutoClose;
	
	private AdView 		mAdView;
	private Handler		mHandler = new Handler();
	
	/**
	 * Holds one of the WhenType constants. It starts at 0 (TYPE_IN_10_SECS) until
	 * initActivityStatus loads the stored value.
	 */
	private int 		mWhenType 			= 0;
	private boolean 	mCloseAfterDone = true;
	/**
	 * Custom call time in epoch milliseconds. It starts at construction time and changes only on a
	 * RESULT_OK from SetupDateTimeActivity.
	 */
	private long 		mCustomTime = System.currentTimeMillis();
	
	/**
	 * onResume also runs after returning from the pickers and settings. This flag keeps the stored
	 * type from overwriting the current selection then, and keeps the ad from being requested
	 * twice.
	 */
	private boolean 	mJustCreate = true;
	
	private LinearLayout 	mAdLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViews();
        initViews();
    }

	
	@Override
	protected void onResume() {
		super.onResume();
		if (mJustCreate) {
			mJustCreate = false;
			initActivityStatus();
			initAd();
		}
		Umeng.onActivityResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Umeng.onActivityPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroy errors are swallowed so the preference writes below still run.
		if (mAdView != null) {
			try{
				mAdView.destroy();
			}catch(Exception e) {};
		}
		// The custom type is not stored because mCustomTime itself is not saved, so the previously
		// stored type is kept.
		if (mWhenType != WhenType.TYPE_IN_CUSTOMIZE) {
			Prefer.setWhenType(mWhenType);
		}
		Prefer.setCloseAfterDone(mCloseAfterDone);
		Prefer.setLastName(mNameEdit.getText().toString());
		Prefer.setLastNumber(mNumberEdit.getText().toString());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(0, MENU_SETTINGS, 0, R.string.menu_settings);
        item.setIcon(R.drawable.menu_settings);
        
        item = menu.add(0, MENU_ABOUT, 0, R.string.menu_about);
        item.setIcon(R.drawable.menu_about);
        
        item = menu.add(0, MENU_EXIT, 0, R.string.menu_exit);
        item.setIcon(R.drawable.menu_exit);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case MENU_SETTINGS:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
				
			case MENU_ABOUT:
				startActivity(new Intent(this, AboutActivity.class));
				break;
				
			case MENU_EXIT:
				finish();
				break;
				
			// Returning false leaves unknown items to the framework.
			default:
				return false;
		}
		return true;
	}
	
	
	/**
	 * Attached only in the AdMob branch of initAd. When a load fails, it falls back to the same
	 * custom view as the other branch.
	 */
	private AdListener mAdListener = new AdListener() {

		@Override
		public void onReceiveAd(Ad arg0) {
			AdUtils.tipToSetAdShow(FakeCallActivity.this);
			MobclickAgent.onEvent(FakeCallActivity.this, "Ads_AdMob_Event", "onReceiveAd");
		}
		
		@Override
		public void onPresentScreen(Ad arg0) {
			MobclickAgent.onEvent(FakeCallActivity.this, "Ads_AdMob_Event", "onPresentScreen");
		}
		
		@Override
		public void onLeaveApplication(Ad arg0) {
			MobclickAgent.onEvent(FakeCallActivity.this, "Ads_AdMob_Event", "onLeaveApplication");
		}

		@Override
		public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
			MobclickAgent.onEvent(FakeCallActivity.this, "Ads_AdMob_Event", "onFailedToReceiveAd");
			View adView = Umeng.createCustomAdView(FakeCallActivity.this);
			if (adView != null) {
				mAdLayout.addView(adView);
				MobclickAgent.onEvent(FakeCallActivity.this, "Ads_Custom_Event", "onShowAdBar");
			}
		}
		
		@Override
		public void onDismissScreen(Ad arg0) {
			MobclickAgent.onEvent(FakeCallActivity.this, "Ads_AdMob_Event", "onDismissScreen");
			// When AdUtils.isLikeAd() is false, closing an ad screen records the time and hides
			// the banner.
			if (!AdUtils.isLikeAd()) {
				AdUtils.setClickAdTime(System.currentTimeMillis());
				mAdView.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Does nothing unless AdUtils.showAd() is true. After 1000 ms it picks AdMob with probability
	 * 3/4: Math.random()*4 lies in [0,4), and it is below 3 for three quarters of that range.
	 * Otherwise, or when mAdView is null, it adds Umeng's custom view. Any Exception or Error is
	 * swallowed so an ad failure cannot end the activity.
	 */
	private void initAd() {
		Log.d("show ad:" + AdUtils.showAd());
		if (AdUtils.showAd()) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					try {
						if (Math.random() * 4 < 3 && mAdView != null) {//75% admob
							AdRequest request = new AdRequest();
							request.setTesting(DevConfig.TEST);
							mAdView.loadAd(request);
							mAdView.setAdListener(mAdListener);
							mAdView.setBackgroundColor(getResources().getColor(R.color.ad_background));
						} else {
							View adView = Umeng.createCustomAdView(FakeCallActivity.this);
							if (adView != null) {
								mAdLayout.addView(adView);
								AdUtils.tipToSetAdShow(FakeCallActivity.this);
								MobclickAgent.onEvent(FakeCallActivity.this, "Ads_Custom_Event", "onShowAdBar");
							}
						}
					} catch (Exception e) {
					} catch (Error e) {
					}
				}
			}, 1000);
		}
	}
	
	
	private void findViews() {
		mNameEdit			= (EditText) findViewById(R.id.edit_name);
		mNumberEdit			= (EditText) findViewById(R.id.edit_number);	
		mPickContact		= (ImageView) findViewById(R.id.pick_contact);
		mIn10Secs			= (ToggleButton) findViewById(R.id.in_10_second);
		mIn1Mins			= (ToggleButton) findViewById(R.id.in_1_minute);
		mIn5Mins			= (ToggleButton) findViewById(R.id.in_5_minute);
		mInCustomize		= (ToggleButton) findViewById(R.id.in_custom);
		mCallMe				= (Button) findViewById(R.id.call_me);
		mMoreSettings		= (Button) findViewById(R.id.more);
		mAutoClose			= (CheckBox) findViewById(R.id.exit_after_done);
	}

	private void initViews() {
		mNameEdit.setText(Prefer.getLastName());
		mNumberEdit.setText(Prefer.getLastNumber());
		mPickContact.setOnClickListener(this);
		mIn10Secs.setOnCheckedChangeListener(this);
		mIn1Mins.setOnCheckedChangeListener(this);
		mIn5Mins.setOnCheckedChangeListener(this);
		mInCustomize.setOnCheckedChangeListener(this);
		mCallMe.setOnClickListener(this);
		mMoreSettings.setOnClickListener(this);
		mAutoClose.setOnCheckedChangeListener(this);
		mAutoClose.setChecked(Prefer.isCloseAfterDone());
		// mAdLayout must be set here, before initAd or the ad listener add views to it.
		mAdLayout = (LinearLayout) findViewById(R.id.layout);
		mAdView = AdUtils.createAdView(this);
		if (mAdView != null) {
			mAdLayout.addView(mAdView);
		}
	}
	
	 private void initActivityStatus() {
		mWhenType = Prefer.getWhenType();
        updateWhenStatus();
        mCloseAfterDone = Prefer.isCloseAfterDone();
     }
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pick_contact:
			// The chosen contact returns through onActivityResult under REQUEST_CODE_PICK_CONTACT.
			startActivityForResult(new Intent(this, PickContactActivity.class), REQUEST_CODE_PICK_CONTACT);
			break;
			
		case R.id.more:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
			
		case R.id.call_me:
			// The call time is computed at tap time, so relative choices count from this moment,
			// not from when the toggle was set.
			CoreService.scheduleIncomingCall(mNameEdit.getText().toString(), mNumberEdit.getText().toString(), getInComingCallTime());
			if (mCloseAfterDone) finish();
			Toast.makeText(this, R.string.tips_schedule_incomingcall_sucessfully, Toast.LENGTH_LONG).show();
			break;
	   }
	}
	
	/**
	 * Turns mWhenType into an absolute epoch time. For example, TYPE_IN_1_MINS tapped at time T
	 * gives T + 60000. Custom returns mCustomTime unchanged, and any other value leaves the offset
	 * at 0, meaning now.
	 */
	private long getInComingCallTime() {
		long offset = 0;
		switch(mWhenType){
		case WhenType.TYPE_IN_10_SECS:
			offset = 10 * 1000;
			break;
		case WhenType.TYPE_IN_1_MINS:
			offset = 60 * 1000;
			break;
		case WhenType.TYPE_IN_5_MINS:
			offset = 5 * 60 * 1000;
			break;
		case WhenType.TYPE_IN_CUSTOMIZE:
			return mCustomTime;
		}
		return offset + System.currentTimeMillis();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignores callbacks caused by updateWhenStatus's own setChecked calls. Without this, each
		// programmatic change would re-enter the switch, and for the custom toggle it would launch
		// the picker again.
		if (mUpdatingStatus) return;
		
		switch(buttonView.getId()) {
		case R.id.in_10_second:
			mWhenType = WhenType.TYPE_IN_10_SECS;
			updateWhenStatus();
			break;
			
		case R.id.in_1_minute:
			mWhenType = WhenType.TYPE_IN_1_MINS;
			updateWhenStatus();
			break;
			
		case R.id.in_5_minute:
			mWhenType = WhenType.TYPE_IN_5_MINS;
			updateWhenStatus();
			break;

		// The custom type is selected immediately with the picker's launch. If the picker is
		// cancelled, mCustomTime keeps its previous value.
		case R.id.in_custom:
			Intent intent = new Intent(this, SetupDateTimeActivity.class);
			intent.putExtra(SetupDateTimeActivity.EXTRA_TIME_MILLIS, mCustomTime);
			startActivityForResult(intent, REQUEST_CODE_SETUP_DATE_TIME);
			mWhenType = WhenType.TYPE_IN_CUSTOMIZE;
			updateWhenStatus();
			break;
			
		case R.id.exit_after_done:
			mCloseAfterDone = isChecked;
			break;
		}
	}
	
	/**
	 * Set only for the duration of updateWhenStatus. All listener callbacks fire synchronously on
	 * the UI thread, so a plain boolean is enough.
	 */
	private boolean mUpdatingStatus = false;
	/**
	 * Checks exactly the toggle that matches mWhenType and unchecks the other three. This also
	 * undoes a user's attempt to uncheck the active toggle.
	 */
	private void updateWhenStatus(){
		mUpdatingStatus = true;
		mIn10Secs.setChecked(mWhenType == WhenType.TYPE_IN_10_SECS);
		mIn1Mins.setChecked(mWhenType == WhenType.TYPE_IN_1_MINS);
		mIn5Mins.setChecked(mWhenType == WhenType.TYPE_IN_5_MINS);
		mInCustomize.setChecked(mWhenType == WhenType.TYPE_IN_CUSTOMIZE);
		mUpdatingStatus = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing result Intent or extra falls back to the current time. The label then shows
		// the formatted time in all toggle states.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SETUP_DATE_TIME) {
			long mills = System.currentTimeMillis();
			mCustomTime = data == null ? mills : data.getLongExtra(SetupDateTimeActivity.EXTRA_TIME_MILLIS, mills);
			
			String time = TimeUtils.formatTimeStampString(mCustomTime, true);
			mInCustomize.setText(time);
			mInCustomize.setTextOn(time);
			mInCustomize.setTextOff(time);
		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_CONTACT && data != null) {
			mNameEdit.setText(data.getStringExtra(PickContactActivity.EXTRA_SELECTED_CONTACT_NAME));
			mNumberEdit.setText(data.getStringExtra(PickContactActivity.EXTRA_SELECTED_CONTACT_NUMBER));
		}
	}
	
	/**
	 * These values are persisted through Prefer and matched by getInComingCallTime. Changing them
	 * would alter how stored preferences are read.
	 */
	public static final class WhenType{
		public static final int TYPE_IN_10_SECS  	= 0;
		public static final int TYPE_IN_1_MINS 		= 1;
		public static final int TYPE_IN_5_MINS  	= 2;
		public static final int TYPE_IN_CUSTOMIZE  	= 3;
	}
}
