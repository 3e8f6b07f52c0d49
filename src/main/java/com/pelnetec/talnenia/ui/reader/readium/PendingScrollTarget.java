/*
 * Mutable flags plus a target position; matchesPosition is true only when armed is set and the
 * position equals targetPosition, whatever pending holds.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class PendingScrollTarget {
    public boolean armed;
    public boolean pending;
    public long targetPosition;

    public final boolean matchesPosition(long targetPosition) {
        return this.armed && this.targetPosition == targetPosition;
    }
}
