/*
 * Immutable pair of a side index and a single flag; equality needs both to match.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class PageSide {
    public final boolean single;
    public final int side;

    /**
     * Takes the side first and the flag second, the reverse of the field order.
     */
    public PageSide(int i, boolean z) {
        this.single = z;
        this.side = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PageSide)) {
            return false;
        }
        PageSide page = (PageSide) obj;
        if (this.single != page.single) {
            return false;
        }
        return this.side == page.side;
    }

    @Override
    public final int hashCode() {
        // single's hash times 31 plus side; for example single=false (1237) and side=2 give
        // 1237*31+2 = 38349.
        return Integer.hashCode(this.side) + (Boolean.hashCode(this.single) * 31);
    }

    @Override
    public final String toString() {
        return "Page(single=" + this.single + ", side=" + this.side + ")";
    }
}
