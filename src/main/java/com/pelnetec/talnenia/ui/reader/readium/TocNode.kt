/*
 * Tree node: an href, an optional title and a list of child nodes.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class TocNode(
    val href: String,
    val title: String?,
    val children: ArrayList<TocNode>,
)
