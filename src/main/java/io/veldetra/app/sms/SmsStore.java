package io.veldetra.app.sms;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Persists the user's SMS profile + spam learning in SharedPreferences.
 *
 * <p>Implements {@link SmsProfile} so callers can take a SmsProfile
 * argument without depending on the concrete store.
 *
 * <p>Keys are flat: one set for allow, one for deny. Marking a sender as
 * spam / not spam moves it between the two.
 */
public final class SmsStore implements SmsProfile {

    public static final String PREFS = "veldetra_sms";
    private static final String K_ALLOW = "allow_senders";
    private static final String K_DENY  = "deny_senders";
    // Cached scan summary for the home-screen widget. Keys are public so
    // readers can use them directly.
    public static final String K_SPAM_COUNT = "spamCount";
    public static final String K_IMPORTANT_COUNT = "importantCount";
    public static final String K_UNREAD_IMPORTANT = "unreadImportantCount";
    public static final String K_LAST_SPAM = "lastSpamSnippet";

    private final SharedPreferences prefs;

    public SmsStore(Context ctx) {
        this.prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private Set<String> get(String key) {
        // An absent key returns the supplied empty set.
        Set<String> stored = prefs.getStringSet(key, new HashSet<>());
        return new HashSet<>(stored);   // copy — the set from getStringSet must not be modified
    }

    @Override
    public boolean isAllowed(String sender) { return get(K_ALLOW).contains(sender); }

    @Override
    public boolean isDenied(String sender) { return get(K_DENY).contains(sender); }

    /** Move a sender to the deny set and remove from allow (spam learning). */
    public void markSpam(String sender) {
        Set<String> deny = get(K_DENY);
        deny.add(sender);
        Set<String> allow = get(K_ALLOW);
        allow.remove(sender);
        // Both sets go in one edit so a sender is never left in both lists; apply writes
        // asynchronously.
        prefs.edit().putStringSet(K_DENY, deny).putStringSet(K_ALLOW, allow).apply();
    }

    /** "Not spam" → allow set, remove from deny set. */
    public void markNotSpam(String sender) {
        Set<String> allow = get(K_ALLOW);
        allow.add(sender);
        Set<String> deny = get(K_DENY);
        deny.remove(sender);
        // Mirror of markSpam: a sender ends up in exactly one of the two sets.
        prefs.edit().putStringSet(K_ALLOW, allow).putStringSet(K_DENY, deny).apply();
    }

    /** Persist the latest scan summary so the widget can paint instantly. */
    public void saveCounts(int spam, int important, int unreadImportant, String lastSpamSnippet) {
        // All four values are written in one edit so the widget never sees a mix of two scans.
        prefs.edit()
                .putInt(K_SPAM_COUNT, spam)
                .putInt(K_IMPORTANT_COUNT, important)
                .putInt(K_UNREAD_IMPORTANT, unreadImportant)
                .putString(K_LAST_SPAM, lastSpamSnippet == null ? "" : lastSpamSnippet)
                .apply();
    }

    public int spamCount() { return prefs.getInt(K_SPAM_COUNT, 0); }
    public int importantCount() { return prefs.getInt(K_IMPORTANT_COUNT, 0); }
    public int unreadImportant() { return prefs.getInt(K_UNREAD_IMPORTANT, 0); }
    public String lastSpam() { return prefs.getString(K_LAST_SPAM, ""); }
}
