/*
 * Counts down a shared IntRef and reports visual_ready for pageId when it reaches zero. It acts
 * only while the weakly held controller still exists and its generation equals expectedId, so
 * stale calls leave the counter untouched.
 */
package com.pelnetec.talnenia.ui.reader.readium

import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref.IntRef

internal class VisualReadyReporter(
    private val targetRef: WeakReference<WebViewSnapshotController>,
    private val expectedId: Long,
    private val pendingCount: IntRef,
    private val pageId: Long
) : () -> Unit {
    override fun invoke() {
        val controller = targetRef.get()
        if (controller != null && controller.generation == expectedId) {
            val i = pendingCount.element - 1
            pendingCount.element = i
            // With the counter at 2, the second valid call reports. Later calls push it below zero
            // and report nothing.
            if (i == 0) {
                controller.reportStage(pageId, "visual_ready")
            }
        }
    }
}
