/*
 * Downloads an APK in a service and, when the download finishes, opens the system package
 * installer on the file. onStartCommand reads a serialized download entity from the intent and
 * passes it to DownloadBinder. The binder runs an ADownloadTask on a new thread, using one lazily
 * built OkHttp client. The task reports through proxyListener, which reposts events to a Handler,
 * so the listener set by setListener is called on the service's construction thread. On completion
 * the binder notifies that listener and then launches the installer, but only while this app owns
 * the top task.
 */
package com.pelnetec.talnenia.tools.upgrade

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import androidx.core.content.FileProvider
import com.ralterix.lib.download.ADownloadEntity
import com.ralterix.lib.download.ADownloadTask
import com.ralterix.lib.download.ADownloadingListener
import com.ralterix.lib.download.DealDownloadFileEntity
import com.microsoft.clarity.b5.ToastHelper
import okhttp3.logging.HttpLoggingInterceptor
import com.ralterix.lib.api.JsonUtil
import com.microsoft.clarity.kb.StringIds
import okhttp3.OkHttpClient as x
import com.microsoft.clarity.u4.DownloadLog
import java.io.File
import java.util.concurrent.TimeUnit

class APKDownloadService : Service() {
    /**
     * There is one binder per service instance, and onBind hands out that same binder, so bound
     * clients see downloads started through intents.
     */
    private val binder = DownloadBinder()


    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The cast yields null when the intent is null or lacks the extra, and startDownload then
        // does nothing.
        val entity = intent?.getSerializableExtra("ADownloadEntity") as ADownloadEntity?
        binder.startDownload(entity)
        DownloadLog.debug(JsonUtil.objectToJson(entity))
        return super.onStartCommand(intent, flags, startId)
    }

    inner class DownloadBinder : Binder() {
        /**
         * A null listener means the posted events are skipped, because each notify method reads
         * this field only when its block runs.
         */
        private var listener: ADownloadingListener? = null
        private var okHttpClient: x? = null
        private var downloadTask: ADownloadTask? = null


        /**
         * The no-argument Handler binds to the Looper of the thread that constructs the service,
         * normally the main thread, and it throws if that thread has no Looper.
         */
        val handler = Handler()


        val client: x
            get() {
                // This is double-checked creation: the outer test skips the lock once the client
                // exists, and the inner test stops two threads that both passed the outer test
                // from building two clients. The lock is the class object, so it is shared by
                // every service instance.
                if (okHttpClient == null) {
                    synchronized(APKDownloadService::class.java) {
                        if (okHttpClient == null) {
                            // RequestRebuildInterceptor is an application interceptor, so it runs
                            // before the network-level HttpLoggingInterceptor.
                            okHttpClient =
                                x.Builder()
                                    .connectTimeout(60, TimeUnit.SECONDS)
                                    .readTimeout(60, TimeUnit.SECONDS)
                                    .writeTimeout(60, TimeUnit.SECONDS)
                                    .addNetworkInterceptor(HttpLoggingInterceptor())
                                    .addInterceptor(RequestRebuildInterceptor())
                                    .build()
                        }
                    }
                }

                return okHttpClient!!
            }

        // Forwards the download callbacks to the current listener on the handler's thread
        private val proxyListener =
            object : ADownloadingListener {
                override fun onBegin(entity: ADownloadEntity) {
                    // The post captures entity now but reads the listener only when the block
                    // runs, so whichever listener is set at that moment is the one called.
                    handler.post { notifyBegin(this@DownloadBinder, entity) }
                }

                override fun onPause(entity: ADownloadEntity) {
                    handler.post { notifyPause(this@DownloadBinder, entity) }
                }

                override fun onWait(entity: ADownloadEntity) {
                    handler.post { notifyWait(this@DownloadBinder, entity) }
                }

                override fun onCancelWait(entity: ADownloadEntity) {
                    handler.post { notifyCancelWait(this@DownloadBinder, entity) }
                }

                override fun onDownloading(
                    entity: ADownloadEntity,
                    currentSize: Long,
                    totalSize: Long,
                ) {
                    handler.post { notifyDownloading(this@DownloadBinder, entity, currentSize, totalSize) }
                }

                override fun onException(
                    entity: ADownloadEntity,
                    errorMsgId: Int,
                    errorMsg: String,
                ) {
                    handler.post { notifyException(this@DownloadBinder, entity, errorMsgId, errorMsg) }
                }

                // This runs synchronously on the download thread rather than through the handler,
                // because the task needs the return value. With no listener set, the file is not
                // intercepted.
                override fun isInterceptToDealFile(middleEntity: ADownloadEntity): Boolean {
                    val currentListener: ADownloadingListener? = getListener()
                    return currentListener?.isInterceptToDealFile(middleEntity) ?: false
                }

                override fun dealCompleteFile(
                    middleEntity: ADownloadEntity,
                    completeFile: File,
                ): DealDownloadFileEntity {
                    val currentListener: ADownloadingListener? = getListener()
                    // This is also synchronous. With no listener set, the !! throws
                    // NullPointerException on the download thread.
                    return currentListener?.dealCompleteFile(middleEntity, completeFile)!!
                }

                override fun onComplete(entity: ADownloadEntity) {
                    handler.post { notifyComplete(this@DownloadBinder, entity) }
                }
            }

        private fun notifyBegin(
            binder: DownloadBinder,
            entity: ADownloadEntity,
        ) {
            // The notify methods share this pattern: when no listener is set, the event is skipped
            // without any error.
            if (binder.listener != null) {
                binder.listener!!.onBegin(entity)
            }
        }

        private fun notifyPause(
            binder: DownloadBinder,
            entity: ADownloadEntity,
        ) {
            if (binder.listener != null) {
                binder.listener!!.onPause(entity)
            }
        }

        private fun notifyWait(
            binder: DownloadBinder,
            entity: ADownloadEntity,
        ) {
            if (binder.listener != null) {
                binder.listener!!.onWait(entity)
            }
        }

        private fun notifyCancelWait(
            binder: DownloadBinder,
            entity: ADownloadEntity,
        ) {
            if (binder.listener != null) {
                binder.listener!!.onCancelWait(entity)
            }
        }

        private fun notifyDownloading(
            binder: DownloadBinder,
            entity: ADownloadEntity,
            currentSize: Long,
            totalSize: Long,
        ) {
            if (binder.listener != null) {
                binder.listener!!.onDownloading(entity, currentSize, totalSize)
            }
        }

        private fun notifyException(
            binder: DownloadBinder,
            entity: ADownloadEntity,
            msgId: Int,
            msg: String,
        ) {
            if (binder.listener != null) {
                binder.listener!!.onException(entity, msgId, msg)
            }
        }

        private fun notifyComplete(
            binder: DownloadBinder,
            entity: ADownloadEntity,
        ) {
            if (binder.listener != null) {
                binder.listener!!.onComplete(entity)
            }
            // The installer step runs even when no listener is set, and a null result path throws
            // here on the handler thread.
            val path = entity.getResultPath()!!
            binder.launchInstaller(path)
        }

        val isAppInForeground: Boolean
            get() {
                val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Only the top task is requested; on recent Android versions getRunningTasks
                // returns only the caller's own tasks.
                val task = activityManager.getRunningTasks(1)
                if (task != null && task.size > 0) {
                    val componentName = task[0].topActivity
                    // The result is true only when the top activity of the top task belongs to
                    // this package; a null topActivity throws.
                    if (packageName == componentName!!.packageName) {
                        return true
                    }
                }
                return false
            }

        private fun launchInstaller(downloadedApkPath: String) {
            // No installer is started while the app is in the background, and nothing in this
            // class tries again later.
            if (!isAppInForeground) return

            val file = File(downloadedApkPath)
            if (!file.exists()) {
                ToastHelper.showShort(StringIds.p2)
                return
            }
            if (!file.exists()) {
                ToastHelper.showShort(StringIds.o2)
                return
            }

            val intent = Intent(Intent.ACTION_VIEW)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val uri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                uri = FileProvider.getUriForFile(
                    this@APKDownloadService,
                    packageName + ".fileprovider", file
                )
            } else {
                uri = Uri.fromFile(file)
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context rather than from an activity.
            startActivity(intent)
        }

        /**
         * This may be called at any time; events already posted use whatever listener is set when
         * they run.
         */
        fun setListener(listener: ADownloadingListener?) {
            this.listener = listener
        }

        fun getListener(): ADownloadingListener? {
            return this.listener
        }

        /**
         * Each call with a non-null entity starts a fresh thread and overwrites downloadTask, and
         * earlier threads are not stopped here.
         */
        fun startDownload(entity: ADownloadEntity?) {
            // The entity is logged as JSON here as well, so an entity started through
            // onStartCommand is logged twice.
            DownloadLog.debug(JsonUtil.objectToJson(entity))
            if (entity != null) {
                downloadTask =
                    ADownloadTask(this@DownloadBinder.client, entity, proxyListener)
                Thread(downloadTask!!).start()
            }
        }
    }
}
