/*
 * Immutable viewport height and safe top and bottom values in pixels, with value equality and
 * hashing over all three ints.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ScrollFollowSafeArea {
    public final int safeBottomPx;
    public final int safeTopPx;
    public final int viewportHeightPx;

    /**
     * Values are stored as given, with no range checks, so callers are responsible for keeping
     * them consistent.
     */
    public ScrollFollowSafeArea(int viewportHeightPx, int safeTopPx, int safeBottomPx) {
        this.viewportHeightPx = viewportHeightPx;
        this.safeTopPx = safeTopPx;
        this.safeBottomPx = safeBottomPx;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScrollFollowSafeArea)) {
            return false;
        }
        ScrollFollowSafeArea scrollFollowSafeArea = (ScrollFollowSafeArea) other;
        // Two areas are equal only when all three pixel values match.
        if (this.viewportHeightPx != scrollFollowSafeArea.viewportHeightPx || this.safeTopPx != scrollFollowSafeArea.safeTopPx || this.safeBottomPx != scrollFollowSafeArea.safeBottomPx) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Hashes viewportHeightPx first, then safeTopPx, and adds Integer.hashCode(safeBottomPx),
        // which is the value itself, last.
        return Integer.hashCode(this.safeBottomPx) + y.HashAndToStringHelpers.hashInt(this.safeTopPx, Integer.hashCode(this.viewportHeightPx) * 31, 31);
    }

    public final String toString() {
        StringBuilder builder = oa.FloatHashAndTextHelpers.startWithTwoInts("ScrollFollowSafeArea(viewportHeightPx=", this.viewportHeightPx, this.safeTopPx, ", safeTopPx=", ", safeBottomPx=");
        return com.google.android.gms.internal.play_billing.g0_2.h(this.safeBottomPx, ")", builder);
    }
}
