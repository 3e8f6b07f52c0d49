/*
 * Holds a single Publication instance for code that needs a reference to it.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal class PublicationHolder(val publication: direction.Publication)
