/*
 * Scans the inbox, classifies every message, and keeps two results of each scan: a count summary
 * saved through SmsStore for the widget, and a JSON cache file in the app's files directory. scan
 * reads up to SCAN_LIMIT messages newest first, loads contact numbers once, and asks SmsClassifier
 * for each verdict. It then tallies the verdicts, saves the counts and writes the cache. readCache
 * and cacheMissing only touch that file. Verdicts round-trip through short string tags, and cache
 * read or write failures are silently swallowed.
 */
package io.veldetra.app.sms;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scans the SMS inbox, classifies each message, writes the widget counts,
 * and caches the results.
 */
public final class SmsScanner {

    /**
     * Upper bound on messages read per scan, so it also bounds the cached items and the counts.
     */
    private static final int SCAN_LIMIT = 200;
    private static final String CACHE_FILE = "sms_cache.json";

    private SmsScanner() {}

    /** Scan the inbox, update widget counters + cache. Call off the UI thread. */
    public static List<SmsItem> scan(Context ctx) {
        SmsStore store = new SmsStore(ctx);
        List<SmsItem> items = SmsReader.readInbox(ctx, SCAN_LIMIT);
        // Load contacts once for the whole scan, not once per message.
        Set<String> contacts = SmsReader.contactNumbers(ctx);
        int spam = 0, important = 0, unreadImp = 0;
        String lastSpam = "";
        for (SmsItem m : items) {
            // Senders too short to normalise give null, which never matches because contactNumbers
            // adds only non-null numbers.
            boolean isContact = contacts.contains(SmsReader.normalizeNumber(m.sender));
            m.verdict = SmsClassifier.classify(m.sender, m.body, isContact, store).verdict;
            if (m.verdict == SmsVerdict.SPAM) {
                spam++;
                // Items arrive newest first, so the snippet kept is from the most recent spam
                // message.
                if (lastSpam.isEmpty()) lastSpam = snippet(m.body);
            } else if (m.verdict == SmsVerdict.IMPORTANT) {
                important++;
                // Only unread important messages feed the widget's unread counter.
                if (!m.read) unreadImp++;
            }
        }
        store.saveCounts(spam, important, unreadImp, lastSpam);
        writeCache(ctx, items);
        return items;
    }

    /** Read the cached scan (fast). Returns empty until a scan has run once. */
    public static List<SmsItem> readCache(Context ctx) {
        List<SmsItem> out = new ArrayList<>();
        File f = new File(ctx.getFilesDir(), CACHE_FILE);
        if (!f.exists()) return out;
        try {
            byte[] buf = new byte[(int) f.length()];
            try (FileInputStream in = new FileInputStream(f)) { in.read(buf); }
            JSONArray arr = new JSONArray(new String(buf, "UTF-8"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                SmsItem m = new SmsItem(o.optString("sender"), o.optString("body"),
                        o.optLong("date"), o.optBoolean("read"));
                m.verdict = verdictFromTag(o.optString("verdict"));
                out.add(m);
            }
        } catch (Exception ignored) {}
        return out;
    }

    public static boolean cacheMissing(Context ctx) {
        return !new File(ctx.getFilesDir(), CACHE_FILE).exists();
    }

    private static void writeCache(Context ctx, List<SmsItem> items) {
        try {
            JSONArray arr = new JSONArray();
            for (SmsItem m : items) {
                JSONObject o = new JSONObject();
                o.put("sender", m.sender == null ? "" : m.sender);
                o.put("body", m.body == null ? "" : m.body);
                o.put("date", m.date);
                o.put("read", m.read);
                o.put("verdict", verdictTag(m.verdict));
                arr.put(o);
            }
            File f = new File(ctx.getFilesDir(), CACHE_FILE);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(arr.toString().getBytes("UTF-8"));
            }
        } catch (Exception ignored) {}
    }

    private static String verdictTag(SmsVerdict v) {
        return v == SmsVerdict.SPAM ? "spam" : v == SmsVerdict.OTHER ? "other" : "important";
    }

    private static SmsVerdict verdictFromTag(String s) {
        if ("spam".equals(s)) return SmsVerdict.SPAM;
        if ("other".equals(s)) return SmsVerdict.OTHER;
        // Any unrecognised or empty tag decodes to IMPORTANT, matching the fallback branch of
        // verdictTag.
        return SmsVerdict.IMPORTANT;
    }

    static String snippet(String body) {
        if (body == null) return "";
        // Whitespace runs collapse to one space; for example, a 70-character result becomes its
        // first 60 characters plus an ellipsis.
        String s = body.replaceAll("\\s+", " ").trim();
        return s.length() > 60 ? s.substring(0, 60) + "…" : s;
    }
}
