/*
 * Tests when ads may show, the custom ad bar built from the online config, the cap on the set-ad
 * tip, and the daily refresh of the online config. Settings are written straight into the
 * SharedPreferences file named by MobclickAgent.CONFIG_PREFS, and installed and click times are
 * set through AdUtils, before the code under test reads them. Each test relies on the inherited
 * resetStatics to drop cached static values.
 */
package com.ow.call.fake.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.ow.call.fake.lite.ad.AdUtils;
import com.ow.call.fake.lite.promote.Umeng;
import com.ow.call.fake.lite.ui.FakeCallActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends AppTestCase {
    /**
     * One hour in milliseconds; the 1000L makes the product long, so sums such as 49 * HOUR are
     * computed in long.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts values into the analytics stand-in's cache of the online config. */
    private static void online(String... keysAndValues) {
        SharedPreferences.Editor e = app().getSharedPreferences(MobclickAgent.CONFIG_PREFS, 0).edit();
        // Arguments come in pairs, key at an even index and its value after it; an odd count
        // throws ArrayIndexOutOfBoundsException. Numbers such as the delay are stored as strings.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            e.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        e.commit();
    }

    @Test
    public void mainScreenShowsTheCustomAdBarWhichOpensTheWebsiteAndHides() {
        // Seven hours since install passes the six-hour start window that showAdRules checks.
        AdUtils.setInstalledTime(System.currentTimeMillis() - 7 * HOUR);
        AdUtils.setLikeAd(false);
        online("ad_name", "Ad", "ad_description", "Described", "ad_website", "http://example.com/app");

        FakeCallActivity main = Robolectric.buildActivity(FakeCallActivity.class).setup().get();
        // Runs main-looper work due within the first second, so the bar is in the layout before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup layout = (ViewGroup) main.findViewById(R.id.layout);
        assertEquals(1, layout.getChildCount());
        View bar = layout.getChildAt(0);

        bar.performClick();
        assertEquals("http://example.com/app",
                shadowOf(app()).getNextStartedActivity().getDataString());
        assertTrue(AdUtils.getLastClickAdTime() > 0);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void showAdRules() throws Exception {
        long now = System.currentTimeMillis();
        AdUtils.setInstalledTime(now - 5 * HOUR);
        assertFalse("first 6 hours", AdUtils.showAd());

        // Clears AdUtils' non-final static fields so the second install time starts from the same
        // state a new test would.
        resetStatics();
        AdUtils.setInstalledTime(now - 7 * HOUR);
        assertTrue("likes ads", AdUtils.showAd());

        AdUtils.setLikeAd(false);
        // Without show_ad online, not liking ads means a click blocks ads for a while: a click 24
        // hours ago blocks, 49 hours ago does not.
        AdUtils.setClickAdTime(now - 24 * HOUR);
        assertFalse("no show_ad: clicked a day ago", AdUtils.showAd());
        AdUtils.setClickAdTime(now - 49 * HOUR);
        assertTrue("no show_ad: clicked over two days ago", AdUtils.showAd());

        // With show_ad true, the online delay decides: 50 hours blocks a click 49 hours old, 48
        // hours lets it show.
        online("show_ad", "true", "delay_time_if_dont_like_ad", "" + 50 * HOUR);
        assertFalse("online delay", AdUtils.showAd());
        online("delay_time_if_dont_like_ad", "" + 48 * HOUR);
        assertTrue("online delay passed", AdUtils.showAd());

        online("show_ad", "false");
        assertFalse("show_ad false", AdUtils.showAd());
    }

    @Test
    public void setAdTipShowsAtMostFourTimes() {
        // Six calls yield only four toasts.
        for (int i = 0; i < 6; i++) {
            AdUtils.tipToSetAdShow(app());
        }
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void customAdNeedsNameDescriptionAndATarget() {
        // Name and description alone give no bar; a package name or a website must be present too.
        online("ad_name", "Ad", "ad_description", "Described");
        assertNull("no package, no website", Umeng.createCustomAdView(app()));
        online("ad_package_name", "com.example.app");
        assertNotNull(Umeng.createCustomAdView(app()));
        // An empty name is treated like a missing one.
        online("ad_name", "");
        assertNull("no name", Umeng.createCustomAdView(app()));
        online("ad_name", "Ad", "ad_description", "");
        assertNull("no description", Umeng.createCustomAdView(app()));
    }

    @Test
    public void customAdReadsTheNumberedKeysWhenOldAdCountIsSet() {
        // old_ad_count 2 makes the numbered keys ad_*_0 and ad_*_1 the source; ad 0 has a website
        // and ad 1 a package name.
        online("old_ad_count", "2", "ad_name_0", "Ad 0", "ad_description_0", "Zero", "ad_website_0",
                "http://example.com/0", "ad_name_1", "Ad 1", "ad_description_1", "One",
                "ad_package_name_1", "com.example.one");
        Set<String> names = new HashSet<String>();
        // Across 60 builds the shown names must include both ads and nothing else; builds
        // returning null are skipped.
        for (int i = 0; i < 60; i++) {
            ViewGroup bar = (ViewGroup) Umeng.createCustomAdView(app());
            if (bar != null) {
                // The ad name is the first child of the bar's first child.
                names.add(((TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(0)).getText().toString());
            }
        }
        assertEquals(Set.of("Ad 0", "Ad 1"), names);
    }

    @Test
    public void onlineConfigRefreshesAtMostOnceADay() throws Exception {
        long start = System.currentTimeMillis();
        // A last update 25 hours back is older than a day, so the first onApplicationCreate
        // refreshes and records a time at or after start.
        Umeng.setLastUpdateUmengTime(start - 25 * HOUR);
        Umeng.onApplicationCreate();
        await(() -> Umeng.getLastUpdateUmengTime() >= start);
        assertEquals(1, countLogs("updateOnlineConfig"));

        // A second call inside the day must not refresh again; the sleep gives any background work
        // time to log before the count.
        Umeng.onApplicationCreate();
        Thread.sleep(300);
        assertEquals(1, countLogs("setDefaultReportPolicy"));
    }

    private static int countLogs(String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            n += item.msg.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }
}
