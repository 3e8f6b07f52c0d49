/*
 * Immutable pair of a session id and a chapter index, marking a chapter that has run out for that
 * session; two events are equal when both numbers match.
 */
package tts;

import app.parcel.TextBuilder;

public final class PendingChapterExhaustedEvent {
    public final int sessionId;
    public final int chapterIndex;

    public PendingChapterExhaustedEvent(int sessionId, int chapterIndex) {
        this.sessionId = sessionId;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingChapterExhaustedEvent)) {
            return false;
        }
        PendingChapterExhaustedEvent pendingChapterExhaustedEvent = (PendingChapterExhaustedEvent) obj;
        return this.sessionId == pendingChapterExhaustedEvent.sessionId && this.chapterIndex == pendingChapterExhaustedEvent.chapterIndex;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so session 2 and chapter 5 give 2 * 31 + 5 =
        // 67.
        return Integer.hashCode(this.chapterIndex) + (Integer.hashCode(this.sessionId) * 31);
    }

    @Override
    public final String toString() {
        return TextBuilder.joinPair("PendingChapterExhaustedEvent(sessionId=", this.sessionId, this.chapterIndex, ", chapterIndex=", ")");
    }
}
