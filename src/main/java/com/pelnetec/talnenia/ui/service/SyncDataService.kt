/*
 * Runs data sync as an Android service that tries to become a foreground service with a
 * low-importance notification, then hands each start request's id to a shared SyncTaskState job.
 * Three flags drive the flow. runtimeRestricted, read in onCreate, makes most callbacks stop the
 * service. foregroundStarted tracks whether stopForeground is needed. fallbackToBackground, set
 * when startForeground throws, makes the next request be queued through SyncLauncher instead of
 * run here. finishAndStop is the common exit, removing the notification before stopSelf.
 */
package com.pelnetec.talnenia.ui.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.pelnetec.talnenia.R
import app.sync.SyncTaskState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import v9.Logger2 as Logger
import app.tts4.ErrorReporter2 as ErrorReporter
import app.integrity.AppStartupState
import app.sync.ForegroundPolicy
import app.sync.SyncLauncher

class SyncDataService : Service() {

    /**
     * This holds the last job started by this service. It is cleared on cancel, timeout and
     * destroy, and checked so that an empty or cancelled request stops the service only when no
     * job is recorded.
     */
    private var syncJob: Job? = null
    /**
     * Per-instance scope for sync jobs, cancelled in onDestroy; the SupervisorJob keeps one
     * failing child from cancelling the others.
     */
    private val serviceScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() + ErrorReporter.errorCollector
    )
    private var foregroundStarted = false
    private var runtimeRestricted = false
    private var fallbackToBackground = false

    override fun onBind(intent: Intent?): IBinder? {
        if (runtimeRestricted) {
            stopSelf()
        }
        return null
    }

    override fun onCreate() {
        super.onCreate()
        runtimeRestricted = AppStartupState.isRuntimeRestricted()
        // The channel is created before startForegroundSafely builds its notification on O and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        // A restricted instance still calls startForegroundSafely on O and above before
        // finishAndStop removes the notification and stops.
        if (runtimeRestricted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundSafely()
            }
            finishAndStop("runtime_restricted")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (runtimeRestricted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundSafely()
            }
            finishAndStop("runtime_restricted")
            return START_NOT_STICKY
        }
        // Only the first successful start enters the foreground; later commands skip this while
        // foregroundStarted stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !foregroundStarted) {
            startForegroundSafely()
        }
        val cancelSync = intent?.getBooleanExtra("cancelSync", false) ?: false
        val requestId = intent?.getStringExtra("syncRequestId")
        if (cancelSync) {
            syncJob = null
            SyncLauncher.cancelAll()
            finishAndStop("cancel")
            return START_NOT_STICKY
        }
        // Without a request id, the service stops only if no job is recorded, so an empty start
        // does not cut off a running sync.
        if (requestId == null) {
            if (syncJob == null) {
                finishAndStop("missing_request")
            }
            return START_NOT_STICKY
        }
        SyncLauncher.onRequestReceived()
        // fallbackToBackground is true only after startForegroundSafely threw in this instance.
        val policy = if (fallbackToBackground) ForegroundPolicy.FALLBACK_TO_BACKGROUND
        else ForegroundPolicy.EXECUTE_SYNC
        when (policy) {
            ForegroundPolicy.EXECUTE_SYNC -> {
                // startJob receives this service and the request id, and its first callback calls
                // stopSelf. A null result means no job was started; the service then stops unless
                // an earlier job is still recorded.
                val job = stateHolder.startJob(
                    serviceScope,
                    this,
                    requestId,
                    { stopSelf() },
                    { }
                )
                if (job != null) {
                    syncJob = job
                } else if (syncJob == null) {
                    finishAndStop("request_cancelled")
                }
            }

            ForegroundPolicy.CANCEL_AND_STOP -> {
                Logger.info("[SYNC] onStartCommand cancel 请求，停止服务")
                syncJob = null
                SyncLauncher.cancelAll()
                finishAndStop("cancel")
                return START_NOT_STICKY
            }

            ForegroundPolicy.FALLBACK_TO_BACKGROUND -> {
                Logger.warn("[SYNC] onStartCommand startForeground 失败，降级后台执行")
                // The request id goes to SyncLauncher's queue and this service stops.
                SyncLauncher.enqueueRequest(requestId)
                stopSelf()
                return START_NOT_STICKY
            }
        }
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        if (runtimeRestricted) {
            stopSelf()
            return
        }
        super.onTaskRemoved(rootIntent)
    }

    override fun onTrimMemory(level: Int) {
        if (runtimeRestricted) {
            super.onTrimMemory(level)
            return
        }
        super.onTrimMemory(level)
    }

    /**
     * Called when the foreground-service time limit is reached; this cancels this service's jobs
     * in the shared state holder and stops.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        if (runtimeRestricted) {
            finishAndStop("runtime_restricted")
            return
        }
        super.onTimeout(startId, fgsType)
        Logger.error("[SYNC] onTimeout fgsType=$fgsType 前台服务累计运行超时，立即停止")
        syncJob = null
        stateHolder.cancelJobsOf(this)
        finishAndStop("timeout")
    }

    override fun onDestroy() {
        // A restricted instance returns from onStartCommand before any job starts, so only the
        // scope needs cancelling.
        if (runtimeRestricted) {
            serviceScope.cancel()
            finishAndStop("runtime_restricted")
            super.onDestroy()
            return
        }
        syncJob = null
        // stateHolder is shared through the companion, so jobs are cancelled per service with
        // cancelJobsOf(this).
        stateHolder.cancelJobsOf(this)
        serviceScope.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && foregroundStarted) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            foregroundStarted = false
        }
        super.onDestroy()
    }

    /**
     * Builds an ongoing, low-priority notification on CHANNEL_ID, the channel that
     * createNotificationChannel registers.
     */
    fun createNotification(): Notification {
        val text = getString(R.string.data_syncing)
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_small)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setOngoing(true)
            .build()
    }

    private fun createNotificationChannel() {
        val appName = getString(R.string.app_name)
        val channelDescription = getString(R.string.data_syncing)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(CHANNEL_ID, appName, importance)
            channel.description = channelDescription
            val notificationManager = NotificationManagerCompat.from(this)
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun finishAndStop(reason: String) {
        // stopForeground is attempted only after the foreground was entered; a failure is
        // reported, but stopSelf still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && foregroundStarted) {
            try {
                stopForeground(STOP_FOREGROUND_REMOVE)
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
            foregroundStarted = false
        }
        Logger.info("[SYNC] finishForegroundAndStop reason=$reason")
        stopSelf()
    }

    /**
     * Enters the foreground with notification id 1001, using the data-sync type on Q and above. On
     * any exception it sets fallbackToBackground, so onStartCommand queues the request instead of
     * running it.
     */
    fun startForegroundSafely() {
        try {
            val notification = createNotification()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(
                    1001,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                )
            } else {
                startForeground(1001, notification)
            }
            foregroundStarted = true
            fallbackToBackground = false
            Logger.info("[SYNC] startForeground 成功")
        } catch (e: Exception) {
            foregroundStarted = false
            fallbackToBackground = true
            Logger.error("[SYNC] startForeground 失败 ${e.javaClass.simpleName} msg=${e.message}")
            ErrorReporter.report(e)
        }
    }

    /**
     * stateHolder is held in the companion, so every instance of the service shares one
     * SyncTaskState.
     */
    companion object {
        private const val CHANNEL_ID = "sync_data_service_channel"
        val stateHolder = SyncTaskState()
        val lock = Any()
        val syncScope = CoroutineScope(
            Dispatchers.IO + SupervisorJob() + ErrorReporter.errorCollector
        )
    }
}
