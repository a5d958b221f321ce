/*
 * Lists the phone entries from the contacts provider in a searchable list and returns the tapped
 * entry's name and number to the caller as the activity result. initViews runs the first query and
 * attaches the adapter. Each edit of the search box goes to the adapter's filter, which reruns the
 * query in runQueryOnBackgroundThread and swaps in the new cursor through changeCursor.
 */
package com.ow.call.fake.lite.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.ow.call.fake.lite.R;
import com.ow.call.fake.lite.util.SqliteWrapper;
import com.ow.call.fake.lite.util.SysUtils;

public class PickContactActivity extends ListActivity
        implements OnItemClickListener, TextWatcher {

    public static final String EXTRA_SELECTED_CONTACT_NAME = "com.ow.sms.fake.SELECTED_CONTACT_NAME";
    public static final String EXTRA_SELECTED_CONTACT_NUMBER = "com.ow.sms.fake.SELECTED_CONTACT_NUMBER";

    /**
     * The COLUMN_INDEX constants below are positions in this projection; reordering it means
     * updating them.
     */
    static final String[] CONTACTS_PROJECTION = new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER };
    static final int COLUMN_INDEX_ID = 0;
    static final int COLUMN_INDEX_NAME = 1;
    static final int COLUMN_INDEX_NUMBER = 2;
    private static final Uri QUERY_URI = Phone.CONTENT_URI;

    private EditText mSearchBox;
    private ContactListItemAdapter mContactsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pick_contact);

        initViews();
    }

    private void initViews() {
        ListView listView = getListView();

        Cursor c = SqliteWrapper.query(this, QUERY_URI, CONTACTS_PROJECTION,
                null, null, getOrderKey());
        // The activity manages this first cursor until changeCursor hands over a filtered one.
        startManagingCursor(c);

        mContactsAdapter = new ContactListItemAdapter(this, R.layout.contacts_item, c);
        listView.setAdapter(mContactsAdapter);
        listView.setOnItemClickListener(this);

        mSearchBox = (EditText) findViewById(R.id.search_box);
        mSearchBox.addTextChangedListener(this);
    }

    /**
     * Sorts by the provider's primary sort key when SysUtils.isFroyoSDK() holds, and otherwise by
     * display name in localized ascending order.
     */
    public static String getOrderKey() {
        return SysUtils.isFroyoSDK() ? Phone.SORT_KEY_PRIMARY : Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
    }

    /**
     * Removes separators, then a leading +86. Example: "+86 10 1234" becomes "+86101234" and then
     * "101234". A null or empty number becomes "".
     */
    private String getPhoneNumber(Cursor cursor) {
        String ret = PhoneNumberUtils.stripSeparators(
                cursor.getString(COLUMN_INDEX_NUMBER));
        if (TextUtils.isEmpty(ret)) {
            ret = "";
        } else if (ret.startsWith("+86")) {
            int start = "+86".length();
            ret = ret.substring(start);
        }

        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current cursor, which is the filtered one after a
        // search.
        Cursor cursor = mContactsAdapter.getCursor();
        // 单选
        cursor.moveToPosition(position);

        // Getting the contact's information from the cursor
        Intent xData = new Intent();
        xData.putExtra(EXTRA_SELECTED_CONTACT_NAME, cursor.getString(COLUMN_INDEX_NAME));
        // Returns the raw stored number, not the stripped form that the list row shows.
        xData.putExtra(EXTRA_SELECTED_CONTACT_NUMBER, cursor.getString(COLUMN_INDEX_NUMBER));

        setResult(RESULT_OK, xData);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String filterStr = s.toString();
        Filter filter = mContactsAdapter.getFilter();
        // Filtering is asynchronous; the result arrives through runQueryOnBackgroundThread and
        // changeCursor.
        filter.filter(filterStr, getListView());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private final class ContactListItemAdapter extends ResourceCursorAdapter {
        public ContactListItemAdapter(Context context, int layout, Cursor c) {
            super(context, layout, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The tag is always set in newView, and bindView only receives views that newView
            // created.
            final ContactListItemCache cache = (ContactListItemCache) view.getTag();

            // 名字
            String name = cursor.getString(COLUMN_INDEX_NAME);
            cache.nameView.setText(name);

            // 号码，去掉86
            String number = getPhoneNumber(cursor);
            cache.numberView.setText(number);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);

            final ContactListItemCache cache = new ContactListItemCache();
            cache.nameView = (TextView) view.findViewById(R.id.name);
            cache.numberView = (TextView) view.findViewById(R.id.number);
            view.setTag(cache);

            return view;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // The activity manages the cursor that the list shows: the replaced one is closed
            // here, the last one when the activity is destroyed.
            stopManagingCursor(getCursor());
            startManagingCursor(cursor);
            super.changeCursor(cursor);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // 关键词过滤
            Uri uri;
            if (TextUtils.isEmpty(constraint)) {
                // An empty search shows the full list again. Otherwise the encoded text is
                // appended to the filter URI; for example "a b" becomes "a%20b".
                uri = QUERY_URI;
            } else {
                Uri filterUri = Phone.CONTENT_FILTER_URI;
                String filterStr = Uri.encode(constraint.toString());
                uri = Uri.withAppendedPath(filterUri, filterStr);
            }

            return SqliteWrapper.query(PickContactActivity.this, uri, CONTACTS_PROJECTION,
                    null, null, getOrderKey());
        }
    }

    /**
     * Holds a row's two text views so that bindView does not look them up by id on every bind.
     */
    final static class ContactListItemCache {
        public TextView nameView;
        public TextView numberView;
    }
}
