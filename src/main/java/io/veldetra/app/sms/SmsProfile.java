package io.veldetra.app.sms;

/**
 * Read-only view of the personal profile — who is a VIP (allowed) and who
 * is a manually-marked spam sender (denied).
 */
public interface SmsProfile {
    /**
     * Matches the sender string exactly as given; no number normalisation happens here.
     */
    boolean isAllowed(String sender);
    boolean isDenied(String sender);
}
