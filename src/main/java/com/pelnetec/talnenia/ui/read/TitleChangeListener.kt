package com.pelnetec.talnenia.ui.read

/**
 * Told the title of the Bible catalogue's current level: a book or chapter name, or null at the
 * book level (the tabs show instead).
 */
interface TitleChangeListener {
    fun onTitleChanged(title: String?)
}
