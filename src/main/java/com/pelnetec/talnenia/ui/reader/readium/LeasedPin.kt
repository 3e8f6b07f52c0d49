package com.pelnetec.talnenia.ui.reader.readium

/** A pin on [href] held for [reason]. */
private data class LeasedPin(val reason: ReaderTaskKind, val href: String)
