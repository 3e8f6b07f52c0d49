/*
 * Immutable snapshot of a reading position (path index, index within the chapter, word offset)
 * plus its last update time. It is compared, hashed and printed over all four fields.
 */
package app.trial;

import app.parcel.TextBuilder;
import app.cursor.CursorColumns;
import ui.layout.HashUtils;

public final class TrialSavedProgress {
    public final long lastUpdateTime;
    public final int pathIndex;
    public final int indexInChapter;
    public final int wordOffset;

    /**
     * Takes three ints in a row (pathIndex, indexInChapter, wordOffset), so swapping any two still
     * compiles but stores the wrong position.
     */
    public TrialSavedProgress(int pathIndex, int indexInChapter, int wordOffset, long lastUpdateTime) {
        this.pathIndex = pathIndex;
        this.indexInChapter = indexInChapter;
        this.wordOffset = wordOffset;
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrialSavedProgress)) {
            return false;
        }
        TrialSavedProgress trialSavedProgress = (TrialSavedProgress) obj;
        if (this.pathIndex != trialSavedProgress.pathIndex) {
            return false;
        }
        if (this.indexInChapter != trialSavedProgress.indexInChapter) {
            return false;
        }
        if (this.wordOffset != trialSavedProgress.wordOffset) {
            return false;
        }
        // The update time must match as well, so the same position saved at two different times
        // gives two unequal values.
        return this.lastUpdateTime == trialSavedProgress.lastUpdateTime;
    }

    @Override
    public final int hashCode() {
        // pathIndex * 31 seeds the hash. indexInChapter and wordOffset are folded in by
        // HashUtils.combine with multiplier 31. Long.hashCode then adds the time as its high and
        // low 32 bits XORed together.
        int hashCode = Integer.hashCode(this.pathIndex) * 31;
        int combined = HashUtils.combine(this.indexInChapter, hashCode, 31);
        int combined2 = HashUtils.combine(this.wordOffset, combined, 31);
        return Long.hashCode(this.lastUpdateTime) + combined2;
    }

    @Override
    public final String toString() {
        StringBuilder builder = CursorColumns.newBuilderWithInts("TrialSavedProgress(pathIndex=", this.pathIndex, this.indexInChapter, ", indexInChapter=", ", wordOffset=");
        TextBuilder.appendIntThenLong(builder, this.wordOffset, ", lastUpdateTime=", this.lastUpdateTime);
        return builder.append(")").toString();
    }
}
