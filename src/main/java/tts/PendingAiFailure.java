/*
 * Immutable value that records one AI failure: the session, the sentence index, an error number
 * and whether local playback was unavailable. Equality and hashing use all four fields, so two
 * records with the same values are interchangeable as keys.
 */
package tts;

import app.cursor.CursorColumns;
import ui.layout.HashUtils;

public final class PendingAiFailure {
    public final int sessionId;
    public final int sentenceIndex;
    public final int errno;
    public final boolean localUnavailable;

    public PendingAiFailure(int sessionId, int sentenceIndex, int errno, boolean localUnavailable) {
        this.sessionId = sessionId;
        this.sentenceIndex = sentenceIndex;
        this.errno = errno;
        this.localUnavailable = localUnavailable;
    }

    @Override
    public final boolean equals(Object obj) {
        // The identity check comes first; any other object must be a PendingAiFailure with all
        // four fields equal.
        if (this != obj) {
            if (obj instanceof PendingAiFailure) {
                PendingAiFailure pendingAiFailure = (PendingAiFailure) obj;
                if (this.sessionId == pendingAiFailure.sessionId && this.sentenceIndex == pendingAiFailure.sentenceIndex && this.errno == pendingAiFailure.errno && this.localUnavailable == pendingAiFailure.localUnavailable) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the same four fields that equals compares, so equal records always get equal
        // hash codes.
        return Boolean.hashCode(this.localUnavailable) + HashUtils.hashStep(this.errno, HashUtils.hashStep(this.sentenceIndex, Integer.hashCode(this.sessionId) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = CursorColumns.startBuilder("PendingAiFailure(sessionId=", this.sessionId, this.sentenceIndex, ", sentenceIndex=", ", errno=");
        builder.append(this.errno);
        builder.append(", localUnavailable=");
        builder.append(this.localUnavailable);
        builder.append(")");
        return builder.toString();
    }
}
