/*
 * Each direction's ICU transliterator is built on its first conversion and reused for every later
 * call in that direction.
 */
package opencc

import android.icu.text.Transliterator

/**
 * Simplified/traditional Chinese conversion, done with the platform's ICU script transliterators.
 */
object OpenCcConverter {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls create only one instance.
     */
    private val toSimplified: Transliterator by lazy { Transliterator.getInstance("Traditional-Simplified") }
    private val toTraditional: Transliterator by lazy { Transliterator.getInstance("Simplified-Traditional") }

    fun toSimplified(text: String): String = toSimplified.transliterate(text)

    fun toTraditional(text: String): String = toTraditional.transliterate(text)
}
