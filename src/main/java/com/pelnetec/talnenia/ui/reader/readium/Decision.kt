/*
 * Pairs a drag state with the page-turn result chosen for it.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class DragDecision(val state: DragState, val action: PageTurnResult)
