/*
 * Counts how often each string key is recorded, and caps the number of distinct keys so the map
 * cannot grow without bound.
 */
package app.reader.text;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public final class BoundedCounter {
    public long total;
    /**
     * Orders Pair values by their second component, largest first.
     */
    public static final Comparator MAX_SIZE_HOLDER = new KeyedComparator(2);
    public Map counts;

    // Once 256 keys are stored, further keys are counted under "<other>".
    public void record(String string) { Counter existing = (Counter) ((HashMap) this.counts).get(string);
        if (existing != null) {
            existing.count += 1L;
            return;
        }

        // A new key starts at 1 because Counter is created with count 1.
        if (((HashMap) this.counts).size() < 256) { ((HashMap) this.counts).put(string, new Counter()); return; }

        Counter other = (Counter) ((HashMap) this.counts).get("<other>");

        if (other != null) {
            other.count += 1L;
            return;
        }

        ((HashMap) this.counts).put("<other>", new Counter());
    }
}
