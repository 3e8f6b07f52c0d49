package com.pelnetec.talnenia.ui.reader.readium

/**
 * Identifies an entry by its owner and its key.
 */
data class EntryIdentity(val owner: Any, val entryKey: String)
