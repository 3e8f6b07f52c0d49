/*
 * Pairs the boundary tables rawBoundaryToLegacy and legacyBoundaryToRaw as one value. Both arrays
 * are compared and hashed by content, so two projections built separately from equal tables are
 * equal and hash alike, and toString prints the elements rather than array references.
 */
package app.locator

public class LegacySourceBoundaryProjection(
    public val rawBoundaryToLegacy: IntArray,
    public val legacyBoundaryToRaw: IntArray
) {
    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LegacySourceBoundaryProjection) return false
        if (!rawBoundaryToLegacy.contentEquals(other.rawBoundaryToLegacy)) return false
        if (!legacyBoundaryToRaw.contentEquals(other.legacyBoundaryToRaw)) return false
        return true
    }

    public override fun hashCode(): Int {
        var result = rawBoundaryToLegacy.contentHashCode()
        result = 31 * result + legacyBoundaryToRaw.contentHashCode()
        return result
    }

    public override fun toString(): String {
        return "LegacySourceBoundaryProjection(rawBoundaryToLegacy=${java.util.Arrays.toString(rawBoundaryToLegacy)}, legacyBoundaryToRaw=${java.util.Arrays.toString(legacyBoundaryToRaw)})"
    }

}
