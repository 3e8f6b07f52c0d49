/*
 * Bundles a viewport snapshot with a virtual pagination as one value.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.reader5.ReaderViewportSnapshot

data class ReadiumScrollFrame(
    val snapshot: ReaderViewportSnapshot,
    val pagination: ReadiumVirtualPagination
)
