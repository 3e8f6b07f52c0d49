/*
 * On each draw, queues at most one PostDrawAction on the view. It stores that action in the shared
 * holder, so later draws do nothing until the holder's element is reset to null.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.View
import android.view.ViewTreeObserver
import kotlin.jvm.internal.Ref
import runnables.PostDrawAction

class PostDrawListener(
    val pendingHolder: Ref.ObjectRef<PostDrawAction?>,
    val view: View,
    val observer: ViewTreeObserver,
    val action: Runnable
) : ViewTreeObserver.OnDrawListener {
    override fun onDraw() {
        if (pendingHolder.element != null) return
        val pending = PostDrawAction(pendingHolder, observer, this, action, 3)
        pendingHolder.element = pending
        view.post(pending)
    }
}
