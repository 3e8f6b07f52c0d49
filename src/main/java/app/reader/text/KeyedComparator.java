package app.reader.text;

import java.util.Comparator;
import java.util.Map;

import compare.ClassConverter;
import tuples.Pair2;

// Mode 0 sorts ascending by rank; the other modes sort descending.
public final class KeyedComparator implements Comparator {
    public final int mode;
    public KeyedComparator(int mode) { super(); this.mode = mode; }
    @Override
    public final int compare(Object left, Object right) {
        switch (this.mode) {
            case 0: {
                return ClassConverter.compareValues(((CloseReason) left).rank, ((CloseReason) right).rank);
            }
            case 1: {
                return ClassConverter.compareValues(((java.lang.String) right).length(), ((java.lang.String) left).length());
            }
            case 2: {
                return ClassConverter.compareValues((java.lang.Comparable) ((Pair2) right).second, (java.lang.Comparable) ((Pair2) left).second);
            }
            default: {
                return ClassConverter.compareValues((java.lang.Comparable) ((Map.Entry) right).getValue(), (java.lang.Comparable) ((Map.Entry) left).getValue());
            }
        }
    }
}
