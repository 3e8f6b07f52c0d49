package com.pelnetec.talnenia.ui.reader.readium

/** One cached chapter text of a [ResourceCache] and the bytes it is counted at in the budget. */
internal class CacheEntry {
    var value: String? = null
    var estimatedBytes: Int = 0
}
