/*
 * Fills a supplied event map with a chapter's href, chapter number and start and end offsets under
 * fixed keys, overwriting any earlier values.
 */
package com.pelnetec.talnenia.ui.reader.readium

class ChapterEventBuilder(
    private val href: String,
    private val chapter: Int,
    private val startOffset: Int,
    private val endOffset: Int
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(values: MutableMap<String, Any?>) {
        values["href"] = href
        values["n_chapter"] = chapter
        values["n_start"] = startOffset
        values["n_end"] = endOffset
    }
}
