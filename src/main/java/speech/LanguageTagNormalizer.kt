/*
 * Reduces any language tag to one of "en", "zh-Hant" or "zh-Hans", after trimming, turning
 * underscores into hyphens and lowercasing.
 */
package speech

object LanguageTagNormalizer {
    fun normalizeLanguageTag(language: String?): String {
        val base = (language ?: "").trim().replace('_', '-').lowercase()
        val parts = base.split('-').filter { it.isNotEmpty() }
        val primary = parts.firstOrNull().orEmpty()
        return when (primary) {
            "en" -> "en"
            "zh" -> {
                // "zh_TW" becomes parts zh and tw and maps to "zh-Hant"; "zh-CN", "fr" and null or
                // empty input all map to "zh-Hans".
                if (parts.drop(1).any { it in TRADITIONAL_REGIONS }) {
                    "zh-Hant"
                } else {
                    "zh-Hans"
                }
            }
            else -> "zh-Hans"
        }
    }

    val TRADITIONAL_REGIONS = setOf("tw", "hk", "mo", "hant")
}
