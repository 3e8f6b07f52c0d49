/*
 * Holds one verse's text and its book, chapter and verse position, starting at chapter 1, verse 1.
 */
package com.pelnetec.talnenia.ui.read

class BibleVerseEntity {
    var bookUsfm = ""
    var chapterId = 1
    var verseId = 1
    var verseContent = ""
}
