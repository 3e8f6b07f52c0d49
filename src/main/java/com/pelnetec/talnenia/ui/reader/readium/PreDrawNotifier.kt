package com.pelnetec.talnenia.ui.reader.readium

import android.view.ViewTreeObserver
import kotlin.jvm.internal.Ref

/**
 * Before each draw, reads the navigator's current state and sends [Unit] to [producer] whenever it
 * differs from the last state seen.
 */
internal class PreDrawNotifier(
    private val navigator: ScrollReaderNavigator,
    private val lastState: Ref.ObjectRef<Any?>,
    private val producer: vw.x_2<Unit>,
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        val current = ScrollReaderNavigator.native_data(navigator)
        // Only a change is sent, so repeated draws with the same state produce nothing.
        if (current != lastState.element) {
            lastState.element = current
            @Suppress("UNCHECKED_CAST")
            (producer as vw.w_2<Unit>).q(Unit)
        }
        // True lets the draw go ahead.
        return true
    }
}
