/*
 * Pairs an optional zoom anchor with whether the layout changed.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.reader5.FixedScrollZoomAnchor

data class ScrollZoomCommit(
    val anchor: FixedScrollZoomAnchor?,
    val layoutChanged: Boolean,
)
