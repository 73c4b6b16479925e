/*
 * Seeds four unread-or-unseen inbox rows over two senders, then checks that marking one
 * conversation read does nothing without the SMS role and, with it, touches only that sender's
 * unread rows.
 */
package io.veldetra.app.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemSmsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PhoneProviders.install();
        PhoneProviders.addInbox(ctx, "+15550100001", "one", 1000, false);
        PhoneProviders.addInbox(ctx, "+15550100001", "two", 2000, false);
        PhoneProviders.addInbox(ctx, "+15550100001", "old", 500, true);
        PhoneProviders.addInbox(ctx, "+15550100002", "other", 3000, false);
    }

    /**
     * A row counts while either flag is still 0; inserted rows all start with seen 0, so the seed
     * gives 4.
     */
    private int unreadUnseen() {
        try (Cursor c = ctx.getContentResolver().query(Telephony.Sms.CONTENT_URI, null,
                Telephony.Sms.READ + "=0 OR " + Telephony.Sms.SEEN + "=0", null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void marksOnlyThatAddressAndOnlyAsDefaultSmsApp() {
        assertEquals(0, SystemSms.markConversationRead(ctx, "+15550100001"));
        assertEquals(4, unreadUnseen());

        shadowOf(ctx.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_SMS);
        // An empty address matches no conversation and updates no row.
        assertEquals(0, SystemSms.markConversationRead(ctx, ""));
        // Two, not three: the old row for this sender was already read and is not counted.
        assertEquals(2, SystemSms.markConversationRead(ctx, "+15550100001"));
        // The already-read row keeps seen=0; the other address stays unread.
        assertEquals(2, unreadUnseen());
    }
}
