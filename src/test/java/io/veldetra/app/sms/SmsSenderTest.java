/*
 * Sends via SmsSender while the SmsManager shadow records calls, and checks the fake sent box gets
 * a row only when the app holds the SMS role.
 */
package io.veldetra.app.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmsSenderTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ShadowSmsManager sms;

    @Before
    public void setUp() {
        PhoneProviders.install();
        // The handle cache is turned off and an ISms null proxy registered as "isms" before
        // SmsManager.getDefault() is called, so that call finds the registered binder.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", false);
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
        sms = shadowOf(SmsManager.getDefault());
    }

    /**
     * Counts sent-box rows for exactly the "+15550100001"/"hi" pair, the only send the role test
     * expects to record.
     */
    private int sentRows() {
        try (Cursor c = ctx.getContentResolver().query(Telephony.Sms.Sent.CONTENT_URI,
                null, Telephony.Sms.ADDRESS + "=? AND " + Telephony.Sms.BODY + "=?",
                new String[]{"+15550100001", "hi"}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void sendsOneOrManyPartsAndRejectsMissingInput() {
        assertTrue(SmsSender.send(ctx, "+15550100001", "hi"));
        assertEquals("+15550100001", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hi", sms.getLastSentTextMessageParams().getText());
        // A short body must go out as one plain text message, never through the multipart path.
        assertNull(sms.getLastSentMultipartTextMessageParams());
        // Without the SMS role no sent row may be written.
        assertEquals(0, sentRows());

        // 400 characters exceed one SMS, so the parts must rejoin into exactly the original body.
        String longBody = "x".repeat(400);
        assertTrue(SmsSender.send(ctx, "+15550100002", longBody));
        assertEquals(longBody, String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));

        // Cleared so the null check below proves the rejected sends never reached SmsManager,
        // rather than seeing the earlier one.
        sms.clearLastSentTextMessageParams();
        assertFalse(SmsSender.send(ctx, " ", "hi"));
        assertFalse(SmsSender.send(ctx, "+15550100001", null));
        assertNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void asDefaultSmsAppWritesTheSentRow() {
        shadowOf(ctx.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_SMS);
        assertTrue(SmsSender.send(ctx, "+15550100001", "hi"));
        assertEquals(1, sentRows());
    }
}
