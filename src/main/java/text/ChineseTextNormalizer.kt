package text

import android.icu.text.Transliterator

/**
 * Maps traditional Chinese text to its simplified form, so that searches match either script.
 */
object ChineseTextNormalizer {
    private val toSimplified: Transliterator by lazy { Transliterator.getInstance("Traditional-Simplified") }

    @JvmStatic
    fun normalizeToSimplified(text: String): String =
        if (text.isEmpty()) text else toSimplified.transliterate(text)
}
