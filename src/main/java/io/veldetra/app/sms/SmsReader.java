package io.veldetra.app.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the system SMS inbox and the user's contact numbers so we can
 * classify messages.
 *
 * <p>Requires {@code READ_SMS} and {@code READ_CONTACTS} granted. Every
 * call is defensive: a missing permission or provider quirk returns an
 * empty result instead of throwing.
 *
 * <p>Numbers are normalised to their last 10 digits, so the same number
 * written with a country code, a leading zero or separators reduces to
 * the same digits and compares equal.
 */
public final class SmsReader {

    private SmsReader() {}

    /**
     * @return last-10-digit forms of every phone number in the contacts
     *         database, for "is this sender a known contact?" lookups.
     *         Empty if READ_CONTACTS isn't granted.
     */
    public static Set<String> contactNumbers(Context ctx) {
        Set<String> out = new HashSet<>();
        try (Cursor c = ctx.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null)) {
            if (c == null) return out;
            int col = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            while (c.moveToNext()) {
                // A missing NUMBER column yields null, which normalisation turns into a skipped
                // row.
                String norm = normalizeNumber(col >= 0 ? c.getString(col) : null);
                if (norm != null) out.add(norm);
            }
        } catch (Exception ignored) {
            // Permission missing / provider unavailable — treat as empty.
        }
        return out;
    }

    /**
     * Strip a phone number down to its last 10 digits. Returns null if
     * fewer than 7 digits remain — not a plausible phone number.
     */
    public static String normalizeNumber(String raw) {
        if (raw == null) return null;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);
            if (ch >= '0' && ch <= '9') digits.append(ch);
        }
        // Example: "555-1234" keeps 7 digits and passes; "12345" keeps 5 and returns null.
        if (digits.length() < 7) return null;
        // Example: "+44 7700 900123" gives 447700900123, trimmed to 7700900123; "07700 900123"
        // also gives 7700900123, so both compare equal.
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits.toString();
    }

    /**
     * Read up to {@code limit} most-recent inbox SMS, newest first.
     * Requires READ_SMS.
     */
    public static List<SmsItem> readInbox(Context ctx, int limit) {
        List<SmsItem> out = new ArrayList<>();
        Uri uri = Telephony.Sms.Inbox.CONTENT_URI;
        String[] cols = {Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.READ};
        try (Cursor c = ctx.getContentResolver().query(uri, cols, null, null,
                Telephony.Sms.DATE + " DESC")) {
            if (c == null) return out;
            int iAddr = c.getColumnIndex(Telephony.Sms.ADDRESS);
            int iBody = c.getColumnIndex(Telephony.Sms.BODY);
            int iDate = c.getColumnIndex(Telephony.Sms.DATE);
            int iRead = c.getColumnIndex(Telephony.Sms.READ);
            // Size is checked after moveToNext, so with limit 0 the first row is still visited but
            // never added.
            while (c.moveToNext() && out.size() < limit) {
                // Missing columns fall back to "", 0 and unread rather than failing the whole
                // read.
                String sender = (iAddr >= 0) ? c.getString(iAddr) : "";
                String body   = (iBody >= 0) ? c.getString(iBody) : "";
                long date     = (iDate >= 0) ? c.getLong(iDate) : 0L;
                // Only an exact 1 counts as read; any other value is treated as unread.
                boolean read  = (iRead >= 0) && c.getInt(iRead) == 1;
                out.add(new SmsItem(sender, body, date, read));
            }
        } catch (Exception ignored) {
            // READ_SMS not granted or provider unavailable — keep what was read.
        }
        return out;
    }

    /**
     * True iff {@code sender} (any format — full international, local,
     * or with separators) matches a number in the contacts database.
     * Uses {@link ContactsContract.PhoneLookup#CONTENT_FILTER_URI} instead
     * of bulk-loading the contact book.
     * Empty / null / invalid input returns false. Requires READ_CONTACTS.
     */
    public static boolean isContact(Context ctx, String sender) {
        if (sender == null || sender.isEmpty()) return false;
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(sender));
        try (Cursor c = ctx.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            // Any matching row means a contact; the provider does the number matching.
            return c != null && c.getCount() > 0;
        } catch (Exception ignored) {
            return false;
        }
    }
}
