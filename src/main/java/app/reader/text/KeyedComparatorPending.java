package app.reader.text;

import compare.ClassConverter;

/** Members of KeyedComparator that nothing in the app calls (no KeyedComparator(0) call anywhere: the only caller
 * builds kind 2); moved out unchanged: mode 0 needs a CloseReason with a rank, which exists nowhere. */
final class KeyedComparatorPending {
    // KeyedComparator header comment: "Mode 0 sorts ascending by rank; the other modes sort descending."
    public final int mode;

    KeyedComparatorPending(int mode) {
        this.mode = mode;
    }

    public final int compare(Object left, Object right) {
        switch (this.mode) {
            case 0: {
                return ClassConverter.compareValues(((CloseReason) left).rank, ((CloseReason) right).rank);
            }
        }
        return 0;
    }
}
