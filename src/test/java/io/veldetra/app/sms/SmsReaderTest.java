/*
 * Checks the reader against the fake providers: contact numbers normalize into a matching set, and
 * inbox reads come newest first, capped.
 */
package io.veldetra.app.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsReaderTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() { PhoneProviders.install(); }

    @Test
    public void contactsMatchAcrossFormatsAndSkipShortNumbers() {
        // Two contacts, but only the longer one survives into the set; the five-digit one is
        // expected to normalize to null and be dropped.
        PhoneProviders.addContact(ctx, "+44 7700 900123");
        PhoneProviders.addContact(ctx, "12345");

        Set<String> numbers = SmsReader.contactNumbers(ctx);
        assertEquals(Set.of("7700900123"), numbers);
        // A national "07700-900123" and an international "+44 7700 900123" must normalize to the
        // same "7700900123" for the lookup to work.
        assertTrue(numbers.contains(SmsReader.normalizeNumber("07700-900123")));
        assertNull(SmsReader.normalizeNumber("12345"));
        assertEquals("5551234", SmsReader.normalizeNumber("555-1234"));

        assertTrue(SmsReader.isContact(ctx, "+447700900123"));
        assertFalse(SmsReader.isContact(ctx, "+447700900999"));
        // An empty sender must never count as a contact.
        assertFalse(SmsReader.isContact(ctx, ""));
    }

    @Test
    public void inboxIsNewestFirstAndCappedAtLimit() {
        // Rows are inserted out of date order so the test proves readInbox sorts rather than
        // returning insertion order.
        PhoneProviders.addInbox(ctx, "111", "old", 1000, true);
        PhoneProviders.addInbox(ctx, "333", "newest", 3000, false);
        PhoneProviders.addInbox(ctx, "222", "middle", 2000, true);

        List<SmsItem> items = SmsReader.readInbox(ctx, 2);
        assertEquals(2, items.size());
        assertEquals("newest", items.get(0).body);
        assertEquals(3000, items.get(0).date);
        assertFalse(items.get(0).read);
        assertEquals("222", items.get(1).sender);
        assertTrue(items.get(1).read);
        assertTrue(SmsReader.readInbox(ctx, 0).isEmpty());
    }
}
