/*
 * Fakes the phone's SMS and contacts providers for Robolectric tests: install registers this class
 * under both authorities, and the helpers insert rows through the app's ContentResolver so code
 * under test reads them by ordinary queries. Each registration builds its own instance with a
 * private in-memory database.
 */
package io.veldetra.app.sms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

/**
 * Test side only: the phone's SMS and contacts providers, each backed by an
 * in-memory SQLite table. {@link #install()} registers both.
 */
public class PhoneProviders extends ContentProvider {

    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(PhoneProviders.class, "sms");
        Robolectric.setupContentProvider(PhoneProviders.class, ContactsContract.AUTHORITY);
    }

    static void addContact(Context ctx, String number) {
        ContentValues v = new ContentValues();
        v.put(Phone.NUMBER, number);
        ctx.getContentResolver().insert(Phone.CONTENT_URI, v);
    }

    static void addInbox(Context ctx, String from, String body, long date, boolean read) {
        ContentValues v = new ContentValues();
        v.put(Telephony.Sms.ADDRESS, from);
        v.put(Telephony.Sms.BODY, body);
        v.put(Telephony.Sms.DATE, date);
        v.put(Telephony.Sms.READ, read ? 1 : 0);
        ctx.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Columns use the Telephony.Sms names, and read and seen default to 0, so inserted
        // messages start unread and unseen unless given.
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, type INTEGER, address TEXT,"
                + " body TEXT, date INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE phone (_id INTEGER PRIMARY KEY, " + Phone.NUMBER + " TEXT)");
        return true;
    }

    private static boolean isSms(Uri uri) { return "sms".equals(uri.getAuthority()); }

    /** content://sms/inbox and /sent are their box; content://sms is every row. */
    private static int boxType(Uri uri) {
        String seg = uri.getLastPathSegment();
        return "inbox".equals(seg) ? Telephony.Sms.MESSAGE_TYPE_INBOX
                : "sent".equals(seg) ? Telephony.Sms.MESSAGE_TYPE_SENT : 0;
    }

    private static String box(Uri uri, String selection) {
        int type = boxType(uri);
        if (type == 0) return selection;
        return Telephony.Sms.TYPE + "=" + type + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (isSms(uri)) return db.query("sms", projection, box(uri, selection), args, null, null, sort);
        // Any other contacts path, such as Phone.CONTENT_URI, reads the phone table directly with
        // the caller's projection.
        if (!uri.getPath().startsWith("/phone_lookup/")) {
            return db.query("phone", projection, selection, args, null, null, sort);
        }
        // Phone lookups return only _id rows, one per stored number that PhoneNumberUtils.compare
        // matches to the last path segment, so spacing and separators don't block a match.
        MatrixCursor out = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID});
        // Reads every row with a null projection so column order is the table's, _id at 0 and the
        // number at 1.
        try (Cursor c = db.query("phone", null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (PhoneNumberUtils.compare(c.getString(1), uri.getLastPathSegment())) {
                    out.addRow(new Object[]{c.getLong(0)});
                }
            }
        }
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isSms(uri)) return ContentUris.withAppendedId(uri, db.insert("phone", null, values));
        // Works on a copy so the type added from the URI never shows up in the caller's
        // ContentValues.
        ContentValues v = new ContentValues(values);
        if (boxType(uri) != 0) v.put(Telephony.Sms.TYPE, boxType(uri));
        return ContentUris.withAppendedId(uri, db.insert("sms", null, v));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Every update hits the sms table whatever the authority, filtered by box the same way as
        // queries.
        return db.update("sms", values, box(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public String getType(Uri uri) { return null; }
}
