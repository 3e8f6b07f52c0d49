/*
 * Orders ShardInfo records by session id when sortKey is 0 and by start time for any other key.
 * Kotlin compareValues sorts ascending and places null before any non-null value.
 */
package app.diagnostics2;

import java.util.Comparator;

import app.reader.text.ShardInfo;

public final class LogEntryComparator implements Comparator {
    public final int sortKey;

    public LogEntryComparator(int i) {
        this.sortKey = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int i = this.sortKey;
        switch (i) {
            case 0:
                return kotlin.comparisons.ComparisonsKt.compareValues(((ShardInfo) obj).getSessionId(), ((ShardInfo) obj2).getSessionId());
            default:
                return kotlin.comparisons.ComparisonsKt.compareValues(((ShardInfo) obj).getStartMillis(), ((ShardInfo) obj2).getStartMillis());
        }
    }
}
