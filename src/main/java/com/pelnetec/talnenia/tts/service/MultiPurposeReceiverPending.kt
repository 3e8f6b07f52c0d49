package com.pelnetec.talnenia.tts.service

import android.content.Context
import android.content.Intent
import android.util.Log
import broadcast.BroadcastHandler
import com.google.android.gms.internal.measurement.s8
import connectivity.NetworkConnectivityMonitor
import constraints.BatteryLevelTracker
import constraints.BroadcastStateTracker
import constraints.ChargingTracker
import constraints.StorageTracker
import imaging.ImageUtil
import measurement.MeasurementContext
import measurement.MeasurementFlags
import measurementtasks.MeasurementTask
import requests.LoadRequest
import worklog.WorkLogger

/** Kinds 1, 3, 4 and the default branch of MultiPurposeReceiver, with the MeasurementContext constructor (kind 4),
 * moved out unchanged: nothing in the app builds them (the only builder of kind 4, app/tasks2/TaskRunner.java, is itself
 * a left-out copy of Play services measurement). They are copies of Glide's connectivity monitor, Play services'
 * measurement receiver and WorkManager's constraint trackers, and need classes that exist nowhere (BroadcastHandler ...). */
private class MultiPurposeReceiverPending(val kind: Int, val target: Any) {
    fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            1 -> {
                val monitor = target as NetworkConnectivityMonitor
                val wasConnected = monitor.connected
                monitor.connected = NetworkConnectivityMonitor.checkConnected(context)
                // Nothing happens unless connectivity actually flips. Repeated broadcasts with the
                // same state are no-ops.
                if (wasConnected != monitor.connected) {
                    if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
                        Log.d("ConnectivityMonitor", "connectivity changed, isConnected: " + monitor.connected)
                    }
                    val listener = monitor.listener
                    // Only regaining connectivity touches requests. Losing it just updates the
                    // flag.
                    if (monitor.connected) {
                        synchronized(listener.lock) {
                            val tracker = listener.requestTracker
                            // 网络恢复后重启未完成的请求，暂停时改为挂起
                            for (request in ImageUtil.snapshot(tracker.c) as ArrayList<LoadRequest>) {
                                // Completed or already-cleared requests are skipped. Every other
                                // request is cleared before it is begun or queued in tracker.d.
                                if (!request.isComplete() && !request.isCleared()) {
                                    request.clear()
                                    if (!tracker.b) {
                                        request.begin()
                                        continue
                                    }
                                    (tracker.d as ArrayList<LoadRequest>).add(request)
                                }
                            }
                        }
                    }
                }
            }

            3 -> (target as BroadcastHandler).onBroadcast()

            4 -> {
                val measurement = target as MeasurementContext
                // A null intent, a null action and an unknown action are each logged as errors,
                // and nothing is scheduled.
                if (intent == null) {
                    val log = measurement.log
                    MeasurementContext.checkInitialized(log)
                    log.errors.log("App receiver called with null intent")
                } else {
                    val action = intent.action
                    if (action == null) {
                        val log = measurement.log
                        MeasurementContext.checkInitialized(log)
                        log.errors.log("App receiver called with null action")
                    } else {
                        when (action) {
                            "com.google.android.gms.measurement.BATCHES_AVAILABLE" -> {
                                val log = measurement.log
                                MeasurementContext.checkInitialized(log)
                                log.verbose.log("[sgtm] App Receiver notified batches are available")
                                val scheduler = measurement.scheduler
                                MeasurementContext.checkInitialized(scheduler)
                                // The batches task receives this receiver, while the triggers task
                                // below receives the measurement context.
                                scheduler.post(MeasurementTask(6, this))
                            }

                            "com.google.android.gms.measurement.TRIGGERS_AVAILABLE" -> {
                                s8.a()
                                // When TRIGGERS_ENABLED is off, the broadcast is dropped without
                                // any log entry.
                                if (!measurement.config.isFlagEnabled(null, MeasurementFlags.TRIGGERS_ENABLED)) {
                                    return
                                }
                                val log = measurement.log
                                MeasurementContext.checkInitialized(log)
                                log.verbose.log("App receiver notified triggers are available")
                                val scheduler = measurement.scheduler
                                MeasurementContext.checkInitialized(scheduler)
                                scheduler.post(MeasurementTask(7, measurement))
                            }

                            else -> {
                                val log = measurement.log
                                MeasurementContext.checkInitialized(log)
                                log.errors.log("App receiver called with unknown action")
                            }
                        }
                    }
                }
            }

            else -> {
                val receivedIntent = intent!!
                val tracker = target as BroadcastStateTracker
                // tracker.kind picks the action set: 0 is power and charging, 1 is battery low or
                // okay, and any other value is storage low or ok. Unlisted actions are logged but
                // leave the state unchanged. A null action is neither logged nor applied.
                when (tracker.kind) {
                    0 -> {
                        val action = receivedIntent.action
                        if (action != null) {
                            WorkLogger.get().debug(ChargingTracker.TAG, "Received $action")
                            when (action) {
                                "android.intent.action.ACTION_POWER_DISCONNECTED" -> tracker.updateState(false)
                                "android.os.action.DISCHARGING" -> tracker.updateState(false)
                                "android.os.action.CHARGING" -> tracker.updateState(true)
                                "android.intent.action.ACTION_POWER_CONNECTED" -> tracker.updateState(true)
                            }
                        }
                    }

                    1 -> {
                        if (receivedIntent.action != null) {
                            WorkLogger.get().debug(BatteryLevelTracker.TAG, "Received " + receivedIntent.action)
                            when (receivedIntent.action) {
                                "android.intent.action.BATTERY_LOW" -> tracker.updateState(false)
                                "android.intent.action.BATTERY_OKAY" -> tracker.updateState(true)
                            }
                        }
                    }

                    else -> {
                        if (receivedIntent.action != null) {
                            WorkLogger.get().debug(StorageTracker.TAG, "Received " + receivedIntent.action)
                            when (receivedIntent.action) {
                                "android.intent.action.DEVICE_STORAGE_OK" -> tracker.updateState(true)
                                "android.intent.action.DEVICE_STORAGE_LOW" -> tracker.updateState(false)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This is shorthand for kind 4 with a MeasurementContext target.
     */
    constructor(measurement: MeasurementContext) : this(4, measurement)
}
