package com.pelnetec.talnenia.entity.base

/**
 * An item that shows as one line of text, e.g. a search-history entry shows its keywords.
 */
interface IStringInterface {
    fun getText(): String
}
