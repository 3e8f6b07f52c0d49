/*
 * Holds an href and an offset; toString labels the pair as Result.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class HrefOffsetResult(
    val href: String,
    val offset: Int,
) {
  override fun toString(): String = "Result(href=$href, offset=$offset)"
}
