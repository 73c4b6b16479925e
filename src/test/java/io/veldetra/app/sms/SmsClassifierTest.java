/*
 * Drives SmsClassifier with a fixed two-entry profile and checks that rule order, not message
 * wording alone, decides each verdict.
 */
package io.veldetra.app.sms;

import static org.junit.Assert.assertEquals;

import java.util.Set;

import org.junit.Test;

public class SmsClassifierTest {

    /**
     * VIP is the only allowed sender and SPAMMER the only denied one; every other sender falls
     * through to the contact flag and the body.
     */
    private static final SmsProfile PROFILE = new SmsProfile() {
        @Override public boolean isAllowed(String sender) { return Set.of("VIP").contains(sender); }
        @Override public boolean isDenied(String sender) { return Set.of("SPAMMER").contains(sender); }
    };

    private static SmsVerdict verdict(String sender, String body, boolean isContact) {
        return SmsClassifier.classify(sender, body, isContact, PROFILE).verdict;
    }

    @Test
    public void firstMatchingRuleWins() {
        assertEquals(SmsVerdict.SPAM, verdict("SPAMMER", "see you at 6", true));
        assertEquals(SmsVerdict.IMPORTANT, verdict("VIP", "Click here to WIN a prize", false));
        // A known contact outranks spam wording, so a free loan offer is still IMPORTANT.
        assertEquals(SmsVerdict.IMPORTANT, verdict("+15550100", "free loan offer", true));
        assertEquals(SmsVerdict.SPAM, verdict("+15550101", "Claim at https://x.example/p", false));
        assertEquals(SmsVerdict.SPAM, verdict("+15550102", "You WON a FREE cruise", false));
        assertEquals(SmsVerdict.IMPORTANT, verdict("BANK", "Your OTP code is 482913", false));
        assertEquals(SmsVerdict.IMPORTANT, verdict("COURIER", "Delivery today 2-4pm", false));
        assertEquals(SmsVerdict.OTHER, verdict("+15550103", "Lunch by the window?", false));
        // A null body must not throw and ends as OTHER.
        assertEquals(SmsVerdict.OTHER, verdict("+15550104", null, false));
    }
}
