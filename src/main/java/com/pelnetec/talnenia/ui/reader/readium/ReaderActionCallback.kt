package com.pelnetec.talnenia.ui.reader.readium

import android.view.GestureDetector
import android.view.ViewConfiguration
import com.pelnetec.talnenia.ui.read.MultiGestureListener

// 按 id 分发阅读器 Activity 的各项操作。
internal class ReaderActionCallback(val self: ReadiumReaderActivity, val id: Int) : () -> Any? {
    /**
     * Each id selects one action, and the result type depends on the id: a controller, a plain
     * value, or Unit. Callers must cast to the type their id returns.
     */
    /**
     * Waits for [view]'s next committed frame, then hands [record] to [onReady]; gives back the
     * function that cancels the wait. [flag] is the chrome-transition state of the capture; the
     * wait is the same either way.
     */
    fun register(
        view: android.webkit.WebView,
        flag: Boolean?,
        onReady: ((Any?) -> Unit) -> Unit,
        record: (Any?) -> Unit,
    ): () -> Unit = FrameCommitCallbacks.register(view, Runnable { onReady(record) })

    @Suppress("kotlin:S3776", "kotlin:S134", "kotlin:S131")
    override fun invoke(): Any? = when (id) {
        // Ids 2, 5, 6 and 8 all recreate the activity.
        2 -> self.recreate()
        3 -> ViewConfiguration.get(self).scaledTouchSlop.toFloat()
        4 -> self.panelAction(self.panelHost, "chrome")
        5 -> self.recreate()
        6 -> self.recreate()
        7 -> self.invokeAfterExit()
        8 -> self.recreate()
        12 -> self.bookKey
        13 -> self.bookTitle
        16 -> ViewConfiguration.get(self).scaledTouchSlop.toFloat()
        17 -> GestureDetector(self, MultiGestureListener(4, self))
        18 -> self.panelAction(self.panelHost, "catalog")
        20 -> {
            val navigator = self.navigator
            if (navigator != null) {
                self.restoreNavigator(navigator, true, navigator.currentLocator().value)
            }
            Unit
        }
        22 -> {
            val navigator = self.navigator
            // Returns false when there is no navigator yet.
            navigator != null && !navigator.isLoading
        }
        23 -> self.dismissOverlays()
        24 -> self.pressBinder
        // Ids 0, 1, 9-11, 14, 15, 19, 21, 25-28 and the old else branch: ReaderActionCallbackPending.kt.
        else -> throw IllegalArgumentException("ReaderActionCallback id $id")
    }
}
