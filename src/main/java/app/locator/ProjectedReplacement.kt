/*
 * Records one replacement as a legacy boundary span legacyStart..legacyEnd and a display span
 * displayStart..displayEnd, plus two offset tables. projectRangeWithOffsets reads these through
 * property references: when legacyBoundaryToDisplayOffsets has legacyEnd - legacyStart + 1
 * entries, each gives one legacy boundary's display offset from displayStart, and a negative entry
 * marks it unmapped; otherwise only whole-span overlaps map. Equality and hashing treat the arrays
 * by content.
 */
package app.locator

public class ProjectedReplacement(
    public val legacyStart: Int,
    public val legacyEnd: Int,
    public val displayStart: Int,
    public val displayEnd: Int,
    public val displayBoundaryToLegacyOffsets: IntArray,
    public val legacyBoundaryToDisplayOffsets: IntArray
) {
    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectedReplacement) return false
        if (legacyStart != other.legacyStart) return false
        if (legacyEnd != other.legacyEnd) return false
        if (displayStart != other.displayStart) return false
        if (displayEnd != other.displayEnd) return false
        if (!displayBoundaryToLegacyOffsets.contentEquals(other.displayBoundaryToLegacyOffsets)) return false
        if (!legacyBoundaryToDisplayOffsets.contentEquals(other.legacyBoundaryToDisplayOffsets)) return false
        return true
    }

    public override fun hashCode(): Int {
        // An Int field serves as its own hash, so the chain starts from legacyStart.
        var result = legacyStart
        result = 31 * result + legacyEnd
        result = 31 * result + displayStart
        result = 31 * result + displayEnd
        result = 31 * result + displayBoundaryToLegacyOffsets.contentHashCode()
        result = 31 * result + legacyBoundaryToDisplayOffsets.contentHashCode()
        return result
    }

    public override fun toString(): String {
        return "ProjectedReplacement(legacyStart=$legacyStart, legacyEnd=$legacyEnd, displayStart=$displayStart, displayEnd=$displayEnd, displayBoundaryToLegacyOffsets=${java.util.Arrays.toString(displayBoundaryToLegacyOffsets)}, legacyBoundaryToDisplayOffsets=${java.util.Arrays.toString(legacyBoundaryToDisplayOffsets)})"
    }
}
