/*
 * Holds back starts of TtsMediaService. After a start is refused by the system, a bind fails, or
 * markStartRejected is called, blockedUntil is set 30 s ahead on the elapsedRealtime clock, and
 * startServiceIfAllowed refuses until that time passes. All writes to blockedUntil happen under
 * synchronized(this). applyRejectedStart runs outside the lock, pausing the shared player and
 * calling onOutputRejected on its state listeners. isServiceRunning separately searches
 * ActivityManager's running services by class name.
 */
package com.pelnetec.talnenia.tts.service

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import v9.Logger2
import tts.TtsSingleton
import app.analytics.TtsDiagnostics
import androidx.core.content.ContextCompat

/** TTS 前台服务的运行状态查询与启动节流。 */
object TtsServiceMonitor {

    // Guarded by synchronized(this).
    @JvmField
    var blockedUntil: Long = 0L

    @JvmStatic
    fun isServiceRunning(context: Context): Boolean {
        // A missing ActivityManager counts as not running.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return false
        @Suppress("DEPRECATION")
        val runningServices = manager.getRunningServices(Int.MAX_VALUE)
        return runningServices.any { it.service.className == TtsMediaService::class.java.name }
    }

    fun markStartRejected() {
        synchronized(this) {
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
            // a time change cannot shorten the 30 s window.
            blockedUntil = SystemClock.elapsedRealtime() + 30_000L
        }
        // This is called after the lock is released, so pausing the player and notifying listeners
        // never happen while the monitor is held.
        applyRejectedStart(true)
    }

    /**
     * The global player could not bind the media service: starts are held back for 30 s as after
     * a rejected start, and playback pauses (no start-rejection diagnostics are recorded).
     */
    fun markBindFailed() {
        synchronized(this) {
            blockedUntil = SystemClock.elapsedRealtime() + 30_000L
        }
        applyRejectedStart(false)
    }

    fun startServiceIfAllowed(context: Context): Boolean {
        var blocked = false
        var rejectedBySystem = false
        synchronized(this) {
            val now = SystemClock.elapsedRealtime()
            // With blockedUntil 100_000 and now 95_000, the start is refused without an attempt;
            // at 100_000 or later, a start is attempted.
            if (now < blockedUntil) {
                blocked = true
            } else {
                try {
                    val intent = Intent(context, TtsMediaService::class.java)
                    ContextCompat.startForegroundService(context, intent)
                } catch (e: IllegalStateException) {
                    blockedUntil = SystemClock.elapsedRealtime() + 30_000L
                    Logger2.warn(
                        "TtsServiceMonitor",
                        "TTS前台服务启动被系统拒绝: ${e::class.java.simpleName}",
                    )
                    rejectedBySystem = true
                    blocked = true
                } catch (e: SecurityException) {
                    blockedUntil = SystemClock.elapsedRealtime() + 30_000L
                    Logger2.warn(
                        "TtsServiceMonitor",
                        "TTS前台服务启动权限被拒绝: ${e::class.java.simpleName}",
                    )
                    rejectedBySystem = true
                    blocked = true
                }
            }
        }
        // A start skipped because the window is still open also pauses the player, but
        // rejectedBySystem is false, so no diagnostics are recorded.
        if (blocked) {
            applyRejectedStart(rejectedBySystem)
        }
        // The result is true only when startForegroundService returned without throwing.
        return !blocked
    }

    @JvmStatic
    fun applyRejectedStart(recordDiagnostics: Boolean) {
        // Without an initialised player, diagnostics still receive a null book and state, and
        // nothing is paused.
        val player = if (TtsSingleton.isInitialized) {
            TtsSingleton.requireInstance()
        } else {
            null
        }
        if (recordDiagnostics) {
            // The output-admission decision "service_rejected", with the player's book and state.
            TtsDiagnostics.tracker.reportOutputAdmission("service_rejected", player?.diagnosticBook(), player?.state?.value)
        }
        if (player != null) {
            player.pause()
            // The loop runs over a copy of stateListeners, so listeners can unregister during
            // onOutputRejected.
            for (listener in java.util.ArrayList(
                player.stateListeners
            )) {
                listener.onOutputRejected()
            }
        }
    }
}
