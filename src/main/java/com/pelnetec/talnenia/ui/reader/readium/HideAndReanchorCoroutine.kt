/*
 * Hides the selection overlay when the reader is in continuous-scroll mode and the step indicator
 * is at step 1, then waits and re-anchors the selection once scrolling stops. The same selection
 * check is run twice, once before hiding and again after suspending, so the re-anchor step sees
 * the activity's current session and step.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.View
import diagnosticfields.HiddenTraceFields
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import app.reader5.ReaderViewMode
import tracefields.ReanchorTraceFields
import tracing.ReaderEventTracer

internal object HideAndReanchorCoroutine {
  suspend fun noteReanchorCoroutine(
    activity: ReadiumReaderActivity,
    session: ReaderSession,
    renderMode: ReaderViewMode,
    scrolling: StateFlow<Boolean>,
    tracer: ReaderEventTracer,
  ) {
    // True only when the activity still holds this exact session (identity, not equality), has a
    // navigator fragment, and its step indicator reads step 1.
    var selecting = false
    if (activity.readerSession === session && activity.navigatorFragment != null) {
      val stepIndicator = activity.stepIndicator
      if (stepIndicator != null) {
        selecting = stepIndicator.currentStep == 1
      }
    }
    // Any other mode, or no selection, gives NONE, so the function returns before hiding or
    // tracing anything.
    if ((if (renderMode == ReaderViewMode.CONTINUOUS_SCROLL && selecting) ScrollSelectionAction.HIDE else ScrollSelectionAction.NONE) != ScrollSelectionAction.HIDE) return

    // Read before cancelPendingHide, since the trace must report whether a hide job was running
    // before it was cancelled.
    val hideJobActive = activity.pendingHideJob?.isActive == true
    activity.cancelPendingHide()
    val overlay = activity.overlayView
    val overlayHidden = if (overlay == null || overlay.visibility == View.GONE) {
      false
    } else {
      overlay.visibility = View.GONE
      activity.onOverlayHidden()
      true
    }
    // Traced only when something actually changed: the overlay was visible, or a hide job was
    // running.
    if (overlayHidden || hideJobActive) {
      tracer.trace(
        HiddenTraceFields(
          0,
          overlayHidden,
          hideJobActive
        ),
        "hidden"
      )
    }

    delay(300L)

    // Wait until scrolling has stopped before deciding whether to re-anchor.
    scrolling.first { !it }

    // Checked again because the session, fragment or step may have changed during the delay and
    // the wait.
    var stillSelecting = false
    if (activity.readerSession === session && activity.navigatorFragment != null) {
      val stepIndicator = activity.stepIndicator
      if (stepIndicator != null) {
        stillSelecting = stepIndicator.currentStep == 1
      }
    }
    // Read again after first() returns, so scrolling that restarted since then blocks the
    // re-anchor.
    val stillScrolling = scrolling.value
    if ((if (renderMode == ReaderViewMode.CONTINUOUS_SCROLL && stillSelecting && !stillScrolling) ScrollSelectionAction.REANCHOR else ScrollSelectionAction.NONE) == ScrollSelectionAction.REANCHOR) {
      tracer.trace(
        ReanchorTraceFields(6),
        "reanchor"
      )
      activity.reanchorSelection()
    }
  }
}
