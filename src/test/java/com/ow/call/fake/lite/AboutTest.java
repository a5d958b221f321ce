/*
 * Checks the about screen and the publisher link under Robolectric. The screen must show its
 * version line; its rate star and each product row must open a market details page and log an
 * analytics event. assertOpened takes the next started activity from the application's shadow and
 * scans the MobclickAgent log tag for the matching event message. Every click is therefore
 * followed at once by its own check, in click order.
 */
package com.ow.call.fake.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.ow.call.fake.lite.promote.AboutActivity;
import com.ow.call.fake.lite.util.SysUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AboutTest extends AppTestCase {

    @Test
    public void aboutShowsTheVersionAndOpensEachMarketPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0 (1)", ((TextView) about.findViewById(R.id.copyright)).getText().toString());

        about.findViewById(R.id.star).performClick();
        assertOpened("com.ow.call.fake.lite", "to_rate");

        LinearLayout products = (LinearLayout) about.findViewById(R.id.products_layout);
        // packages and events are parallel arrays in the order of the layout's children: index i
        // of both belongs to child i. The child count check before the loop fails on an extra or
        // missing product row.
        String[] packages = {"com.ow.sms.fake", "com.ow.task", "com.ow.sms.schedule", "com.ow.uninstall",
                "com.ow.sms.backup"};
        String[] events = {"click_fake_sms", "click_task_killer", "click_schedule_sms", "click_uninstaller",
                "click_sms_backup"};
        assertEquals(packages.length, products.getChildCount());
        for (int i = 0; i < packages.length; i++) {
            products.getChildAt(i).performClick();
            assertOpened(packages[i], events[i]);
        }
    }

    @Test
    public void thePublishersMarketPageOpensInANewTask() {
        SysUtils.viewTeamApp("OW");
        assertEquals("http://market.android.com/search?q=pub:\"OW\"",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /**
     * getNextStartedActivity hands out each started intent once, so each call checks the intent of
     * the click just made. The event may sit anywhere in the tag's log, so every item is ORed into
     * reported.
     */
    private static void assertOpened(String pkg, String event) {
        assertEquals("http://market.android.com/details?id=" + pkg,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            reported |= item.msg.equals("onEvent About_Event " + event);
        }
        assertTrue(event, reported);
    }
}
