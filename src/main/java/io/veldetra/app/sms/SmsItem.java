/*
 * Holds one inbox message; the four provider fields are fixed at construction, while the verdict
 * stays null until assigned afterwards.
 */
package io.veldetra.app.sms;

/**
 * One inbox SMS as read from the provider; {@link #verdict} is filled in by the scan or the cache.
 */
public final class SmsItem {

    public final String sender;
    public final String body;
    public final long date;
    public final boolean read;
    public SmsVerdict verdict;

    public SmsItem(String sender, String body, long date, boolean read) {
        this.sender = sender;
        this.body = body;
        this.date = date;
        this.read = read;
    }
}
