/*
 * Represents three mail launch results, each with a lowercase id from getId, and keeps a cached
 * list of all results for getEntries in declaration order.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MailLaunchResult {
    MAIL_APP("mail_app"),
    NO_MAIL_APP("no_mail_app"),
    LAUNCH_FAILED("launch_failed");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    MailLaunchResult(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
