package com.pelnetec.talnenia.ui.reader.readium

import android.view.MotionEvent

/** Callback bound to a [FixedPageHost]: type 0 releases a page, any other type forwards a touch event. */
internal class ReaderEventHandler(
    private val reader: FixedPageHost,
    private val type: Int,
) : (Any?) -> Unit {
    override fun invoke(p: Any?) {
        when (type) {
            0 -> {
                val page = p as HostedPage
                page.native_div()
                // Compared by identity, so releasing some other page leaves the current active
                // page in place.
                if (reader.activePage === page) {
                    reader.activePage = null
                }
            }

            else -> {
                // Any non-zero type expects a MotionEvent; another value fails the cast.
                val event = p as MotionEvent
                reader.scaleDetector.onTouchEvent(event)
            }
        }
    }
}
