package com.pelnetec.talnenia.ui.reader.readium

/** The TTS callers' name for [ReaderTaskKind]: why a set of chapters is kept in the reader's caches. */
typealias TtsEvent = ReaderTaskKind
