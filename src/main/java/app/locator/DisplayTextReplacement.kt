/*
 * Describes a legacy range replaced by displayText, with two offset tables relating boundaries of
 * the legacy span and the display text. Equality, hashing and toString treat all four fields,
 * reading the arrays by content so separately built copies with the same values are equal.
 */
package app.locator

public class DisplayTextReplacement(
    public val legacyRange: IntRange,
    public val displayText: String,
    public val displayBoundaryToLegacyOffsets: IntArray,
    public val legacyBoundaryToDisplayOffsets: IntArray
) {
    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayTextReplacement) return false
        if (legacyRange != other.legacyRange) return false
        if (displayText != other.displayText) return false
        // contentEquals compares elements; != on IntArray would compare only references.
        if (!displayBoundaryToLegacyOffsets.contentEquals(other.displayBoundaryToLegacyOffsets)) return false
        if (!legacyBoundaryToDisplayOffsets.contentEquals(other.legacyBoundaryToDisplayOffsets)) return false
        return true
    }

    /**
     * contentHashCode keeps the hash consistent with the content-based equals.
     */
    public override fun hashCode(): Int {
        var result = legacyRange.hashCode()
        result = 31 * result + displayText.hashCode()
        result = 31 * result + displayBoundaryToLegacyOffsets.contentHashCode()
        result = 31 * result + legacyBoundaryToDisplayOffsets.contentHashCode()
        return result
    }

    public override fun toString(): String {
        return "DisplayTextReplacement(legacyRange=$legacyRange, displayText=$displayText, displayBoundaryToLegacyOffsets=${java.util.Arrays.toString(displayBoundaryToLegacyOffsets)}, legacyBoundaryToDisplayOffsets=${java.util.Arrays.toString(legacyBoundaryToDisplayOffsets)})"
    }
}
