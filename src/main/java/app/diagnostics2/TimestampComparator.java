/*
 * Orders ApplicationExitInfo records by timestamp in ascending order, oldest exit first.
 */
package app.diagnostics2;

import android.app.ApplicationExitInfo;
import java.util.Comparator;

public final class TimestampComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((ApplicationExitInfo) obj).getTimestamp(), ((ApplicationExitInfo) obj2).getTimestamp());
    }
}
