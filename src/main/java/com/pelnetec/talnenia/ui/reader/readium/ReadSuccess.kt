/*
 * Carries the bytes of a successful read as a ReadiumMarker.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class Success(
    val bytes: ByteArray,
) : ReadiumMarker
