package app.diagnostics2;

import java.util.Comparator;

/**
 * Orders two elements by the value each returns from getTimestamp.
 */
public final class TimestampComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ux.a_2.s(b2.a_2.b(obj).getTimestamp(), b2.a_2.b(obj2).getTimestamp());
    }
}
