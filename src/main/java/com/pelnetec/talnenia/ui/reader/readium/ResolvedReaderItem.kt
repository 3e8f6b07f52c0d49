/*
 * Pairs a decoration with its resolved id, kind and tint; toString prints all four fields.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.navigator.Decoration

data class ResolvedReaderItem(
    val id: String,
    val kind: DecorationKind,
    val tint: Int,
    val source: Decoration,
) {
    override fun toString(): String =
        "Resolved(id=$id, kind=$kind, tint=$tint, source=$source)"
}
