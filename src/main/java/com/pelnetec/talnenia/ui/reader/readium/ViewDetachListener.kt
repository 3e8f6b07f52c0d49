/*
 * Schedules a frame for the file and resource ids when the watched view detaches; attaching does
 * nothing.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.View
import java.lang.ref.WeakReference

internal class ViewDetachListener(
    val targetRef: WeakReference<WebViewSnapshotController>,
    val fileId: Long,
    val resourceId: Long,
) : View.OnAttachStateChangeListener {

    override fun onViewDetachedFromWindow(view: View) {
        val store =
            targetRef.get() ?: return
        store.scheduleFrame(fileId, resourceId)
    }

    override fun onViewAttachedToWindow(view: View) { /* no-op */ }
}
