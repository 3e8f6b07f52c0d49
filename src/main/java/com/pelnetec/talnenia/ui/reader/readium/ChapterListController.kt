package com.pelnetec.talnenia.ui.reader.readium

import direction.ChapterItem

/** The reader's chapter list, as the TTS chapter switch moves its selection to the chapter being read. */
interface ChapterListController {
    /** Marks [chapter] as the current one; [animate] scrolls the list smoothly to it. */
    fun select(chapter: ChapterItem, animate: Boolean)
}
