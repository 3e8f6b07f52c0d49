package com.pelnetec.talnenia.ui.reader.readium

import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import com.pelnetec.talnenia.tools.download.MultiTaskRunnable
import drm.DrmActionTask
import kotlin.jvm.internal.Ref
import runnables.PostDrawAction

/**
 * Runs a callback after the view's next frame, and hands back a function that cancels it.
 */
internal object FrameCommitCallbacks {
    /** Unregisters [runnable], skipping an observer that is no longer alive. */
    @JvmStatic
    fun unregisterFrameCommit(
        viewTreeObserver: ViewTreeObserver,
        runnable: Runnable
    ) {
        if (viewTreeObserver.isAlive) viewTreeObserver.unregisterFrameCommitCallback(runnable)
    }

    /**
     * Uses a frame-commit callback on API 29+ with hardware acceleration; otherwise falls back to
     * an on-draw listener.
     */
    @JvmStatic
    fun register(view: View, committed: Runnable): () -> Unit {
        val viewTreeObserver = view.viewTreeObserver
        // Frame-commit callbacks exist from API 29, and only fire for hardware-accelerated
        // drawing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && view.isHardwareAccelerated) {
            viewTreeObserver.registerFrameCommitCallback(committed)
            // Forces a frame so the callback fires even if nothing else would redraw the view.
            view.invalidate()
            val unregister = MultiTaskRunnable(9, viewTreeObserver, committed)
            return { unregister() }
        }
        /* Fallback: wait for the next draw pass. */
        val drawState = Ref.ObjectRef<PostDrawAction?>()
        val onDraw = PostDrawListener(drawState, view, viewTreeObserver, committed)
        viewTreeObserver.addOnDrawListener(onDraw)
        // Without this, the on-draw listener waits until something else triggers a draw.
        view.invalidate()
        val cancel = DrmActionTask(drawState, view, viewTreeObserver, onDraw, 3)
        return { cancel() }
    }
}
