/*
 * Resumes a waiting coroutine with true once the watched view has been laid out with non-zero
 * width and height, then detaches itself.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.View
import kotlinx.coroutines.CancellableContinuation

class LayoutReadyListener(
    val mode: Int,
    val continuation: Any,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        when (mode) {
            MODE_LAYOUT_READY -> {
                @Suppress("UNCHECKED_CAST")
                val cont = continuation as CancellableContinuation<Boolean>
                // A zero-size pass, such as left 0 and right 0, is ignored, and the listener stays
                // attached for the next layout.
                if (right > left && bottom > top) {
                    // The listener is removed before resuming, so later layout changes cannot try
                    // to resume the continuation again.
                    view.removeOnLayoutChangeListener(this)
                    // Resuming is skipped if the waiter was already cancelled or resumed.
                    if (cont.isActive) {
                        cont.resumeWith(kotlin.Result.success(true))
                    }
                }
            }

            else -> throw NullPointerException()
        }
    }

    companion object {
        const val MODE_LAYOUT_READY = 0
    }
}
