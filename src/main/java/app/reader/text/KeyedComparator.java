/*
 * Compares two objects in one of three ways chosen by mode: string length, a Pair's second value,
 * or a map entry's value.
 */
package app.reader.text;

import java.util.Comparator;
import java.util.Map;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

// The modes sort descending.
public final class KeyedComparator implements Comparator {
    public final int mode;
    public KeyedComparator(int mode) { super(); this.mode = mode; }
    @Override
    public final int compare(Object left, Object right) {
        switch (this.mode) {
            case 1: {
                // The arguments are swapped, so longer comes first: "abc" against "a" compares 1
                // with 3, gets a negative result, and "abc" sorts ahead.
                return ComparisonsKt.compareValues(((java.lang.String) right).length(), ((java.lang.String) left).length());
            }
            case 2: {
                return ComparisonsKt.compareValues((java.lang.Comparable) ((Pair) right).getSecond(), (java.lang.Comparable) ((Pair) left).getSecond());
            }
            default: {
                // Any mode other than 1 or 2 lands here, including 0.
                return ComparisonsKt.compareValues((java.lang.Comparable) ((Map.Entry) right).getValue(), (java.lang.Comparable) ((Map.Entry) left).getValue());
            }
        }
    }
}
