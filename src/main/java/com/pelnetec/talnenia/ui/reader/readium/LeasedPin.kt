package com.pelnetec.talnenia.ui.reader.readium

/** A pin on [href] held for [reason]. */
internal data class LeasedPin(val reason: ReaderTaskKind, val href: String)
