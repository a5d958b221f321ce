/*
 * Drives the options menus of the main and in-call screens. Each test builds the activity through
 * its full start-up and fills a RoboMenu by calling onCreateOptionsMenu directly. It then clicks
 * items through the activity's shadow and checks either the started intent or that the activity is
 * finishing.
 */
package com.ow.call.fake.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.ow.call.fake.lite.promote.AboutActivity;
import com.ow.call.fake.lite.ui.FakeCallActivity;
import com.ow.call.fake.lite.ui.InCallScreenActivity;
import com.ow.call.fake.lite.ui.SettingsActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class MenuTest extends AppTestCase {

    @Test
    public void mainMenuOpensSettingsAndAboutAndExits() {
        FakeCallActivity main = Robolectric.buildActivity(FakeCallActivity.class).setup().get();
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The title checks and the clicks below pick items by index 0 to 2, so the menu order
        // matters as well as the count.
        assertEquals(3, menu.size());
        assertEquals("Settings", menu.getItem(0).getTitle().toString());
        assertEquals("About", menu.getItem(1).getTitle().toString());
        assertEquals("Exit", menu.getItem(2).getTitle().toString());

        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the click just before it.
        shadowOf(main).clickMenuItem(menu.getItem(0).getItemId());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(menu.getItem(1).getItemId());
        assertEquals(AboutActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Exit starts no activity; it only finishes the screen.
        shadowOf(main).clickMenuItem(menu.getItem(2).getItemId());
        assertTrue(main.isFinishing());
    }

    @Test
    public void inCallMenuEndsTheCall() {
        InCallScreenActivity call = Robolectric.buildActivity(InCallScreenActivity.class,
                new Intent().putExtra(InCallScreenActivity.EXTRA_CALLER_NAME, "Bob")).setup().get();
        Menu menu = new RoboMenu(call);
        call.onCreateOptionsMenu(menu);
        assertEquals("End call", menu.getItem(0).getTitle().toString());

        shadowOf(call).clickMenuItem(menu.getItem(0).getItemId());
        // The test advances the main looper's clock by 400 ms before checking, so a finish posted
        // with a delay of up to that long has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(call.isFinishing());
    }
}
