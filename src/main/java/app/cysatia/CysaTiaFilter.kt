/*
 * Decides whether a log entry passes, first by module type, then by keyword.
 */
package app.cysatia

import textutil.normalizedOrNull

data class CysaTiaFilter(
    val enabledTypes: Set<ModuleType> = emptySet(),
    val keywords: Set<String> = emptySet(),
) {
    /**
     * Empty sets mean no restriction; keywords match as case-sensitive substrings of the
     * newline-joined candidates.
     */
    fun matches(type: ModuleType, vararg candidates: String): Boolean {
        if (enabledTypes.isNotEmpty() && type !in enabledTypes) {
            return false
        }
        if (keywords.isEmpty()) {
            return true
        }
        val source = candidates.mapNotNull { it.normalizedOrNull() }.joinToString(separator = "\n")
        // With keywords set but no usable candidate text, nothing can match.
        if (source.isEmpty()) {
            return false
        }
        return keywords.any { keyword ->
            source.contains(keyword)
        }
    }
}
