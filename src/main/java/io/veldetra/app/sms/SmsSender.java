package io.veldetra.app.sms;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Telephony;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * Sends an SMS to a single recipient via the Android SDK. Requires the
 * SEND_SMS runtime permission.
 *
 * <p>Multi-part SMS is handled automatically: long messages are split by
 * SmsManager and sent as a multipart message.
 */
public final class SmsSender {

    private SmsSender() {}

    /**
     * Send {@code body} to {@code to}.
     *
     * @return true if the SMS was submitted to the carrier; false if the
     *   input is missing, the permission isn't granted, or the API
     *   rejected the dispatch.
     */
    public static boolean send(Context ctx, String to, String body) {
        // An empty body is allowed; only a null body or blank recipient is rejected.
        if (to == null || to.trim().isEmpty() || body == null) return false;
        try {
            SmsManager sm = SmsManager.getDefault();
            // divideMessage splits by the carrier's per-segment limit; one part means a plain
            // single send.
            ArrayList<String> parts = sm.divideMessage(body);
            if (parts.size() > 1) {
                sm.sendMultipartTextMessage(to, null, parts, null, null);
            } else {
                sm.sendTextMessage(to, null, body, null, null);
            }
            // As the default SMS app, also write the `sent` row ourselves.
            if (DefaultSmsRole.isDefault(ctx)) writeToSent(ctx, to, body);
            // True means handed to SmsManager without an exception, not confirmed delivery; no
            // sent/delivery intents are passed.
            return true;
        } catch (Exception ignored) {
            // Permission missing or invalid destination.
            return false;
        }
    }

    /** Insert a sent-message row so the app can show its own outgoing SMS. */
    private static void writeToSent(Context ctx, String to, String body) {
        try {
            ContentValues v = new ContentValues();
            v.put(Telephony.Sms.ADDRESS, to);
            v.put(Telephony.Sms.BODY, body);
            v.put(Telephony.Sms.DATE, System.currentTimeMillis());
            v.put(Telephony.Sms.READ, 1);
            v.put(Telephony.Sms.SEEN, 1);
            // A failure here never changes the result of send.
            ctx.getContentResolver().insert(Telephony.Sms.Sent.CONTENT_URI, v);
        } catch (Exception ignored) {
            // Best effort — the message was already handed to the carrier.
        }
    }
}
