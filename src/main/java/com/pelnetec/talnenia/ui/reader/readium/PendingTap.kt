/*
 * Holds a tap event with its context and the dispatcher bound to it.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.text.TapContext
import app.text.TapEvent

data class PendingTap(
    val event: TapEvent,
    val context: TapContext,
    val listener: GestureDispatcher
)
