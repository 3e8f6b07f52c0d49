package com.pelnetec.talnenia.ui.reader.readium

/**
 * What to do with a binding: attach to it or close it.
 */
enum class BindingAction {
    ATTACH,
    CLOSE,
}
