/*
 * Tests the contact lookups against a contacts provider registered for the test and filled with
 * three phone rows before each test. The picker must list and filter them and hand the chosen name
 * and number back to the main screen. The call screen must fill in the missing half of the caller
 * from them. An answered call must write one call log row, found among the insert statements the
 * shadow content resolver records.
 */
package com.ow.call.fake.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.widget.SlidingTab;
import com.android.providers.contacts.PhoneContactsProvider;
import com.ow.call.fake.lite.pref.Prefer;
import com.ow.call.fake.lite.ui.FakeCallActivity;
import com.ow.call.fake.lite.ui.InCallScreenActivity;
import com.ow.call.fake.lite.ui.PickContactActivity;
import com.ow.call.fake.lite.util.ContactsUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

public class ContactsTest extends AppTestCase {

    @Before
    public void putContactsOnThePhone() {
        // Registers the provider under the contacts authority, so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        // Rows go in as Carol, Alice, Bob, while the picker lists them by name, which the expected
        // rows below show.
        add(7, "Carol", "+86 10-1234", Phone.TYPE_MOBILE);
        add(8, "Alice", "555 0100", Phone.TYPE_WORK);
        add(9, "Bob", "555-0199", Phone.TYPE_HOME);
    }

    private static void add(long contactId, String name, String number, int type) {
        ContentValues v = new ContentValues();
        v.put(Phone.CONTACT_ID, contactId);
        v.put(Phone.DISPLAY_NAME, name);
        v.put(Phone.NUMBER, number);
        v.put(Phone.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, v);
    }

    /**
     * One string per adapter row: the row's name view, a space, then its number view.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.number)).getText());
        }
        return rows;
    }

    @Test
    public void pickedContactFillsTheMainScreen() throws Exception {
        FakeCallActivity main = Robolectric.buildActivity(FakeCallActivity.class).setup().get();
        main.findViewById(R.id.pick_contact).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PickContactActivity pick = Robolectric.buildActivity(PickContactActivity.class, request.intent)
                .setup().get();
        ListView list = pick.getListView();
        // The listed numbers differ from the stored ones, yet the number handed back below keeps
        // its stored form.
        assertEquals(List.of("Alice 5550100", "Bob 5550199", "Carol 101234"), rows(list));

        ((EditText) pick.findViewById(R.id.search_box)).setText("ar");
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("Carol 101234"), rows(list));
        // A restart requeries and the end closes the managed cursors: only the one shown is managed.
        assertEquals(List.of(((CursorAdapter) list.getAdapter()).getCursor()),
                shadowOf(pick).getManagedCursors());

        // Clicking row 0 finishes the picker; its result is handed back to the main screen by
        // hand.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(pick.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(pick).getResultCode(),
                shadowOf(pick).getResultIntent());
        assertEquals("Carol", ((TextView) main.findViewById(R.id.edit_name)).getText().toString());
        assertEquals("+86 10-1234", ((TextView) main.findViewById(R.id.edit_number)).getText().toString());
    }

    private static InCallScreenActivity call(String name, String number) {
        return Robolectric.buildActivity(InCallScreenActivity.class, new Intent()
                .putExtra(InCallScreenActivity.EXTRA_CALLER_NAME, name)
                .putExtra(InCallScreenActivity.EXTRA_CALLER_NUMBER, number)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void callerIsLookedUpByTheOtherHalf() {
        // Only a number: name and type label come from the matching contact, and the number shows
        // as given.
        InCallScreenActivity byNumber = call(null, "555 0100");
        assertEquals("Alice", text(byNumber, R.id.name));
        assertEquals("Work", text(byNumber, R.id.label));
        assertEquals("555 0100", text(byNumber, R.id.phoneNumber));

        // Only a name: the label and number come from that contact, with its stored formatting.
        InCallScreenActivity byName = call("Bob", null);
        assertEquals("Home", text(byName, R.id.label));
        assertEquals("555-0199", text(byName, R.id.phoneNumber));

        // An unknown number is shown in the name field.
        assertEquals("5550999", text(call(null, "5550999"), R.id.name));
    }

    /**
     * Keeps only the recorded inserts whose URI equals ContactsUtils.CONTENT_URI.
     */
    private List<ContentValues> callLogRows() {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (ShadowContentResolver.InsertStatement s : shadowOf(
                RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            if (ContactsUtils.CONTENT_URI.equals(s.getUri())) {
                rows.add(s.getContentValues());
            }
        }
        return rows;
    }

    @Test
    public void closingAnAnsweredCallSavesOneIncomingCallLogRow() {
        ActivityController<InCallScreenActivity> controller = Robolectric.buildActivity(
                InCallScreenActivity.class, new Intent().putExtra(InCallScreenActivity.EXTRA_CALLER_NUMBER,
                        "555 0100")).setup();
        // Answers, lets 65 s pass on the looper, then closes the screen, which writes the row.
        controller.get().onTrigger(null, SlidingTab.OnTriggerListener.LEFT_HANDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        controller.pause().stop().destroy();
        long closed = System.currentTimeMillis();

        List<ContentValues> rows = callLogRows();
        assertEquals(1, rows.size());
        ContentValues row = rows.get(0);
        assertEquals("555 0100", row.getAsString(Calls.NUMBER));
        assertEquals(Calls.INCOMING_TYPE, (int) row.getAsInteger(Calls.TYPE));
        // Begin time: the wall clock at closing less the 65 s since the call came in.
        assertTrue(Math.abs(row.getAsLong(Calls.DATE) - (closed - 65000)) < 1000);
        assertEquals(65, (long) row.getAsLong(Calls.DURATION));
        // The cached name and number type come from the contact matched by number, Alice at work,
        // and the row is stored with NEW set to 0.
        assertEquals("Alice", row.getAsString(Calls.CACHED_NAME));
        assertEquals(Phone.TYPE_WORK, (int) row.getAsInteger(Calls.CACHED_NUMBER_TYPE));
        assertEquals(0, (int) row.getAsInteger(Calls.NEW));
    }

    @Test
    public void noCallLogRowWhenSavingIsOff() {
        // With saving turned off, a call screen opened and closed leaves no call log row.
        Prefer.setSaveCallLogs(false);
        Robolectric.buildActivity(InCallScreenActivity.class,
                new Intent().putExtra(InCallScreenActivity.EXTRA_CALLER_NAME, "Bob")).setup().pause().stop().destroy();
        assertEquals(0, callLogRows().size());
    }
}
