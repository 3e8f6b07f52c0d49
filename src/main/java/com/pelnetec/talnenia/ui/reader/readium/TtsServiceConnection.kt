/*
 * Connects the TTS foreground service binding to the reader activity. A successful connection
 * stores the binder's service and signals readiness. A disconnect clears it and picks how the
 * service should be started again, based on the playback controller's book and state.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.pelnetec.talnenia.tts.service.TtsMediaService
import v9.Logger2
import app.player.PlayerState
import tts.TtsSingleton

internal class TtsServiceConnection(
  val activity: ReadiumReaderActivity,
) : ServiceConnection {

  override fun onBindingDied(name: ComponentName?) {
    activity.onTtsBindingLost("binding_died")
    // Runs the disconnect handling only while the activity still reports the service as bound.
    if (activity.isTtsServiceBound) onServiceDisconnected(name)
  }

  override fun onNullBinding(name: ComponentName?) {
    activity.onTtsBindingLost("null_binding")
  }

  override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
    // Connections that arrive after no bind was requested are ignored and leave ttsService
    // untouched.
    if (!activity.isTtsBindRequested) return
    // A binder of any other type is treated the same as a null binding.
    val binder = service as? TtsMediaService.TtsBinder
    if (binder == null) {
      onNullBinding(name)
      return
    }
    activity.ttsService = binder.service
    activity.onTtsServiceReady("service_connected")
    val message = "[READER] TTS \u524d\u53f0\u670d\u52a1\u5df2\u7ed1\u5b9a"
    Logger2.info("ReadiumReaderActivity", message)
  }

  override fun onServiceDisconnected(name: ComponentName?) {
    activity.ttsService = null
    val message = "[READER] TTS \u524d\u53f0\u670d\u52a1\u65ad\u5f00"
    Logger2.warn("ReadiumReaderActivity", message)
    // When the singleton is not initialized, no controller exists and the service mode is left
    // unchanged.
    val controller = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance() else null
    if (controller != null) {
      val sessionActive = activity.isTtsSessionActive()
      val sameBook = controller.bookId == activity.bookId
      val state = controller.state.value
      // START_AND_BIND only for an active session on the same book whose state is playing,
      // buffering, loading or paused; any other case gives NONE.
      val mode = if (sessionActive && sameBook) {
        if (state == PlayerState.PLAYING || state == PlayerState.BUFFERING || state == PlayerState.LOADING || state == PlayerState.PAUSED) {
          ServiceStartMode.START_AND_BIND
        } else {
          ServiceStartMode.NONE
        }
      } else {
        ServiceStartMode.NONE
      }
      activity.updateTtsServiceMode(
        mode,
        "service_disconnected"
      )
    }
  }
}
