/*
 * Static helpers over the Android contacts and call log providers. They read a contact's phone
 * numbers with the primary one first and launch the system dial, edit, insert and view screens.
 * Per-contact queries return raw cursors filtered by contact id and, for Data rows, by MIME type.
 * A phone number is mapped to a person id through the legacy Contacts API, and a row can be
 * inserted into the call log. Every method except getPerson takes its Context from the caller;
 * getPerson uses the application from App.getApp().
 */
package com.ow.call.fake.lite.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ow.call.fake.lite.App;
import com.ow.call.fake.lite.Log;

import java.util.ArrayList;

public class ContactsUtils {
    public static final boolean DEBUG = true;
    /**
     * Single-column projection for getPerson; column 0 holds the person id.
     */
    private static final String[] CONTACT_QUERY_PROJECTION = new String[] {
        Contacts.Phones.PERSON_ID,
    };

    /**
     * Call log table that addCall inserts into.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://call_log/calls");

    /**
     * Returns the contact's numbers with primary rows moved to the front, in an empty list if the
     * query yields nothing. For rows A, primary B and C the result is [B, A, C]. If two rows are
     * primary, the later one ends up first.
     */
    public static ArrayList<String> getPhoneNumber(Context context, long contactId) {
        ArrayList<String> numbers = new ArrayList<String>(1);
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
                },
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
        if (c != null) {
            try {
                c.move(-1);
                while (c.moveToNext()) {
                    String number = c.getString(0);
                    boolean isPrimary = 1 == c.getInt(1);
                    if (isPrimary) {
                        // Inserting at index 0 keeps the primary number first, and the other
                        // numbers stay in query order after it.
                        numbers.add(0, number);
                    } else {
                        numbers.add(number);
                    }
                }
            } catch (Error e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        return numbers;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. No call is placed and no call
     * permission is needed.
     */
    public static void dial(Context context, String number) {
        Uri uri = Uri.parse("tel:" + number);
        Intent i = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(i);
    }

    public static void editContact(Context context, long contactId) {
        Intent i = new Intent(Intent.ACTION_EDIT);
        i.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        context.startActivity(i);
    }

    /**
     * The target is named both by the id-appended URI and by the _ID selection, so only that
     * contact's row matches.
     */
    public static void deleteContact(Context context, long contactId) {
        context.getContentResolver().delete(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                ContactsContract.Contacts._ID + "=" + contactId, null);
    }

    public static void createContact(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        context.startActivity(intent);
    }

    public static void viewContact(Context context, long contactId) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        context.startActivity(intent);
    }

    /**
     * ASCII letters only. Accented or other non-Latin letters return false.
     */
    public static boolean is26Letter(char c) {
        return (c >= 'A' && c <= 'Z') ? true : (c >= 'a' && c <= 'z');
    }

    public static boolean isNumber(char c) {
        return (c >= '0' && c <= '9');
    }

    /**
     * Each query helper below returns the provider's cursor directly. The caller owns it and must
     * close it, and it may be null if the provider returns none.
     */
    public static Cursor getContactById(Context context, long id) {
        return context.getContentResolver().query(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), null, "_id = ?",
                new String[] {
                    String.valueOf(id)
                }, null);
    }

    public static Cursor getPhoneById(Context context, long id) {
        return context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, "contact_id = ?", new String[] {
                    String.valueOf(id)
                }, null);
    }

    public static Cursor getEmailById(Context context, long id) {
        return context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null, "contact_id = ?", new String[] {
                    String.valueOf(id)
                }, null);
    }

    public static Cursor getAddressById(Context context, long id) {
        // Data rows of every kind share one table, so the MIME type restricts the result to postal
        // addresses of this contact.
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] whereParameters = new String[] {
                String.valueOf(id), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
        };
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                null, where, whereParameters, null);
    }

    public static Cursor getOrganizationById(Context context, long id) {
        return context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[] {
                        String.valueOf(id),
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                },
                null);
    }

    public static Cursor getIMById(Context context, long id) {
        return context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[] {
                        String.valueOf(id),
                        ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
                }, null);
    }

    public static Cursor getNoteById(Context context, long id) {
        return context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[] {
                        String.valueOf(id),
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
                }, null);
    }

    public static Cursor getNickNameById(Context context, long id) {
        return context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[] {
                        String.valueOf(id),
                        ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                }, null);
    }

    public static Cursor getWebsiteById(Context context, long id) {
        return context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[] {
                        String.valueOf(id),
                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                }, null);
    }
    
    /**
     * Returns the id of the first person whose phone matches the address, or -1 when the address
     * is empty, nothing matches, or the query throws.
     */
    public static long getPerson(String address) {
        long id = -1L;
        if (TextUtils.isEmpty(address)) {
            return id;
        }
        Cursor cursor = null;
        // Uri.encode keeps characters such as '+' or '#' from breaking the filter path segment.
        Uri uri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(address));
        try {
            cursor = App.getApp().getContentResolver().query(uri, CONTACT_QUERY_PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0); //the column is the person id.
            }
        } catch (Exception e) {
            Log.e(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }
    
    /**
     * Writes one call log row and returns the URI of the new row from the resolver's insert.
     */
    public static Uri addCall(Context context, String number,
            int type, long date, int duration, String name, int numberType,
            String numberLabel, long person, boolean isNew) {
        // The capacity of 5 is only a sizing hint; the map grows to hold the eight values put
        // below.
        ContentValues values = new ContentValues(5);

        values.put(Calls.NUMBER, number);
        values.put(Calls.TYPE, type);
        values.put(Calls.DATE, date);
        values.put(Calls.DURATION, (long) duration);
        // The NEW column stores an int flag, so the boolean is mapped to 1 or 0.
        values.put(Calls.NEW, isNew ? 1 : 0);
        values.put(Calls.CACHED_NAME, name);
        values.put(Calls.CACHED_NUMBER_TYPE, numberType);
        values.put(Calls.CACHED_NUMBER_LABEL, numberLabel);

        ContentResolver resolver = context.getContentResolver();
        // Only a real contact id (greater than zero) is marked as contacted; -1 from getPerson
        // skips this.
        if (person > 0) {
            ContactsContract.Contacts.markAsContacted(resolver, person);
        }

        return resolver.insert(CONTENT_URI, values);
    }
}
