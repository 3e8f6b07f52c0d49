/*
 * Carries an optional range, a MatchDiagnostic reason and two optional integer hints as one value.
 * All four fields take part in equality and hashing, and reason is compared through its own
 * equals.
 */
package app.locator

public class WriteBackLocateResult(
    public val range: IntRange?,
    public val reason: MatchDiagnostic,
    public val domOffsetHint: Int?,
    public val candidateStrippedOffset: Int?
) {
    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WriteBackLocateResult) return false
        if (range != other.range) return false
        if (reason != other.reason) return false
        if (domOffsetHint != other.domOffsetHint) return false
        if (candidateStrippedOffset != other.candidateStrippedOffset) return false
        return true
    }

    public override fun hashCode(): Int {
        // A null range or hint contributes 0, so hashing never dereferences a null.
        var result = range?.hashCode() ?: 0
        result = 31 * result + reason.hashCode()
        result = 31 * result + (domOffsetHint?.hashCode() ?: 0)
        result = 31 * result + (candidateStrippedOffset?.hashCode() ?: 0)
        return result
    }

    public override fun toString(): String {
        return "WriteBackLocateResult(range=$range, reason=$reason, domOffsetHint=$domOffsetHint, candidateStrippedOffset=$candidateStrippedOffset)"
    }
}
