package com.ow.call.fake.lite.promote;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.ow.call.fake.lite.R;
import com.ow.call.fake.lite.util.SysUtils;

/**
 * Shows the app version, a rating link and a list of other apps to promote
 * them to users.
 *
 */
public class AboutActivity extends Activity implements View.OnClickListener {
	private TextView mCopyrightView;
	private TextView mStar;
	private LinearLayout mProductLayout;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_view);
		// The inflater must be set before initView, because addProductItem uses it for every
		// product row, and setContentView must come first so findViewById finds the views.
		mInflater = LayoutInflater.from(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Umeng.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Umeng.onActivityPause(this);
	}
	
	private void initView() {
		mCopyrightView = (TextView) findViewById(R.id.copyright);
		mStar = (TextView) findViewById(R.id.star);
		mProductLayout = (LinearLayout) findViewById(R.id.products_layout);

		/* Display the app version in copyright. */
		String copyright = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			// versionCode is an int, so it is turned into a string before being passed as the
			// second format argument.
			copyright = getString(R.string.about_copyright, packageInfo.versionName, "" + packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mCopyrightView.setText(copyright);

		/* Build the 5 star rating line. */
		SpannableStringBuilder stars = new SpannableStringBuilder("*****");
		// Each ImageSpan swaps one asterisk for the star_off drawable, working back from the end:
		// this span covers [4,5), the next [3,4), down to [0,1), so all five characters show as
		// images.
		stars.setSpan(new ImageSpan(this, R.drawable.star_off), stars.length() - 1, stars.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		stars.setSpan(new ImageSpan(this, R.drawable.star_off), stars.length() - 2, stars.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		stars.setSpan(new ImageSpan(this, R.drawable.star_off), stars.length() - 3, stars.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		stars.setSpan(new ImageSpan(this, R.drawable.star_off), stars.length() - 4, stars.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		stars.setSpan(new ImageSpan(this, R.drawable.star_off), stars.length() - 5, stars.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mStar.setText(stars);
		// The whole line is one click target; onClick matches it by R.id.star and opens the
		// running app's own market page.
		mStar.setOnClickListener(this);

		/* Join the promote product list. */
		addProductItem(R.drawable.icon_fake_message, R.string.product_name_fake_sms, this, VIEW_ID_FAKE_MESSAGE);
		// Rows appear in the order they are added, so the fake SMS row added just above is first
		// and the SMS backup row is last.
		addProductItem(R.drawable.icon_task_killer, R.string.product_name_task_killer, this, VIEW_ID_TASK_KILLER);
		addProductItem(R.drawable.icon_schedule_sms, R.string.product_name_schedule_sms, this, VIEW_ID_SCHEDULE_SMS);
		addProductItem(R.drawable.icon_smallest_uninstaller, R.string.product_name_smallest_uninstall, this, VIEW_ID_SMALLEST_UNINSTALLER);
		addProductItem(R.drawable.icon_sms_backup, R.string.product_name_sms_backup, this, VIEW_ID_SMS_BACKUP);
	}

	/**
	 * Ids given to product rows through addProductItem run from the base, 8743 through 8748, and
	 * must stay distinct from each other and from R.id.star because onClick dispatches on the view
	 * id alone.
	 */
	private static final int VIEW_ID_SCHEDULE_SMS = 8743;
	private static final int VIEW_ID_TASK_KILLER = VIEW_ID_SCHEDULE_SMS + 1;
	private static final int VIEW_ID_SMS_BACKUP = VIEW_ID_SCHEDULE_SMS + 2;
	private static final int VIEW_ID_FAKE_MESSAGE = VIEW_ID_SCHEDULE_SMS + 3;
	private static final int VIEW_ID_SMALLEST_UNINSTALLER = VIEW_ID_SCHEDULE_SMS + 4;
	private static final int VIEW_ID_FAKE_CALL_LITE = VIEW_ID_SCHEDULE_SMS + 5;
	@Override
	public void onClick(View v) {
		// Each matched id opens one market page and logs its own label; unknown ids fall to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.star:
			SysUtils.viewMarketAppDetail(getApplication().getPackageName());
			MobclickAgent.onEvent(this, "About_Event", "to_rate");
			break;

		case VIEW_ID_SCHEDULE_SMS:
			SysUtils.viewMarketAppDetail("com.ow.sms.schedule");
			MobclickAgent.onEvent(this, "About_Event", "click_schedule_sms");
			break;
			
		case VIEW_ID_TASK_KILLER:
			SysUtils.viewMarketAppDetail("com.ow.task");
			MobclickAgent.onEvent(this, "About_Event", "click_task_killer");
			break;
			
		case VIEW_ID_SMS_BACKUP:
			SysUtils.viewMarketAppDetail("com.ow.sms.backup");
			MobclickAgent.onEvent(this, "About_Event", "click_sms_backup");
			break;

		case VIEW_ID_FAKE_MESSAGE:
			SysUtils.viewMarketAppDetail("com.ow.sms.fake");
			MobclickAgent.onEvent(this, "About_Event", "click_fake_sms");
			break;

		case VIEW_ID_SMALLEST_UNINSTALLER:
			SysUtils.viewMarketAppDetail("com.ow.uninstall");
			MobclickAgent.onEvent(this, "About_Event", "click_uninstaller");
			break;

		case VIEW_ID_FAKE_CALL_LITE:
			SysUtils.viewMarketAppDetail("com.ow.call.fake.lite");
			MobclickAgent.onEvent(this, "About_Event", "click_fake_call_lite");
			break;
			
		default:
			break;
		}
	}

	private void addProductItem(int iconDrawableId, int nameStringId, View.OnClickListener onClickListener, int viewId) {
		// With a null root, the layout_ attributes on the item's root are not applied, so the row
		// takes the LinearLayout's default parameters when added.
		View view = mInflater.inflate(R.layout.product_item, null);
		// The id is how onClick tells rows apart, since every row shares this activity as its
		// listener.
		view.setId(viewId);
		view.setOnClickListener(onClickListener);
		((ImageView) view.findViewById(R.id.icon)).setImageResource(iconDrawableId);
		((TextView) view.findViewById(R.id.name)).setText(nameStringId);
		mProductLayout.addView(view);
	}
}
