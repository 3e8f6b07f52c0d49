/*
 * Holds a chapter href with its legacy text, and toString labels both as Chapter.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class ChapterRef(
    val href: String,
    val legacyText: String,
) {
    override fun toString(): String = "Chapter(href=$href, legacyText=$legacyText)"
}
