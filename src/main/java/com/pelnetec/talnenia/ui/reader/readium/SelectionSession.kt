package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.RectF

/**
 * State of the reader's custom text selection. Each long press that starts a selection begins a
 * new [generation] with a clean state; callbacks of the page script carry the generation, so those
 * of an older selection can be told apart.
 */
class SelectionSession {
    var generation: Int = 0
    var phase: Int = 0
    /** -1 while no anchor index is set. */
    var anchorIndex: Int = -1
    var startPoint: Point2? = null
    var endPoint: Point2? = null
    /** The selected range as the page reported it; null while there is none. */
    var range: Any? = null
    var text: String? = null
    val rects: MutableList<RectF> = ArrayList()
    var committed: Boolean = false
    var extending: Boolean = false
    var menuShown: Boolean = false
    var active: Boolean = false
}
