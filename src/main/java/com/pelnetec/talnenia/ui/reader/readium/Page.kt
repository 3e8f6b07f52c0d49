package com.pelnetec.talnenia.ui.reader.readium

/**
 * A paging target: the [href] resource, the [offset] within it, and the resource's [size].
 */
data class Page(val href: String, val offset: Int, val size: Int)
