package com.pelnetec.talnenia.ui.reader.readium

/**
 * The book's legacy text state goes by this name in most of the reader (its log tag too); the
 * class is [BookContent] (same constructor: file path, store, budgeted cache).
 */
typealias LegacyTextOffsetMapper = BookContent
