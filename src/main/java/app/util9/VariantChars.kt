/*
 * Two immutable character sets, compared and hashed by value.
 */
package app.util9

internal data class VariantChars(
    val simplifiedOnly: Set<Char>,
    val traditionalOnly: Set<Char>,
)
