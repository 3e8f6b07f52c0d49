package com.pelnetec.talnenia.ui.reader.readium

object ReaderPaths {

    /** Reduce an href to its trimmed, lowercased file name, without fragment or query. */
    fun normalizeHref(href: String): String {
        // "Text/Cover.xhtml?x#top" becomes "cover.xhtml".
        var path = href.substringBefore('#').substringBefore('?')
        path = path.substringAfterLast('/').trim()
        return path.lowercase()
    }

    /**
     * Lowercase names, matching what normalizeHref returns.
     */
    val coverPageFiles = setOf("coverpage.xhtml", "cover.xhtml")
}
