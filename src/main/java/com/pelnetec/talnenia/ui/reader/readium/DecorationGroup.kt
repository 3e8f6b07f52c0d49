package com.pelnetec.talnenia.ui.reader.readium

/** The decoration callers' name for [ReaderTaskKind]: why a set of chapters is kept in the reader's caches. */
typealias DecorationGroup = ReaderTaskKind
