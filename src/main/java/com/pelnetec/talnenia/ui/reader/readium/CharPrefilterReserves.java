/*
 * Immutable pair of top and bottom reserve ratios with value-based equality and hashing.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class CharPrefilterReserves {
    public final double bottomReserveRatio;
    public final double topReserveRatio;

    /**
     * The constructor takes top first, while the fields and hashCode list bottom first, so
     * positional callers must pass top then bottom.
     */
    public CharPrefilterReserves(double topReserveRatio, double bottomReserveRatio) {
        this.topReserveRatio = topReserveRatio;
        this.bottomReserveRatio = bottomReserveRatio;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CharPrefilterReserves)) {
            return false;
        }
        CharPrefilterReserves charPrefilterReserves = (CharPrefilterReserves) other;
        // Double.compare is used rather than ==, so NaN matches NaN and 0.0 differs from -0.0,
        // which keeps equals consistent with Double.hashCode.
        if (Double.compare(this.topReserveRatio, charPrefilterReserves.topReserveRatio) != 0 || Double.compare(this.bottomReserveRatio, charPrefilterReserves.bottomReserveRatio) != 0) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Computes 31 * hash(top) + hash(bottom), so swapping the two ratios usually changes the
        // hash.
        return Double.hashCode(this.bottomReserveRatio) + (Double.hashCode(this.topReserveRatio) * 31);
    }

    public final String toString() {
        StringBuilder builder = y.HashAndToStringHelpers.startWithDouble("CharPrefilterReserves(topReserveRatio=", this.topReserveRatio, ", bottomReserveRatio=");
        builder.append(this.bottomReserveRatio);
        builder.append(")");
        return builder.toString();
    }
}
