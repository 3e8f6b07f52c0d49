/*
 * A serializable bookmark with a title, a note and two millisecond timestamps. The no-arg
 * constructor fills in defaults.
 */
package entity.store.serializers;

import java.util.TimeZone;
import time.AppTimeZones;

@kotlinx.serialization.Serializable
public final class Bookmark {
    public static final BookmarkCompanion Companion = new BookmarkCompanion();
    public String title;
    public String note;
    public long createdAt;
    public long updatedAt;

    public Bookmark() {
        title = "";
        note = "";
        // Reading the field makes sure AppTimeZones is initialized.
        TimeZone timeZone = AppTimeZones.timeZone;
        // Each line reads the clock separately, so createdAt and updatedAt can differ by a
        // millisecond.
        createdAt = System.currentTimeMillis();
        updatedAt = System.currentTimeMillis();
    }

    /**
     * Sets nothing, so title and note stay null and both timestamps stay 0.
     */
    public Bookmark(int seen) {
    }
}
