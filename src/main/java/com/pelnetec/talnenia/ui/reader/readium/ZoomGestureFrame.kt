/*
 * Groups the committed zoom state, its committed target and the live preview.
 */
package com.pelnetec.talnenia.ui.reader.readium

import readerview.ZoomPreview
import readerview.ZoomState

data class ZoomGestureFrame(
    val committed: ZoomState,
    val committedTarget: ZoomState,
    val preview: ZoomPreview,
)
