/*
 * Immutable result of a prefilter step: whether following is needed and the consecutive-skip count
 * to carry forward. Results compare by value.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class PrefilterOutcome {
    public final boolean needFollow;
    public final int nextConsecutiveSkips;

    /**
     * The count comes first and the flag second, the reverse of the order used in equals, hashCode
     * and toString.
     */
    public PrefilterOutcome(int nextConsecutiveSkips, boolean needFollow) {
        this.needFollow = needFollow;
        this.nextConsecutiveSkips = nextConsecutiveSkips;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PrefilterOutcome)) {
            return false;
        }
        PrefilterOutcome prefilterOutcome = (PrefilterOutcome) other;
        if (this.needFollow != prefilterOutcome.needFollow || this.nextConsecutiveSkips != prefilterOutcome.nextConsecutiveSkips) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Computes 31 * hash(needFollow) + nextConsecutiveSkips. For example, true with 2 gives 31
        // * 1231 + 2 = 38163.
        return Integer.hashCode(this.nextConsecutiveSkips) + (Boolean.hashCode(this.needFollow) * 31);
    }

    public final String toString() {
        return "PrefilterOutcome(needFollow=" + this.needFollow + ", nextConsecutiveSkips=" + this.nextConsecutiveSkips + ")";
    }
}
