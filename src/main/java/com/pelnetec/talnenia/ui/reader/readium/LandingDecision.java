/*
 * Immutable result of a scroll-landing calculation: whether to scroll, the target Y offset in
 * pixels, whether that target hit the document's top or bottom, and whether a landing could be
 * computed at all. Equality and hashing cover all five fields, and two mask-driven helpers build
 * instances when only some fields are given.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.parcel.TextBuilder;
import ui.layout.HashUtils;

public final class LandingDecision {
    public final boolean needScroll;
    public final int targetScrollYPx;
    public final boolean isClampedAtDocumentTop;
    public final boolean isClampedAtDocumentBottom;
    /**
     * False marks a decision built without a computed landing; copyWith$default produces this
     * whenever bit 16 of its mask is clear.
     */
    public final boolean isLandingComputable;

    public LandingDecision(boolean needScroll, int targetScrollYPx, boolean isClampedAtDocumentTop, boolean isClampedAtDocumentBottom, boolean isLandingComputable) {
        this.needScroll = needScroll;
        this.targetScrollYPx = targetScrollYPx;
        this.isClampedAtDocumentTop = isClampedAtDocumentTop;
        this.isClampedAtDocumentBottom = isClampedAtDocumentBottom;
        this.isLandingComputable = isLandingComputable;
    }

    @Override
    public final boolean equals(Object other) {
        // Compares all five fields; an object of any other class is never equal.
        if (this != other) {
            return (other instanceof LandingDecision) && this.needScroll == ((LandingDecision) other).needScroll && this.targetScrollYPx == ((LandingDecision) other).targetScrollYPx && this.isClampedAtDocumentTop == ((LandingDecision) other).isClampedAtDocumentTop && this.isClampedAtDocumentBottom == ((LandingDecision) other).isClampedAtDocumentBottom && this.isLandingComputable == ((LandingDecision) other).isLandingComputable;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Combines the same five fields that equals compares, scaling each step by 31.
        return Boolean.hashCode(this.isLandingComputable) + HashUtils.hashBoolean(HashUtils.hashBoolean(HashUtils.hashInt(this.targetScrollYPx, Boolean.hashCode(this.needScroll) * 31, 31), 31, this.isClampedAtDocumentTop), 31, this.isClampedAtDocumentBottom);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("LandingDecision(needScroll=");
        builder.append(this.needScroll);
        builder.append(", targetScrollYPx=");
        builder.append(this.targetScrollYPx);
        builder.append(", isClampedAtDocumentTop=");
        com.google.android.gms.internal.play_billing.g0_2.B(builder, this.isClampedAtDocumentTop, ", isClampedAtDocumentBottom=", this.isClampedAtDocumentBottom, ", isLandingComputable=");
        return TextBuilder.appendAndClose(")", builder, this.isLandingComputable);
    }

    // Bit 8 of mask leaves the bottom clamp false; the decision is always computable
    public LandingDecision(boolean needScroll, int targetScrollYPx, boolean isClampedAtDocumentTop, boolean isClampedAtDocumentBottom, int mask) {
        // For example, mask 8 with a bottom clamp of true still yields false for the bottom clamp,
        // while mask 0 keeps it true.
        this(needScroll, targetScrollYPx, isClampedAtDocumentTop, (mask & 8) != 0 ? false : isClampedAtDocumentBottom, true);
    }

    // Fields whose bit is set in mask keep their value; otherwise the given clamps are used and the decision becomes non-computable
    public static LandingDecision copyWith$default(LandingDecision landingDecision, boolean clampedAtTop, boolean clampedAtBottom, int mask) {
        // needScroll and targetScrollYPx are copied unchanged whatever the mask.
        boolean needScroll = landingDecision.needScroll;
        int targetScrollYPx = landingDecision.targetScrollYPx;
        boolean top = (mask & 4) != 0 ? landingDecision.isClampedAtDocumentTop : clampedAtTop;
        boolean bottom = (mask & 8) != 0 ? landingDecision.isClampedAtDocumentBottom : clampedAtBottom;
        // Mask 28 (4|8|16) returns a copy equal to the original; mask 0 takes both given clamps
        // and marks the result non-computable.
        boolean computable = (mask & 16) != 0 ? landingDecision.isLandingComputable : false;
        return new LandingDecision(needScroll, targetScrollYPx, top, bottom, computable);
    }
}
