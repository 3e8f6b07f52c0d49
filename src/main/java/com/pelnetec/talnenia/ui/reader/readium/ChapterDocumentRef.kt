/*
 * Pairs a chapter href and document holder with a volatile revision and plain version counter.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.callbacks.Holder

class ChapterDocumentRef(val href: String, @Volatile var revision: Int, val document: Holder) {
    var version = 0
}
