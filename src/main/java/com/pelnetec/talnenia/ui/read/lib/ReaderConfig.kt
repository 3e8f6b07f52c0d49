package com.pelnetec.talnenia.ui.read.lib

import app.text3.RangeSheet

/**
 * The open book's reading setup, shared by the reader and its catalogue screen
 * (BookContentsActivity): whether the book carries a Bible catalogue besides its own.
 */
class ReaderConfig private constructor() {

    /** The open book's Bible catalogue, one sheet per Bible book; empty when it has none. */
    @Volatile
    var bibleContents: List<RangeSheet> = emptyList()

    fun hasBibleContents(): Boolean = bibleContents.isNotEmpty()

    companion object {
        val instance: ReaderConfig by lazy { ReaderConfig() }
    }
}
