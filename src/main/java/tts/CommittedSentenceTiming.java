/*
 * Immutable value for one sentence's committed start time and duration, both in milliseconds,
 * compared and hashed field by field.
 */
package tts;

public final class CommittedSentenceTiming {
    public final long startMs;
    public final long durationMs;

    public CommittedSentenceTiming(long startMs, long durationMs) {
        this.startMs = startMs;
        this.durationMs = durationMs;
    }

    public final long getDurationMs() {
        return this.durationMs;
    }

    public final long getStartMs() {
        return this.startMs;
    }

    @Override
    public final boolean equals(Object any) {
        if (this == any) {
            return true;
        }
        if (!(any instanceof CommittedSentenceTiming)) {
            return false;
        }
        CommittedSentenceTiming committedSentenceTiming = (CommittedSentenceTiming) any;
        // Start is compared first, and durations are checked only when the starts match.
        if (this.startMs != committedSentenceTiming.startMs) {
            return false;
        }
        return this.durationMs == committedSentenceTiming.durationMs;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as hash(startMs) * 31 + hash(durationMs), so (0, 5) hashes to 5 and
        // (5, 0) to 155.
        return (Long.hashCode(this.startMs) * 31) + Long.hashCode(this.durationMs);
    }

    @Override
    public final String toString() {
        return "CommittedSentenceTiming(startMs=" + this.startMs + ", durationMs=" + this.durationMs + ")";
    }
}
