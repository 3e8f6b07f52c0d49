/*
 * Holds a text string with the prefix recorded alongside it.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class TopProbe(val text: String, val prefix: String)
