/*
 * Runs whole scans over the fake providers and checks each verdict, the counters and last spam
 * kept in SmsStore, and the cache the scan writes; the second test shows marks made between scans
 * change the next verdict.
 */
package io.veldetra.app.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsScannerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() { PhoneProviders.install(); }

    @Test
    public void scanClassifiesCountsAndCaches() {
        PhoneProviders.addContact(ctx, "+1 555 010 0001");
        new SmsStore(ctx).markSpam("+15550100002");
        // Stored as "+1 555 010 0001", the contact must still match this sender, which makes the
        // oldest message IMPORTANT.
        PhoneProviders.addInbox(ctx, "+15550100001", "Dinner at 8?", 1000, false);
        PhoneProviders.addInbox(ctx, "+15550100002", "hello again", 2000, false);
        PhoneProviders.addInbox(ctx, "+15550100003", "You   won a FREE prize, click now", 3000, false);
        PhoneProviders.addInbox(ctx, "BANK", "Your code is 4821", 4000, true);
        PhoneProviders.addInbox(ctx, "+15550100004", "see you soon", 5000, false);
        assertTrue(SmsScanner.cacheMissing(ctx));

        List<SmsItem> items = SmsScanner.scan(ctx);
        // Newest first: 5000 has no cue words so OTHER, 4000 matches "code", 3000 matches
        // won/free/prize/click, 2000 is SPAM by the mark despite plain wording, 1000 is the
        // contact.
        SmsVerdict[] expected = {SmsVerdict.OTHER, SmsVerdict.IMPORTANT, SmsVerdict.SPAM,
                SmsVerdict.SPAM, SmsVerdict.IMPORTANT};
        assertEquals(5, items.size());
        for (int i = 0; i < 5; i++) assertEquals(expected[i], items.get(i).verdict);
        assertEquals(5000, items.get(0).date);

        SmsStore store = new SmsStore(ctx);
        assertEquals(2, store.spamCount());
        assertEquals(2, store.importantCount());
        // Of the two important messages only the contact's is unread; the BANK one was inserted
        // read.
        assertEquals(1, store.unreadImportant());
        // The stored text has its run of spaces collapsed to one, and it is the newer of the two
        // spam bodies.
        assertEquals("You won a FREE prize, click now", store.lastSpam());

        assertFalse(SmsScanner.cacheMissing(ctx));
        List<SmsItem> cached = SmsScanner.readCache(ctx);
        assertEquals(5, cached.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(items.get(i).sender, cached.get(i).sender);
            assertEquals(items.get(i).body, cached.get(i).body);
            assertEquals(items.get(i).verdict, cached.get(i).verdict);
        }
    }

    @Test
    public void marksMoveSendersAndTheNextScanFollowsThem() {
        SmsStore store = new SmsStore(ctx);
        PhoneProviders.addInbox(ctx, "+15550100009", "see you soon", 1000, false);

        store.markSpam("+15550100009");
        assertTrue(store.isDenied("+15550100009"));
        assertFalse(store.isAllowed("+15550100009"));
        assertEquals(SmsVerdict.SPAM, SmsScanner.scan(ctx).get(0).verdict);

        store.markNotSpam("+15550100009");
        assertTrue(store.isAllowed("+15550100009"));
        assertFalse(store.isDenied("+15550100009"));
        assertEquals(SmsVerdict.IMPORTANT, SmsScanner.scan(ctx).get(0).verdict);
        // The expected 0 means the stored count follows the latest scan, not a running total.
        assertEquals(0, store.spamCount());
    }
}
