package app.diagnostics2;

import java.util.Comparator;

import app.reader.text.ShardInfo;

/**
 * sortKey 0 compares ShardInfo by sessionId; any other value compares by startMillis.
 */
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
                return ux.a_2.s(((ShardInfo) obj).sessionId, ((ShardInfo) obj2).sessionId);
            default:
                return ux.a_2.s(((ShardInfo) obj).startMillis, ((ShardInfo) obj2).startMillis);
        }
    }
}
