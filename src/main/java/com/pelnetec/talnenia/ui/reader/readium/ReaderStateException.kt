/*
 * An IllegalStateException that carries a nullable reason alongside its message, with no cause.
 */
package com.pelnetec.talnenia.ui.reader.readium

class ReaderStateException(
    val reason: String?,
    message: String,
) : IllegalStateException(message, null)
