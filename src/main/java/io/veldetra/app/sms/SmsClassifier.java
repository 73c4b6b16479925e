/*
 * Decides a message's verdict in one pass: sender marks from the profile, then the contact flag,
 * then two case-insensitive whole-word regex scans of the body; nothing is cached or shared
 * between calls.
 */
package io.veldetra.app.sms;

import java.util.regex.Pattern;

/**
 * Sorts one message into spam, important or other. The user's own marks
 * win, then contacts, then the wording of the body.
 */
public final class SmsClassifier {

    // A link, or prize / win / free / offer / loan / click wording.
    private static final Pattern SPAM_CUES = Pattern.compile(
            "https?://|www\\.|\\b(prize|win|winner|won|free|offer|loan|click)\\b",
            Pattern.CASE_INSENSITIVE);
    // One-time codes and bank, payment or delivery notices.
    private static final Pattern IMPORTANT_CUES = Pattern.compile(
            "\\b(code|otp|bank|payment|paid|delivery|delivered|parcel)\\b",
            Pattern.CASE_INSENSITIVE);

    private SmsClassifier() {}

    /** The outcome of {@link #classify}. */
    public static final class Result {
        public final SmsVerdict verdict;

        Result(SmsVerdict verdict) { this.verdict = verdict; }
    }

    /**
     * The first rule that matches wins: denied sender, allowed sender, known
     * contact, spam wording, important wording, else OTHER.
     */
    public static Result classify(String sender, String body, boolean isContact, SmsProfile profile) {
        // Checked before the allow list, so a sender on both lists is SPAM.
        if (profile.isDenied(sender)) return new Result(SmsVerdict.SPAM);
        if (profile.isAllowed(sender) || isContact) return new Result(SmsVerdict.IMPORTANT);
        // A null body becomes empty text, which neither pattern matches, so it ends as OTHER.
        String text = body == null ? "" : body;
        // Spam wording is tested before important wording, so "Your bank offer" matches both and
        // comes out SPAM.
        if (SPAM_CUES.matcher(text).find()) return new Result(SmsVerdict.SPAM);
        if (IMPORTANT_CUES.matcher(text).find()) return new Result(SmsVerdict.IMPORTANT);
        return new Result(SmsVerdict.OTHER);
    }
}
