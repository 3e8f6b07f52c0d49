/*
 * Bundles an href with an offset hint, an optional summary hint and an optional progression
 * fallback, and treats all four fields as its identity for equality, hashing and toString.
 */
package app.locator

public class RestoreTarget(
    public val href: String,
    public val offsetHint: Int,
    public val summaryHint: String?,
    public val progressionFallback: Double?
) {
    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RestoreTarget) return false
        if (href != other.href) return false
        if (offsetHint != other.offsetHint) return false
        if (summaryHint != other.summaryHint) return false
        if (progressionFallback != other.progressionFallback) return false
        return true
    }

    public override fun hashCode(): Int {
        var result = href.hashCode()
        result = 31 * result + offsetHint
        // Absent optional hints contribute 0 to the hash.
        result = 31 * result + (summaryHint?.hashCode() ?: 0)
        result = 31 * result + (progressionFallback?.hashCode() ?: 0)
        return result
    }

    public override fun toString(): String {
        return "RestoreTarget(href=$href, offsetHint=$offsetHint, summaryHint=$summaryHint, progressionFallback=$progressionFallback)"
    }
}
