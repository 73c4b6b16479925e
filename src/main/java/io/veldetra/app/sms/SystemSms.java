package io.veldetra.app.sms;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Telephony;

/**
 * Keeps the phone's SMS database in step with what the app shows: marks
 * a conversation's unread rows as read and seen.
 */
public final class SystemSms {

    private SystemSms() {}

    /**
     * Marks every unread SMS row from {@code address} as read and seen.
     * Requires being the default SMS app; returns 0 otherwise.
     *
     * @return the number of rows updated.
     */
    public static int markConversationRead(Context ctx, String address) {
        if (address == null || address.isEmpty()) return 0;
        // Writing to the SMS provider needs the default SMS role, so the update is skipped
        // otherwise.
        if (!DefaultSmsRole.isDefault(ctx)) return 0;
        try {
            ContentValues v = new ContentValues();
            v.put(Telephony.Sms.READ, 1);
            v.put(Telephony.Sms.SEEN, 1);
            return ctx.getContentResolver().update(
                    Telephony.Sms.CONTENT_URI, v,
                    Telephony.Sms.ADDRESS + "=? AND " + Telephony.Sms.READ + "=0",
                    new String[]{address});
        } catch (Exception ignored) {
            return 0;
        }
    }
}
