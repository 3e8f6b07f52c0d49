package com.pelnetec.talnenia.drm

/** Takes a reader event as its prefixed field map (e_ strings, b_ booleans, n_ numbers). */
internal typealias ReaderEventSink = (Map<String, Any?>) -> Unit
