/*
 * Pairs a visibility state with the popup action chosen alongside it.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class Decision3(val state: VisibilityState, val effect: PopupAction) {
    override fun toString(): String = "Decision(state=$state, effect=$effect)"
}
