/*
 * Wraps an optional matched range with a flag marking the match as ambiguous, and gives it value
 * semantics: two instances are equal only when both the range and the flag agree.
 */
package app.locator

public class ContextualMatch(
    public val range: IntRange?,
    public val isAmbiguous: Boolean
) {
    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContextualMatch) return false
        if (range != other.range) return false
        if (isAmbiguous != other.isAmbiguous) return false
        return true
    }

    public override fun hashCode(): Int {
        // A null range contributes 0 to the hash.
        var result = range?.hashCode() ?: 0
        result = 31 * result + isAmbiguous.hashCode()
        return result
    }

    public override fun toString(): String {
        return "ContextualMatch(range=$range, isAmbiguous=$isAmbiguous)"
    }
}
