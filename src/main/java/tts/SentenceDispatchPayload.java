/*
 * Immutable record of one sentence dispatch: chapter and sentence indices, start and end offsets,
 * and start, total and duration times in milliseconds. Only startMs has a getter, so the other
 * values are read from the public fields. Equality, hash and text form each cover all seven fields
 * in declaration order.
 */
package tts;

public final class SentenceDispatchPayload {
    public final int chapterIndex;
    public final int sentenceIndex;
    public final int startOffset;
    public final int endOffset;
    public final long startMs;
    public final long totalMs;
    public final long durationMs;

    /**
     * Parameters match the field order, and totalMs comes before durationMs, so swapping those two
     * compiles silently.
     */
    public SentenceDispatchPayload(int chapterIndex, int sentenceIndex, int startOffset, int endOffset, long startMs, long totalMs, long durationMs) {
        this.chapterIndex = chapterIndex;
        this.sentenceIndex = sentenceIndex;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.startMs = startMs;
        this.totalMs = totalMs;
        this.durationMs = durationMs;
    }

    public final long getStartMs() {
        return this.startMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SentenceDispatchPayload)) {
            return false;
        }
        SentenceDispatchPayload payload = (SentenceDispatchPayload) other;
        // Fields are compared in declaration order, and the first mismatch returns false.
        if (this.chapterIndex != payload.chapterIndex) {
            return false;
        }
        if (this.sentenceIndex != payload.sentenceIndex) {
            return false;
        }
        if (this.startOffset != payload.startOffset) {
            return false;
        }
        if (this.endOffset != payload.endOffset) {
            return false;
        }
        if (this.startMs != payload.startMs) {
            return false;
        }
        if (this.totalMs != payload.totalMs) {
            return false;
        }
        return this.durationMs == payload.durationMs;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier fold: all zeros except durationMs = 7 hashes to 7, while
        // chapterIndex = 1 alone gives 31^6 = 887503681; larger values wrap silently in int
        // arithmetic.
        int result = Integer.hashCode(this.chapterIndex) * 31;
        result = (Integer.hashCode(this.sentenceIndex) + result) * 31;
        result = (Integer.hashCode(this.startOffset) + result) * 31;
        result = (Integer.hashCode(this.endOffset) + result) * 31;
        result = (Long.hashCode(this.startMs) + result) * 31;
        result = (Long.hashCode(this.totalMs) + result) * 31;
        return Long.hashCode(this.durationMs) + result;
    }

    @Override
    public final String toString() {
        return "SentenceDispatchPayload(chapterIndex=" + this.chapterIndex + ", sentenceIndex=" + this.sentenceIndex + ", startOffset=" + this.startOffset + ", endOffset=" + this.endOffset + ", startMs=" + this.startMs + ", totalMs=" + this.totalMs + ", durationMs=" + this.durationMs + ")";
    }
}
