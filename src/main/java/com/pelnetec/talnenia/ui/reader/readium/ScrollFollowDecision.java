/*
 * Immutable verdict on whether to scroll to follow, by how many pixels, and whether the line is
 * hard. Verdicts compare by value.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ScrollFollowDecision {
    public final int deltaPx;
    public final boolean isHardLine;
    public final boolean needFollow;

    /**
     * Parameters run deltaPx, needFollow, isHardLine, while equals, hashCode and toString start
     * with needFollow.
     */
    public ScrollFollowDecision(int deltaPx, boolean needFollow, boolean isHardLine) {
        this.needFollow = needFollow;
        this.deltaPx = deltaPx;
        this.isHardLine = isHardLine;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScrollFollowDecision)) {
            return false;
        }
        ScrollFollowDecision scrollFollowDecision = (ScrollFollowDecision) other;
        // All three fields must match; deltaPx is compared as a plain int.
        if (this.needFollow != scrollFollowDecision.needFollow || this.deltaPx != scrollFollowDecision.deltaPx || this.isHardLine != scrollFollowDecision.isHardLine) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Hash order is needFollow, then deltaPx, with isHardLine added last, and 31 handed to the
        // helper as multiplier.
        return Boolean.hashCode(this.isHardLine) + y.HashAndToStringHelpers.hashInt(this.deltaPx, Boolean.hashCode(this.needFollow) * 31, 31);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("ScrollFollowDecision(needFollow=");
        builder.append(this.needFollow);
        builder.append(", deltaPx=");
        builder.append(this.deltaPx);
        builder.append(", isHardLine=");
        return h.TextAndRequestHelpers.appendBooleanAndText(")", builder, this.isHardLine);
    }
}
